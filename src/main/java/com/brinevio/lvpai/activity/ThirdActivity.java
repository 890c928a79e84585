/*
 * Target of FirstActivity's set, mytrip and draft buttons: reads the SubFragments value under
 * "Fragment" from the intent extras and pushes the matching fragment with those extras as its
 * arguments, using the same mapping as ExtraActivity. Back pops the navigation stack, and each
 * finger-down touch goes to SoftPanalUtil before normal dispatch.
 */
package com.brinevio.lvpai.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.brinevio.lvpai.config.Constants;
import com.brinevio.lvpai.fragment.ImageUrlPageFragment;
import com.brinevio.lvpai.fragment.LocalCaogaoFrg;
import com.brinevio.lvpai.fragment.MyTripTookFrg;
import com.brinevio.lvpai.fragment.SearchLvpaiFragment;
import com.brinevio.lvpai.fragment.SettingFrg;
import com.brinevio.lvpai.util.SoftPanalUtil;

public class ThirdActivity extends BaseFragmentActivity {

	@Override
	protected void initView() {		
		// Reset on each initView so a value left by the previous screen is not seen here.
		Constants.caogaohuadong = false;
		Bundle bundle = getIntent().getExtras();
		Constants.SubFragments index = (Constants.SubFragments) bundle.getSerializable("Fragment");
		// albumnlist has no case, so it pushes no fragment.
		switch(index){
		case search:
			pushFragment(new SearchLvpaiFragment(), bundle, true, -1);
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
		case mytrip:
			pushFragment(new MyTripTookFrg(),bundle,true,-1);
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
        // Only the down action pops, once per press, and the event is consumed.
        if((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getAction() ==  KeyEvent.ACTION_DOWN))
		{	//返回	
			popFragment();	
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
