package com.brinevio.lvpai.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brinevio.lvpai.activity.R;

public class IntentUtil {

	/**
	 * 打开cls，bundle作为extras；anim为1时从底部弹出，为0时左右滑动
	 */
	public static void start_activity(Activity activity, Class<?> cls, Bundle bundle, boolean finishSelf, int anim) {
		Intent intent = new Intent(activity, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		activity.startActivity(intent);
		if (finishSelf) {
			activity.finish();
		}
		if (anim == 1) {
			activity.overridePendingTransition(R.anim.pop_bottom_in, R.anim.alpha);
		} else if (anim == 0) {
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
}
