// Stand-in for the outside share/sign-in SDK, written for running here; not the real SDK.
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import java.util.HashMap;

/**
 * One account per platform name. Wechat, WechatMoments and QQ have no client on this device, so
 * sharing to or signing in on them reports onError; the others report onComplete. Results come
 * off the UI thread.
 */
public class Platform {

	public static final int SHARE_WEBPAGE = 4;
	private static final int ACTION_USER_INFOR = 8;
	private static final int ACTION_SHARE = 9;

	private final String name;
	private final boolean hasClient;
	private boolean signedIn;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
		hasClient = !name.equals("Wechat") && !name.equals("WechatMoments") && !name.equals("QQ");
	}

	public String getName() {
		return name;
	}

	public boolean isValid() {
		return signedIn;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		// The given params are ignored and an empty result is reported, where the real SDK shares
		// the content they describe.
		report(ACTION_SHARE, new HashMap<String, Object>());
	}

	public void showUser(String account) {
		HashMap<String, Object> res = new HashMap<String, Object>();
		// The account id is a fixed number taken from the platform name, not a real user's data as
		// the real SDK returns.
		res.put(name.equals("TencentWeibo") ? "openid" : "id", String.valueOf(name.hashCode() & 0x7fffffff));
		if (hasClient)
			signedIn = true;
		report(ACTION_USER_INFOR, res);
	}

	public void removeAccount() {
		signedIn = false;
	}

	private void report(final int action, final HashMap<String, Object> res) {
		final PlatformActionListener l = listener;
		new Thread() {
			@Override
			public void run() {
				if (hasClient)
					l.onComplete(Platform.this, action, res);
				else
					l.onError(Platform.this, action, new Throwable(name + " client is not installed"));
			}
		}.start();
	}

	public static class ShareParams {

		private final HashMap<String, Object> params = new HashMap<String, Object>();

		public void setShareType(int shareType) {
			params.put("shareType", shareType);
		}

		public void setText(String text) {
			params.put("text", text);
		}

		public void setTitle(String title) {
			params.put("title", title);
		}

		public void setTitleUrl(String titleUrl) {
			params.put("titleUrl", titleUrl);
		}

		public void setImageUrl(String imageUrl) {
			params.put("imageUrl", imageUrl);
		}

		public void setImagePath(String imagePath) {
			params.put("imagePath", imagePath);
		}

		public void setImageData(Bitmap imageData) {
			params.put("imageData", imageData);
		}

		public void setUrl(String url) {
			params.put("url", url);
		}

		public void setAddress(String address) {
			params.put("address", address);
		}

		public void setSite(String site) {
			params.put("site", site);
		}

		public void setSiteUrl(String siteUrl) {
			params.put("siteUrl", siteUrl);
		}
	}
}
