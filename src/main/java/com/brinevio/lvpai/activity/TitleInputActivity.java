package com.brinevio.lvpai.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brinevio.lvpai.config.Constants;
import com.brinevio.lvpai.util.SoftInputUtil;

/**
 * 输入主题dialog
 *
 */

public class TitleInputActivity extends Activity {
	 /**
	  * The counter shows maxlenth minus the current length, so with the limit of 20 and 21
	  * characters entered it shows -1.
	  */
	 EditText titleInput = null;
	 TextView dialog_count_TV = null;
	 int maxlenth = 20;
	 
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_title_input);
		titleInput = (EditText)findViewById(R.id.dialog_input_ET);
		titleInput.addTextChangedListener(warther);
		dialog_count_TV = (TextView) findViewById(R.id.dialog_count_TV);
		SoftInputUtil.showSoftInput(this, titleInput);
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(titleInput, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
	 
	 TextWatcher warther = new TextWatcher() {
			private CharSequence temp; // 变化后的文本
			private int editStart;
			private int editEnd;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				 temp = s;
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				 editStart = titleInput.getSelectionStart();
				 editEnd = titleInput.getSelectionEnd();
				 int numbera = maxlenth - temp.length();
				 dialog_count_TV.setText(numbera + "");
				 if(numbera < 0){
					 Toast.makeText(TitleInputActivity.this, "你输入的字数已经超过了限制！", Toast.LENGTH_SHORT).show();
					 // Removes the characters past the limit just before the cursor, the ones just
					 // typed or pasted.
					 int cut = editStart + numbera;
					 s.delete(cut, editEnd);
					 // setText fires afterTextChanged again, which recomputes the counter for the
					 // shortened text, and puts the cursor at the start: it goes back to the cut.
					 titleInput.setText(s);
					 titleInput.setSelection(cut);
				}
			}
		};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			SoftInputUtil.hideSoftInputPanal(this, titleInput);
			Intent intent = new Intent();
			intent.putExtra("TITLE", titleInput.getText().toString().trim());
			TitleInputActivity.this.setResult(Constants.TITLEINPUT, intent);//标题
			TitleInputActivity.this.finish();
		}
		return true;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		  // Back saves the title in the same way as a touch, so the caller gets result code 20
		  // either way; other keys get the default handling.
		  if (keyCode == KeyEvent.KEYCODE_BACK) {
			  if(event.getAction() == KeyEvent.ACTION_DOWN){
				  Intent intent = new Intent();
				  intent.putExtra("TITLE", titleInput.getText().toString().trim());
				  TitleInputActivity.this.setResult(Constants.TITLEINPUT, intent);//标题
				  TitleInputActivity.this.finish();
			  }
			  return true;
		  }
		return super.onKeyDown(keyCode, event);
	}
}
