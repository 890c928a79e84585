package com.brinevio.lvpai.interfaces;

/**
 * 照片压缩保存后的回调
 */
public interface RefreshImage {
	/**
	 * SaveAfterCompress calls it on the UI thread, even when decoding failed.
	 */
	void refresh();

	void showProgressBar();

	String getLocInfo();
}
