package com.brinevio.lvpai.util;

import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.brinevio.lvpai.activity.R;

/**
 * 设置页的开关：移动圆钮，并保存听筒模式或草稿箱的值
 */
public class ToggleListener implements CompoundButton.OnCheckedChangeListener {

	private ToggleButton toggle;
	private ImageButton round;
	private int toggleId;

	public ToggleListener(ToggleButton toggle, ImageButton round, int toggleId) {
		this.toggle = toggle;
		this.round = round;
		this.toggleId = toggleId;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) round.getLayoutParams();
		if (isChecked) {
			params.addRule(RelativeLayout.ALIGN_RIGHT, toggleId);
			params.addRule(RelativeLayout.ALIGN_LEFT, -1);
			round.setLayoutParams(params);
			toggle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		} else {
			params.addRule(RelativeLayout.ALIGN_RIGHT, -1);
			params.addRule(RelativeLayout.ALIGN_LEFT, round.getId());
			round.setLayoutParams(params);
			toggle.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		}
		if (toggleId == R.id.toggle_openttms) {
			SharePrefUtil.setTtms(isChecked);
			AudioModeUtil.setAudioMode(isChecked);
		} else {
			SharePrefUtil.setOpenCaogao(isChecked);
		}
	}
}
