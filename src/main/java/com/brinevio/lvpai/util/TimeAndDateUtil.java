package com.brinevio.lvpai.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeAndDateUtil {

	// 列表按固定位置截取年、月、日，必须以"yyyy-MM-dd"开头
	public static String dateToStr(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date);
	}

	// 草稿的显示时间
	public static String dateToStrF(Date date) {
		return new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault()).format(date);
	}
}
