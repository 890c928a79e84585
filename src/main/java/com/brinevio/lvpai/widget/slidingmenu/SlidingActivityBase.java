/*
 * Methods an activity hosting a SlidingMenu offers: three ways to set the view behind the content,
 * showing content or either menu, toggling, and access to the menu.
 */
package com.brinevio.lvpai.widget.slidingmenu;

import android.view.View;
import android.view.ViewGroup;

/**
 * SlidingMenu base protocol
 */
public interface SlidingActivityBase {

	public void setBehindContentView(View view);
	
	public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);
	
	public void setBehindContentView(int layoutResID);
	
	public void showContent();
	
	public void showMenu();
	
	public void showSecondaryMenu();
	
	public SlidingMenu getSlidingMenu();
	
	public void toggle();
	
	public void setSlidingActionBarEnabled(boolean b);
	
}
