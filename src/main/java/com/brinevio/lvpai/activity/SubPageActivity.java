/*
 * Shows one sub-page picked from the SubFragments value under "Fragment" in the launching intent's
 * extras, with those extras as the fragment's arguments. Search passes 0 as the last pushFragment
 * argument where every other case passes -1, and albumnlist maps to AlbumListFragment. The back
 * key pops the base navigation, and each finger-down touch goes to SoftPanalUtil first.
 */
package com.brinevio.lvpai.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.brinevio.lvpai.config.Constants;
import com.brinevio.lvpai.fragment.AlbumListFragment;
import com.brinevio.lvpai.fragment.ImageUrlPageFragment;
import com.brinevio.lvpai.fragment.LocalCaogaoFrg;
import com.brinevio.lvpai.fragment.SearchLvpaiFragment;
import com.brinevio.lvpai.fragment.SettingFrg;
import com.brinevio.lvpai.util.SoftPanalUtil;

public class SubPageActivity extends BaseFragmentActivity {

	@Override
	protected void initView() {
		// Reset before pushing, as in the other sub-page activities.
		Constants.caogaohuadong = false;
		Bundle bundle = getIntent().getExtras();
		Constants.SubFragments index = (Constants.SubFragments) bundle.getSerializable("Fragment");
		// mytrip has no case here; it and any other value fall to default and push nothing.
		switch(index){
		case search:
			pushFragment(new SearchLvpaiFragment(), bundle, true, 0);
			break;
		case set:
			pushFragment(new SettingFrg(),bundle,true,-1);
			break;
		case imageurl:
			pushFragment(new ImageUrlPageFragment(), bundle, true, -1);
			break;
		case draft:
			pushFragment(new LocalCaogaoFrg(),bundle,true,-1);
			break;				
		case albumnlist:
			pushFragment(new AlbumListFragment(), bundle, true,-1);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			SoftPanalUtil.hideSoftPanal(this,ev);
		}		
		return super.dispatchTouchEvent(ev);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each down press of back pops once and is consumed.
        if((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getAction() ==  KeyEvent.ACTION_DOWN))
		{	
			popFragment();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
