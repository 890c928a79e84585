package com.brinevio.lvpai.fragment;

import com.brinevio.lvpai.activity.R;

/**
 * The help page (旅拍助手) opened from the settings: the title bar and the help text of its layout.
 */
public class HelpFragment extends BaseFragment {

	@Override
	protected void subOnCreate() {
		setContentView(R.layout.guanggao_web);
	}

	@Override
	protected void initUI() {
		// Only the title is set in code; the help text comes from guanggao_web.
		header_title_text.setText("旅拍助手");
	}
}
