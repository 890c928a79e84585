/*
 * Home screen that hosts TripTookFrg and routes its page buttons. The set, mytrip and draft
 * buttons each open ThirdActivity with a SubFragments value under "Fragment", while the trip
 * button is forwarded to the current TripTookFrg. The back key pops the base class's navigation
 * stack and, on the root page, needs two presses within two seconds to exit.
 */
package com.brinevio.lvpai.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.brinevio.lvpai.config.Constants;
import com.brinevio.lvpai.fragment.TripTookFrg;
import com.brinevio.lvpai.manager.PhotoManager;
import com.brinevio.lvpai.util.CommonUtil;
import com.brinevio.lvpai.util.IntentUtil;

public class FirstActivity extends BaseFragmentActivity {
	/**
	 * Time of the last back press that showed the exit toast; starting at 0 means the first
	 * root-level press always shows the toast.
	 */
	private long exitTime = 0;
	public void setbutton_click(View view){
		// Skips the launch when CommonUtil.isFastDoubleClick reports a repeat tap, so one tap
		// opens one ThirdActivity.
		if(!CommonUtil.isFastDoubleClick()){
			Bundle bundle =  new Bundle();
			bundle.putSerializable("Fragment", Constants.SubFragments.set);
			IntentUtil.start_activity(this, ThirdActivity.class,bundle,false,1);
		}		
	}
	
	/**
	 * 	开启旅拍
	 */
	public void triptook_click(View view){
		// Forwarded only when the top fragment is a TripTookFrg; caogao_cslist is cleared first.
		if(getCurrentFrg() instanceof TripTookFrg){
			TripTookFrg.caogao_cslist = false;
			((TripTookFrg)getCurrentFrg()).onClick(view);
		}
	}
	public void wdlpbutton_click(View view){
		if(!CommonUtil.isFastDoubleClick()){
			Bundle bundle =  new Bundle();
			bundle.putSerializable("Fragment", Constants.SubFragments.mytrip);
			IntentUtil.start_activity(this, ThirdActivity.class,bundle,false,1);
		}
	}
	public void draftbutton_click(View view){
		if(!CommonUtil.isFastDoubleClick()){
			Bundle bundle =  new Bundle();
			bundle.putSerializable("Fragment", Constants.SubFragments.draft);
			IntentUtil.start_activity(this, ThirdActivity.class,bundle,false,1);
		}
	}
	
	
	@Override
	protected void initView() {
		pushFragment(new TripTookFrg(),null ,true, -1);	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getAction() ==  KeyEvent.ACTION_DOWN))
		{	//返回	
        	int len = getNavigation().getStack().size();
			if(len > 1){
				popFragment();
			}else{
				// Example: exitTime 0, press at 10000 ms gives a difference over 2000, so the
				// toast shows and exitTime becomes 10000; a press at 11500 gives 1500, so
				// PhotoManager deletes its files and the process exits.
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
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
