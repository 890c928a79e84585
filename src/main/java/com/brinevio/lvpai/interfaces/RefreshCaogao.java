package com.brinevio.lvpai.interfaces;

/**
 * 草稿数量变化时通知
 */
public interface RefreshCaogao {
	void refreshCaogao();
}
