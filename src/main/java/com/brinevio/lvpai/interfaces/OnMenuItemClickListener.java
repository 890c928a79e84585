package com.brinevio.lvpai.interfaces;

import com.brinevio.lvpai.bean.MenuDataBean;

/**
 * 侧滑菜单项点击
 */
public interface OnMenuItemClickListener {
	/**
	 * The bean names the page by class name in getFragment().
	 */
	void onMenuItemClick(MenuDataBean bean);
}
