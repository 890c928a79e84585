/*
 * Side-menu entry. The fragment field names a Fragment class as a string, so the class itself is
 * not stored.
 */
package com.brinevio.lvpai.bean;

import java.io.Serializable;

/**
 * 侧滑菜单的一项：图标、名称和对应Fragment的类名
 */
public class MenuDataBean implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized entries readable across builds as long as the
	 * fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

	private int icon;
	private String name;
	private String fragment;

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFragment() {
		return fragment;
	}

	public void setFragment(String fragment) {
		this.fragment = fragment;
	}
}
