package com.brinevio.lvpai.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸（像素）和密度，使用前先init
 */
public class DensityUtil {

	private static DisplayMetrics dm;

	public static void init(Context context) {
		dm = context.getResources().getDisplayMetrics();
	}

	public static int getWidth() {
		return dm.widthPixels;
	}

	public static int getHeight() {
		return dm.heightPixels;
	}

	public static float getScale() {
		return dm.density;
	}

	public static int dip2px(float dp) {
		return (int) (dp * dm.density + 0.5f);
	}
}
