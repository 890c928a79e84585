// Stand-in for the outside feedback SDK, written for running here; not the real SDK.
package com.umeng.fb;

import android.content.Context;
import android.widget.Toast;

public class UMFeedbackService {

	public static void openUmengFeedbackSDK(Context context) {
		Toast.makeText(context, "反馈功能在此不可用", Toast.LENGTH_SHORT).show();
	}
}
