package com.brinevio.lvpai.util;

public class CommonUtil {

	private static long lastClickTime;

	/**
	 * 离上一次调用不到500毫秒时为true
	 */
	public static synchronized boolean isFastDoubleClick() {
		long now = System.currentTimeMillis();
		boolean fast = now - lastClickTime < 500;
		lastClickTime = now;
		return fast;
	}
}
