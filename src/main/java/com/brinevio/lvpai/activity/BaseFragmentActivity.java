package com.brinevio.lvpai.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;

import com.brinevio.lvpai.fragment.NavigationFrg;

/**
 * Base of the page activities: activity_third holds a NavigationFrg (nv_fragment), and every page
 * is pushed into it.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

	/**
	 * Set in onCreate before initView; the push and pop methods need onCreate to have run.
	 */
	private NavigationFrg navigation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The <fragment> tag creates NavigationFrg and its view while the layout is set, so
		// initView can push pages at once.
		setContentView(R.layout.activity_third);
		navigation = (NavigationFrg) getSupportFragmentManager().findFragmentById(R.id.nv_fragment);
		initView();
	}

	/**
	 * support-v4 r7 builds a <fragment> tag only in the three-argument form; the platform's own
	 * form would take it for a platform fragment.
	 */
	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		return onCreateView(name, context, attrs);
	}

	/**
	 * Runs once navigation is set, so subclasses can push their first page here.
	 */
	protected abstract void initView();

	public void pushFragment(Fragment f, Bundle bundle, boolean old, int off_set) {
		navigation.pushFragment(f, bundle, old, off_set);
	}

	public void popFragment() {
		navigation.popFragment();
	}

	public NavigationFrg getNavigation() {
		return navigation;
	}

	public Fragment getCurrentFrg() {
		return navigation.getCurrentFragment();
	}

	public void stackClear() {
		navigation.clearStack();
	}
}
