package com.brinevio.lvpai.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.brinevio.lvpai.manager.ImageLoader;
import com.brinevio.lvpai.manager.PhotoManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 我的旅拍列表的封面图：内存缓存、本地文件或网络
 */
public class ImageUtil {

	public static ImageLoader imageLoader;

	public interface ImageCallback {
		void loadImage(Bitmap bitmap, String imageURL);
	}

	/**
	 * iv以url为tag；缓存里有就直接显示，否则在子线程里读本地文件（isLoadFromLocal且存在时）或下载
	 * （isSaveTolocal时存到本地），再在UI线程回调cb
	 */
	public static void setThumbnailView2(final String url, ImageView iv, Context ctx, final ImageCallback cb,
			final boolean isLoadFromLocal, final boolean isSaveTolocal) {
		iv.setTag(url);
		if (imageLoader == null) {
			imageLoader = new ImageLoader(ctx);
		}
		Bitmap bmp = imageLoader.getBitmapFromMemCache(url);
		if (bmp != null) {
			iv.setImageBitmap(bmp);
			return;
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url, isLoadFromLocal, isSaveTolocal);
				if (bitmap != null) {
					imageLoader.addBitmapToMemoryCache(url, bitmap);
					handler.post(new Runnable() {
						@Override
						public void run() {
							cb.loadImage(bitmap, url);
						}
					});
				}
			}
		}).start();
	}

	private static Bitmap load(String url, boolean isLoadFromLocal, boolean isSaveTolocal) {
		String path = PhotoManager.getMyTripDir() + url.substring(url.lastIndexOf("/") + 1);
		if (isLoadFromLocal && new File(path).exists()) {
			return BitmapFactory.decodeFile(path);
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			byte[] data;
			try (InputStream in = conn.getInputStream()) {
				data = FileUtils.read(in);
			} finally {
				conn.disconnect();
			}
			if (isSaveTolocal) {
				FileUtils.writeFileData(path, data);
			}
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
