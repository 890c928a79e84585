/*
 * Main screen with a left sliding menu: onCreate builds a five-entry menu list, hands it to
 * MenuFragment in the behind view and shows TripTookFrg in the centre. Menu clicks and page
 * buttons resolve a fragment class by reflection from an entry's class name and replace the centre
 * fragment. The activity keeps its own Stack and currentfrg in step with the FragmentManager back
 * stack, and the back key closes the menu, hides TripTookFrg's record view, pops, or exits, in
 * that order. ShareSDK is started in onCreate and stopped in onDestroy.
 */
package com.brinevio.lvpai.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.umeng.analytics.MobclickAgent;
import com.brinevio.lvpai.adapter.MenuListAdapter;
import com.brinevio.lvpai.bean.MenuDataBean;
import com.brinevio.lvpai.config.Constants;
import com.brinevio.lvpai.fragment.LocalCaogaoFrg;
import com.brinevio.lvpai.fragment.MenuFragment;
import com.brinevio.lvpai.fragment.TripTookFrg;
import com.brinevio.lvpai.interfaces.OnMenuItemClickListener;
import com.brinevio.lvpai.manager.PhotoManager;
import com.brinevio.lvpai.util.SoftPanalUtil;
import com.brinevio.lvpai.widget.slidingmenu.BaseSlidingFragmentActivity;
import com.brinevio.lvpai.widget.slidingmenu.SlidingMenu;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class MainSlidingActivity extends BaseSlidingFragmentActivity implements OnMenuItemClickListener {

	/**
	 * Filled in initMenuList order; indexes 0 to 3 are read directly by onCreate and the button
	 * handlers.
	 */
	private List<MenuDataBean> mlist=null;//菜单列表数据
	/**
	 * Mirrors the fragments this class commits; pushFragment swaps the top, so only addFragment
	 * makes it grow past one.
	 */
	private Stack<Fragment> stack = new Stack<Fragment>();
	/**
	 * Top of the stack as last shown; set to null only when popFragment empties the stack.
	 */
	private Fragment currentfrg;
	public MenuListAdapter adapter = null;
	private SlidingMenu sm;
	private long exitTime = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // Must run before initSlidingMenu and before mlist.get(0), both of which read mlist.
	    initMenuList();
	    initSlidingMenu();
		// 设置背景视图,即首页界面
		setContentView(R.layout.main_layout);
		// 显示首页Fragment
		Bundle bundle = new Bundle();
		bundle.putString("name", mlist.get(0).getName());
		pushFragment(new TripTookFrg(),bundle);
		// 初始化ShareSDK
		ShareSDK.initSDK(this);
	}

	//替换栈顶的Fragment
	public void pushFragment(Fragment frg,Bundle bundle){
		// The previous top is dropped from this Stack, although changeFragment still adds a
		// FragmentManager back-stack entry.
		if(stack.size()>0){
			stack.pop();
		}
		currentfrg = changeFragment(frg,null,bundle);
		// The flag is cleared for every page except LocalCaogaoFrg, which keeps whatever value it
		// had.
		if(!currentfrg.getClass().getSimpleName().equals(LocalCaogaoFrg.class.getSimpleName())){
			Constants.caogaohuadong = false;
		}
		stack.add(frg);		
	}	
	
	//在栈顶压入新的Fragment
	public void addFragment(Fragment frg,Bundle bundle){
		// Nothing is popped here, so the stack grows and the back key's len > 1 branch can return
		// to the previous page.
		currentfrg = changeFragment(frg,null,bundle);
		if(!currentfrg.getClass().getSimpleName().equals(LocalCaogaoFrg.class.getSimpleName())){
			Constants.caogaohuadong = false;
		}
		stack.add(frg);	
	}
	/**
	 * 开启旅拍 and the page buttons of frg_main (its android:onClick handlers), as on FirstActivity
	 */
	public void triptook_click(View view){
		if(currentfrg instanceof TripTookFrg){
			TripTookFrg.caogao_cslist = false;
			((TripTookFrg)currentfrg).onClick(view);
		}
	}
	public void draftbutton_click(View view){
		// Index 1 is LocalCaogaoFrg, 2 MyTripTookFrg and 3 SettingFrg as built in initMenuList;
		// reordering those arrays changes which page each button opens.
		showMenuPage(mlist.get(1));
	}
	public void wdlpbutton_click(View view){
		showMenuPage(mlist.get(2));
	}
	public void setbutton_click(View view){
		showMenuPage(mlist.get(3));
	}
	//显示菜单项的页面,菜单保持收起
	private void showMenuPage(MenuDataBean menubean){
		Constants.caogaohuadong = false;
		Bundle bundle = new Bundle();
		bundle.putString("name", menubean.getName());
		// Unlike onMenuItemClick, the sliding menu is not toggled, so it stays closed.
		pushFragment(getFragment(menubean), bundle);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics call, paired with the one in onPause.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	public void popFragment(){
		// Pops this Stack and then the FragmentManager back stack, keeping both in step;
		// currentfrg becomes the new top.
		stack.pop();
		if(stack.size()>0){
			currentfrg = stack.elementAt(stack.size() - 1);
		}else{
			currentfrg=null;
		}
		getSupportFragmentManager().popBackStack();
	}
	public Fragment getCurrentFrg(){
		return currentfrg;
	}
	Fragment changeFragment(Fragment fragment,String tag,Bundle bundle) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Arguments are attached to the new fragment before the transaction commits.
		fragment.setArguments(bundle);
		ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out);
		ft.replace(R.id.main_center_fragment, fragment);
		// The back-stack entry lets popBackStack in popFragment restore the fragment this one
		// replaced.
		ft.addToBackStack(tag);
		ft.commit();
		return fragment;
	}		
	//初始化左侧菜单界面
	private void initSlidingMenu() {
		// 设置左侧菜单
		setBehindContentView(R.layout.main_left_layout);
		FragmentTransaction mFragementTransaction = getSupportFragmentManager()
				.beginTransaction();
		Fragment mFrag = new MenuFragment();
		Bundle bundle=new Bundle();
		//向mFrag传递参数
		bundle.putSerializable("LIST", (Serializable)mlist);
		// mlist travels to MenuFragment as a Serializable under "LIST"; the cast holds because
		// mlist is an ArrayList.
		mFrag.setArguments(bundle);
		mFragementTransaction.replace(R.id.main_left_fragment, mFrag);
		mFragementTransaction.commit();
		// 实例化滑动菜单
		sm = getSlidingMenu();
		// 设置为左侧滑动菜单
		sm.setMode(SlidingMenu.LEFT);
		// 设置滑动阴影的宽度
		sm.setShadowWidthRes(R.dimen.shadow_width);
		// 设置滑动菜单打开后主界面露出的宽度
		sm.setBehindOffsetRes(R.dimen.main_title_button_width);
		// 设置触摸屏幕的模式,这里设置为全屏
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		// 设置阴影图片
		sm.setShadowDrawable(R.drawable.slidingmenu_shadow);
		// 关闭渐变效果
		sm.setFadeEnabled(false);
		// 设置滑动时拉动效果的变化的程度
		sm.setBehindScrollScale(0.333f);
	}

	//初始化菜单列表的参数值
	private void initMenuList(){
		//初始化Menu的数据
		String[] menu_string_array = new String[]{
				getString(R.string.menu_kslp_text),
				getString(R.string.menu_bdcg_text),
				getString(R.string.menu_wdlp_text),
				getString(R.string.menu_grsz_text),
				getString(R.string.menu_xlxs_text),
				};
		
		// Parallel to menu_string_array by index; the loop reads all three arrays at the same
		// index, so a new entry needs all three extended.
		int[] menu_icon_array = new int[]{
				R.drawable.camera_icon,
				R.drawable.draft_icon,
				R.drawable.person_icon,
				R.drawable.option_icon,				
				R.drawable.agency_icon,
				};
		// Simple class names resolved against MenuFragment's package in getFragment.
		String[] menu_fragment_array=new String[]{
			"TripTookFrg",	
			"LocalCaogaoFrg",
			"MyTripTookFrg",
			"SettingFrg",
			"SelTravelAgencyFfg"
		};
		
		//Fragment的类名应与菜单项名称的class的类名一致

		mlist=new ArrayList<MenuDataBean>();
		for(int i=0;i<menu_string_array.length;i++){
			MenuDataBean mb=new MenuDataBean();
			mb.setIcon(menu_icon_array[i]);
			mb.setName(menu_string_array[i]);
			mb.setFragment(menu_fragment_array[i]);
			mlist.add(mb);
		}
	}

	/**
	 * 由MenuDataBean产生Fragment
	 */
	private Fragment getFragment(MenuDataBean menubean){
		Fragment fragment = null;
		// Example: "SettingFrg" becomes MenuFragment's package name plus ".SettingFrg"; an unknown
		// name has its exception printed and null is returned.
		String myPackage=MenuFragment.class.getPackage().getName();
		Class<?> fragmentClass; 

		if(menubean.getFragment()!=null){
			try {
				fragmentClass = Class.forName(myPackage+"."+menubean.getFragment());
				fragment= Fragment.instantiate(this, fragmentClass.getName(), null);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}	
		}	
		return fragment;
	}

	/**
	 * 实现 OnMenuItemClickListener 接口,获取Adapter传递过来的菜单项数据
	 * 并通过反射获取menuFragment中对应的Fragment并生成对象
	 */
	@Override
	public void onMenuItemClick(MenuDataBean menubean) {
		Constants.caogaohuadong = false;
		Bundle bundle = new Bundle();
		bundle.putString("name", menubean.getName());
		Fragment fragment = getFragment(menubean);
		//点击的页面与当前页面相同时只收起菜单
		if(fragment.getClass().getSimpleName().equals(currentfrg.getClass().getSimpleName())){
			showContent();
		}else{
			pushFragment(fragment, bundle);
			// The menu toggle runs 20 ms after the replacement is committed, not in the same call.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					toggle();
				}
			}, 20);
		}		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 在这里调用执行退出时关闭ShareSDK接口的方法
		ShareSDK.stopSDK(this);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN triggers the soft-panel check; every event is still forwarded to super.
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			SoftPanalUtil.hideSoftPanal(this,ev);
		}		
		return super.dispatchTouchEvent(ev);
	}
	
	public void showLeft(){
			toggle();
			// Opening the menu from TripTookFrg also stops its sound playback.
			if(currentfrg.getClass().getSimpleName().equals(TripTookFrg.class.getSimpleName())){
				((TripTookFrg)currentfrg).stopSoundPlay();
			}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getAction() ==  KeyEvent.ACTION_DOWN))
		{			
		
			// Order matters: an open menu closes first, then a visible record view, then a stack
			// pop, then the two-second exit check.
			if(sm.isMenuShowing()){
				sm.toggle();
			}else{
				if(currentfrg.getClass().getSimpleName().equals(TripTookFrg.class.getSimpleName())&&((TripTookFrg)currentfrg).getRecordViewVisible()){
					((TripTookFrg)currentfrg).setRecordViewGone();
				}else{
					int len = stack.size();
					if(len > 1){
						popFragment();			
					}else{
						// Same double-press rule as FirstActivity: a press more than 2000 ms after
						// the last toast shows it again, a quicker one deletes the files and
						// exits.
						if((System.currentTimeMillis()-exitTime) > 2000){  
							Toast.makeText(getApplicationContext(), "再按一次退出程序！", Toast.LENGTH_SHORT).show();                                
							exitTime = System.currentTimeMillis(); 
						} 
						else{
							PhotoManager.deleteLvpaiFile();
							finish();
							{System.exit(0);}
						} 
					}
				}						
			}
			return true;
		}else if((keyCode == KeyEvent.KEYCODE_MENU)&&(event.getAction() ==  KeyEvent.ACTION_DOWN)){
			// The menu key toggles the menu unless Constants.caogaohuadong is set; the event is
			// not consumed and also reaches super.
			if(!Constants.caogaohuadong)
				toggle();
		}
		return super.onKeyDown(keyCode, event);
				
	}
	/**
	 * Replaces currentfrg without touching the stack, so the two can differ until the next push or
	 * pop.
	 */
	public void setCurrentFrg(Fragment fragment){
		currentfrg = fragment;
	}
}
