/*
 * Base for dialog fragments that show a title-less dialog built from a layout id. A subclass calls
 * setContentView before the view is created; onCreateView then inflates that layout once, keeps it
 * in rootView and calls initUI, and later calls reuse the same view. Subclasses also get one
 * replaceable progress dialog and toast helpers.
 */
package com.brinevio.lvpai.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

public abstract class BaseDialogFragment extends DialogFragment {

	private View rootView = null;
	private int contentViewId = -1;
	protected ProgressDialog mAlertDialog;

	/**
	 * Sets the dialog style as well as the layout id, so it must be called before the dialog is
	 * shown.
	 */
	protected void setContentView(int id) {
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Dialog_MinWidth);
		this.contentViewId = id;
	}

	public View getRootView() {
		return rootView;
	}

	protected View findViewById(int id) {
		return this.rootView.findViewById(id);
	}

	public FragmentManager getSupportFragmentManager() {
		return this.getActivity().getSupportFragmentManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(contentViewId, null);
            initUI();
		} else {
			// A kept view is still attached to its old parent and must be detached before it can
			// be returned again.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			parent.removeView(rootView);
		}
		return rootView;
	}

	protected void showProgressDialog(int pTitelResID, String pMessage, DialogInterface.OnCancelListener pCancelClickListener) {
		String title = getResources().getString(pTitelResID);
		showProgressDialog(title, pMessage, pCancelClickListener);
	}

	protected void showProgressDialog(String pTitle, String pMessage, DialogInterface.OnCancelListener pCancelClickListener) {
		if (mAlertDialog == null) {
			mAlertDialog = ProgressDialog.show(getActivity(), pTitle, pMessage, true, true);
			mAlertDialog.setOnCancelListener(pCancelClickListener);
		} else {
			// Cancels the old dialog first, so mAlertDialog holds at most one.
			cancelDialog();
			mAlertDialog = ProgressDialog.show(getActivity(), pTitle, pMessage, true, true);
			mAlertDialog.setOnCancelListener(pCancelClickListener);
		}
	}

	protected void cancelDialog() {
		if (mAlertDialog != null) {
			mAlertDialog.cancel();
			mAlertDialog = null;
		}
	}

	protected void showProgressDialog(String text) {
		showProgressDialog(null, text, null);
	}
	
	protected void toastLong(String s) {
		Toast.makeText(getActivity(), s, Toast.LENGTH_LONG).show();
	}

	protected void toastShort(String s) {
		Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
	}
	
	

	protected abstract void ok_button_click();

	protected abstract void initUI();
}
