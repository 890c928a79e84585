/*
 * Static helpers for the app's storage folders under external storage, each created on demand and
 * ending in "/". It also shrinks and compresses photos to JPEG and builds the camera, picker and
 * crop intents for the avatar. decode picks a power-of-two sample size; zoomImage and
 * SaveAfterCompress build on it. takePhoto and startPhotoZoom share one shot file, so the crop
 * must follow the capture.
 */
package com.brinevio.lvpai.manager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.brinevio.lvpai.config.Constants;
import com.brinevio.lvpai.interfaces.RefreshImage;
import com.brinevio.lvpai.util.FileUtils;
import com.brinevio.lvpai.util.SharePrefUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 应用在SD卡上的目录（都以"/"结尾，取的时候创建）、照片压缩和头像的拍照、相册、裁剪
 */
public class PhotoManager {

	private static final String HEADER_NAME = "userImage.jpg";
	// 头像拍照后、裁剪前的照片
	private static final String HEADER_SHOT = "camera.jpg";

	// 目录不存在时创建，创建失败返回null
	private static String dir(String path) {
		File file = new File(path);
		// An existing directory is returned as is. When mkdirs also fails, the result is null.
		return file.isDirectory() || file.mkdirs() ? path : null;
	}

	// 应用根目录，退出登录时整个删除
	public static String getDir() {
		return dir(Environment.getExternalStorageDirectory().getAbsolutePath() + "/lvpai/");
	}

	// 正在编辑的旅拍
	public static String getLvpaiDir() {
		return dir(getDir() + "trip/");
	}

	// 一份草稿，以保存时间命名
	public static String getCaogaoDir(String time) {
		return dir(getDir() + "caogao/" + time + "/");
	}

	public static String getDirPath(String parent, String sub) {
		return dir(parent + sub + "/");
	}

	public static String getHeaderDir() {
		return dir(getDir() + "header/");
	}

	public static String getHeaderPath() {
		return getHeaderDir() + HEADER_NAME;
	}

	public static String getHtmlDir() {
		return dir(getDir() + "html/");
	}

	// 我的旅拍封面图
	public static String getMyTripDir() {
		return dir(getDir() + "mytrip/");
	}

	// 录音临时文件
	public static String getTemportyDir() {
		return dir(getDir() + "temp/");
	}

	/**
	 * 删除文件或整个目录，路径为空或不存在时什么也不做
	 */
	public static void deleteFiles(String path) {
		if (!TextUtils.isEmpty(path)) {
			delete(new File(path));
		}
	}

	private static void delete(File file) {
		// listFiles returns null for a plain file, so only directories recurse. Children go first
		// because a directory has to be empty before it can be deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	public static void deleteLvpaiFile() {
		deleteFiles(getLvpaiDir());
	}

	/**
	 * 把from缩小解码，压成JPEG写到to（可以是同一个文件）。getImageQuality是每张照片的上限（KB），
	 * 质量从100起每次降10，直到不超过上限。写完后在UI线程调用rf.refresh()
	 */
	public static void SaveAfterCompress(Activity activity, String from, String to, final RefreshImage rf) {
		// The whole source is decoded before anything is written, which is why to may name the
		// same file.
		Bitmap bmp = decode(from, Constants.IMAGE_CAIDIAN_W, Constants.IMAGE_CAIDIAN_H);
		if (bmp != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int quality = 100;
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
			// The loop also stops at quality 10. With a 200 KB limit, output over 204800 bytes is
			// retried at 90, 80 and so on down to 10, and the last result is written even if it is
			// still too large.
			while (out.size() > SharePrefUtil.getImageQuality() * 1024 && quality > 10) {
				out.reset();
				quality -= 10;
				bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
			}
			bmp.recycle();
			FileUtils.writeFileData(to, out.toByteArray());
		}
		// refresh runs even when decoding failed and nothing was written.
		if (rf != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					rf.refresh();
				}
			});
		}
	}

	/**
	 * 解码时按2的倍数缩小，短边不小于minSide、长边不小于maxSide
	 */
	private static Bitmap decode(String path, int minSide, int maxSide) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// The sides are compared as short and long so that a portrait photo and a landscape photo
		// sample alike.
		int small = Math.min(opts.outWidth, opts.outHeight);
		int large = Math.max(opts.outWidth, opts.outHeight);
		opts.inSampleSize = 1;
		// Doubling stops before either side would drop below its bound. For 4000x3000 with both
		// bounds at 200: 1500/2000 gives 2, then 750/1000 gives 4 and 375/500 gives 8, but at 16
		// the short side would be 187, so 8 is used and the decode is 500x375.
		while (small / (opts.inSampleSize * 2) >= minSide && large / (opts.inSampleSize * 2) >= maxSide) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * 按宽度width等比缩放，解码失败返回null
	 */
	public static Bitmap zoomImage(String path, int width) {
		Bitmap bmp = decode(path, width, width);
		if (bmp == null || bmp.getWidth() == width) {
			return bmp;
		}
		// The height keeps the aspect ratio in integer math: 500x375 scaled to width 200 gives
		// 375*200/500 = 150.
		Bitmap scaled = Bitmap.createScaledBitmap(bmp, width, bmp.getHeight() * width / bmp.getWidth(), true);
		// createScaledBitmap can hand back the same bitmap, and recycling it then would break the
		// result.
		if (scaled != bmp) {
			bmp.recycle();
		}
		return scaled;
	}

	// 头像拍照，请求码0，拍完由startPhotoZoom裁剪
	public static void takePhoto(Fragment f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full photo to this file, and startPhotoZoom later reads the same
		// file.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getHeaderDir() + HEADER_SHOT)));
		f.startActivityForResult(intent, 0);
	}

	// 裁剪拍好的头像，存到getHeaderPath()，请求码1
	public static void startPhotoZoom(Fragment f) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(new File(getHeaderDir() + HEADER_SHOT)), "image/*");
		f.startActivityForResult(cropExtras(intent), 1);
	}

	// 从相册选择头像并裁剪，存到getHeaderPath()，请求码3
	public static void toAlbum(Fragment f) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// The picker gets the crop extras as well, so the chosen image is cropped and saved to the
		// avatar path in one step.
		f.startActivityForResult(cropExtras(intent), 3);
	}

	private static Intent cropExtras(Intent intent) {
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		// With return-data false the crop result goes to the EXTRA_OUTPUT file rather than back in
		// the result Intent, always as a square 200x200 JPEG.
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getHeaderPath())));
		return intent;
	}
}
