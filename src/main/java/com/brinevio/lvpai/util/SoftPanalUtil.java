package com.brinevio.lvpai.util;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class SoftPanalUtil {

	/**
	 * 点在有焦点的输入框以外时收起软键盘
	 */
	public static void hideSoftPanal(Activity activity, MotionEvent ev) {
		View v = activity.getCurrentFocus();
		if (v instanceof EditText) {
			int[] loc = new int[2];
			v.getLocationInWindow(loc);
			if (ev.getX() < loc[0] || ev.getX() > loc[0] + v.getWidth()
					|| ev.getY() < loc[1] || ev.getY() > loc[1] + v.getHeight()) {
				SoftInputUtil.hideSoftInputPanal(activity, (EditText) v);
			}
		}
	}
}
