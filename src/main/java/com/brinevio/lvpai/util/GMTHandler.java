package com.brinevio.lvpai.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GMTHandler {

	/**
	 * 本地时间；format 10为"yyyy-MM-dd HH:mm"，其他为"yyyy-MM-dd HH:mm:ss"
	 */
	public static String timeToString(long millis, int format) {
		String pattern = format == 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd HH:mm:ss";
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
	}
}
