/*
 * Keeps a back stack of fragments shown one at a time in the R.id.fragment_container view, and
 * finishes the host activity once there is nothing left to go back to. AddFragment and
 * pushFragment save the current fragment on the stack, make the new one current and write an
 * animation type into its arguments under "animType". popFragment reads that key back from the
 * leaving fragment to choose the reverse animation. currentFragment starts as this navigation
 * fragment itself, so the first push puts it at the bottom of the stack.
 */
package com.brinevio.lvpai.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brinevio.lvpai.activity.R;

import java.util.Stack;

public class NavigationFrg extends Fragment {
 
    private Stack<Fragment> stack = new Stack<Fragment>();
    private Fragment currentFragment = this;
    public Fragment getCurrentFragment() {
		return currentFragment;
	}
	public Stack<Fragment> getStack() {
		return stack;
	}
	View rootView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The view is inflated once and kept across view recreation. On later calls it is detached
        // from its old parent first, because a view that still has a parent cannot be attached to
        // a new container.
        if(rootView==null){
            rootView = inflater.inflate(R.layout.fragment_container, null);
        }else{
            ViewGroup parent = (ViewGroup) rootView.getParent();
            parent.removeView(rootView);
        }

        return rootView;
    } 
    
	/* 添加fragment到容器中（add，不替换），使用左右滑动动画 */
	public void AddFragment(Fragment f,Bundle bundle,int aniType) {

		
		// The check is on f, not on currentFragment: adding a fragment that is already on the
		// stack leaves the stack unchanged, but it still becomes current and is added to the
		// container again.
		if (currentFragment != null && !stack.contains(f)) {// 当stack中没有改fragment时，添加入栈fragment
			stack.push(currentFragment);
		}
		currentFragment = f;
		
		if(bundle==null){
			bundle=new Bundle();
		}
		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		
		// The stored type only affects a later popFragment. This add always uses the left-slide
		// pair, whatever aniType is.
		bundle.putInt("animType", aniType);
		currentFragment.setArguments(bundle);
		ft.setCustomAnimations(R.anim.push_left_in,R.anim.push_left_out);
		// commitAllowingStateLoss also commits after the activity has saved its state, where
		// commit() would throw; the change may then be lost if that state is restored.
		ft.add(R.id.fragment_container, currentFragment).commitAllowingStateLoss();
	}

	// 替换为新的fragment，不带参数
	public void pushFragment(Fragment f, boolean old, int off_set) {
		pushFragment( f, null, old,off_set);
	}

	// 替换为新的fragment，old=true时当前fragment入栈；off_set等于0表示使用左右滑动动画，等于1表示使用底部弹出动画
	public void pushFragment(Fragment f,Bundle bundle, boolean old, int off_set) {

		// With old=false the current fragment is dropped rather than saved, so popping later skips
		// back past it.
		if (currentFragment != null && old) {
			stack.push(currentFragment);// 进栈
		}
		if(bundle==null){
			bundle=new Bundle();
		}
		bundle.putInt("animType", off_set);
		currentFragment = f;
		FragmentTransaction transaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		
		// Any off_set other than 0 or 1 replaces the fragment with no custom animation.
		if (off_set == 0) {
			transaction.setCustomAnimations(R.anim.push_left_in,R.anim.push_left_out);
		} else if(off_set==1){
			
			transaction.setCustomAnimations(R.anim.pop_bottom_in, R.anim.alpha);
		}
		currentFragment.setArguments(bundle);
		transaction.replace(R.id.fragment_container, currentFragment).commitAllowingStateLoss();
	}

	public Fragment popFragment() {

		Fragment f = null;
		// The bottom entry is never popped. With stack [nav, A] and current B, this returns B and
		// shows A. With stack [nav] and current A, the activity finishes and null is returned.
		if (stack.size() > 1) {
			
			f = currentFragment;
			currentFragment = stack.pop();
			
			// Reads the type that pushFragment or AddFragment stored, so the exit animation
			// mirrors the entry. Any other value pops the stack without changing the container.
			int aniType = f.getArguments().getInt("animType");
			if (aniType == 0) {
				getActivity().getSupportFragmentManager().beginTransaction()
						.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out)
						.replace(R.id.fragment_container, currentFragment).commitAllowingStateLoss();
				
			} else if(aniType==1) {

				getActivity().getSupportFragmentManager().beginTransaction()
						.setCustomAnimations(R.anim.pop_bottom_out, R.anim.alpha)
						.replace(R.id.fragment_container, currentFragment).commitAllowingStateLoss();
			}
			
		} else {
			getActivity().finish();
			getActivity().overridePendingTransition(R.anim.alpha,R.anim.pop_bottom_out);
			
			// With currentFragment null, a later push or add does not put anything on the stack.
			currentFragment = null;
		}
		return f;
	}

	public void clearStack() {
		stack.clear();
	}
    

}
