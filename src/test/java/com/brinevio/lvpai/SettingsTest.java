/*
 * Tests the settings page of ThirdActivity, opened from the first screen's settings button. They
 * cover saved preferences and their switches, binding and logout with what logout wipes, feedback
 * and help, and the title input dialog. Each test starts the app through startApp() and then works
 * on the activities it builds from recorded intents. The title dialog is driven by hand: it is
 * started from the trip screen's fragment, and its result is handed back to that screen through
 * the shadow.
 */
package com.brinevio.lvpai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.sharesdk.framework.ShareSDK;

import com.brinevio.lvpai.activity.FirstActivity;
import com.brinevio.lvpai.activity.R;
import com.brinevio.lvpai.activity.ThirdActivity;
import com.brinevio.lvpai.activity.TitleInputActivity;
import com.brinevio.lvpai.config.Constants;
import com.brinevio.lvpai.db.LvpaiYoujiDB;
import com.brinevio.lvpai.db.MyTripDB;
import com.brinevio.lvpai.db.PicturePathDB;
import com.brinevio.lvpai.fragment.HelpFragment;
import com.brinevio.lvpai.fragment.SettingFrg;
import com.brinevio.lvpai.manager.PhotoManager;
import com.brinevio.lvpai.util.SharePrefUtil;
import com.brinevio.lvpai.widget.slidedeleteview.MessageItem;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 12: the settings page, account binding and logout, feedback and help, the title dialog. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends TripTestBase {

	/**
	 * Builds ThirdActivity from the intent the settings button started, then lets pending work
	 * run.
	 */
	private static ThirdActivity openSettings(FirstActivity first) throws Exception {
		Thread.sleep(600);
		first.findViewById(R.id.set_main_imagebtn).performClick();
		Intent intent = shadowOf(first).getNextStartedActivity();
		ThirdActivity set = Robolectric.buildActivity(ThirdActivity.class, intent).setup().get();
		idle();
		return set;
	}

	private static void click(Activity a, int id) throws Exception {
		Thread.sleep(600);
		a.findViewById(id).performClick();
		idle();
	}

	/** Knob on the right of its switch when on, on the left when off. */
	private static void assertSwitch(Activity a, int toggleId, int knobId, boolean on) {
		ToggleButton toggle = (ToggleButton) a.findViewById(toggleId);
		View knob = a.findViewById(knobId);
		assertEquals(on, toggle.isChecked());
		assertTrue(knob.getWidth() > 0 && knob.getWidth() < toggle.getWidth());
		assertEquals(on ? toggle.getRight() - knob.getWidth() : toggle.getLeft(), knob.getLeft());
	}

	@Test
	public void settingsAreSavedAndShownOnReopening() throws Exception {
		FirstActivity first = startApp();
		ThirdActivity set = openSettings(first);
		Spinner number = (Spinner) set.findViewById(R.id.numberSpiner);
		assertEquals(0, number.getSelectedItemPosition());
		// The second entry sets 9 photos and medium quality.
		number.setSelection(1);
		idle();
		assertEquals(9, SharePrefUtil.getImageNumber());
		assertEquals(Constants.IMAGE_NOT_COPRESS_MEDIMU, SharePrefUtil.getImageQuality());
		assertSwitch(set, R.id.toggle_openttms, R.id.toggleButton_round, false);
		// Clicking the knob itself turns the switch on.
		click(set, R.id.toggleButton_round);
		assertSwitch(set, R.id.toggle_openttms, R.id.toggleButton_round, true);
		AudioManager am = (AudioManager) set.getSystemService(Context.AUDIO_SERVICE);
		// With this switch on, audio runs in communication mode with the speaker off.
		assertEquals(AudioManager.MODE_IN_COMMUNICATION, am.getMode());
		assertFalse(am.isSpeakerphoneOn());
		click(set, R.id.toggleButton_round_cg);
		assertSwitch(set, R.id.toggle_opencaogao, R.id.toggleButton_round_cg, true);
		assertTrue(SharePrefUtil.getOpenCaogao());
		set.finish();

		// A fresh page shows the saved choice and both switches.
		set = openSettings(first);
		assertEquals(1, ((Spinner) set.findViewById(R.id.numberSpiner)).getSelectedItemPosition());
		assertSwitch(set, R.id.toggle_openttms, R.id.toggleButton_round, true);
		assertSwitch(set, R.id.toggle_opencaogao, R.id.toggleButton_round_cg, true);
		click(set, R.id.toggleButton_round_cg);
		assertSwitch(set, R.id.toggle_opencaogao, R.id.toggleButton_round_cg, false);
		assertFalse(SharePrefUtil.getOpenCaogao());
		set.finish();

		// the composer takes a 7th photo now (its default limit is 6)
		for (int i = 0; i < 7; i++) {
			final int n = i + 1;
			// The first shot uses the screen's camera button, the later ones the composer's own.
			shoot(first, i == 0 ? R.id.camera_btn : R.id.lpyj_camara_btn);
			final ListView list = (ListView) first.findViewById(R.id.picturelist_lpyj);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					// The adapter holds one item besides the photos, so the photo count is
					// getCount() - 1; after seven shots it is 8.
					return list.getAdapter().getCount() - 1 == n;
				}
			});
		}
	}

	@Test
	public void bindingKeepsTheAccountsUserAndLogoutStartsAgain() throws Exception {
		FirstActivity first = startApp();
		final int own = SharePrefUtil.getUserID();
		ThirdActivity set = openSettings(first);
		click(set, R.id.bdtxwb_button);
		waitToast("绑定成功");
		// Binding keeps the user id the app already had.
		assertEquals(own, SharePrefUtil.getUserID());
		assertTrue(ShareSDK.getPlatform(set, "TencentWeibo").isValid());
		assertEquals(View.GONE, set.findViewById(R.id.bdxlwb_button).getVisibility());
		assertEquals(View.VISIBLE, set.findViewById(R.id.exit_layout).getVisibility());

		// Data seeded so the test can check that logout wipes it.
		SharePrefUtil.setUserName("me");
		SharePrefUtil.setLvpaiNum(3);
		MessageItem trip = new MessageItem();
		new MyTripDB(set).insertSQL(trip);
		new PicturePathDB(set).insertSQL("a.jpg", "", "1", "", 0, 0, 0);
		new LvpaiYoujiDB(set).insertSQL("t", "1", 0, 1);
		File photo = jpeg(new File(PhotoManager.getLvpaiDir(), "image1.jpg"), 10, 10);

		click(set, R.id.exit_layout);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button is the confirm.
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Logout is done once a nonzero id is stored again; the next assertion shows it is
				// a new one.
				return SharePrefUtil.getUserID() != 0;
			}
		});
		assertNotEquals(own, SharePrefUtil.getUserID());
		assertFalse(ShareSDK.getPlatform(set, "TencentWeibo").isValid());
		assertEquals(View.VISIBLE, set.findViewById(R.id.bdxlwb_button).getVisibility());
		assertEquals(View.GONE, set.findViewById(R.id.exit_layout).getVisibility());
		assertEquals("", SharePrefUtil.getUserName());
		assertEquals(0, SharePrefUtil.getLvpaiNum());
		assertTrue(new MyTripDB(set).getMessageList().isEmpty());
		assertNull(new PicturePathDB(set).getList("1"));
		assertEquals(0, new LvpaiYoujiDB(set).getNumAll());
		// The photo in the trip folder is deleted too.
		assertFalse(photo.exists());

		// signing in again finds the first user
		ShadowToast.reset();
		click(set, R.id.bdtxwb_button);
		waitToast("绑定成功");
		assertEquals(own, SharePrefUtil.getUserID());
		// Removes the account this sign-in made.
		ShareSDK.getPlatform(set, "TencentWeibo").removeAccount();
	}

	/** A sign-in whose binding cannot be sent: the progress closes and says why. */
	@Test
	public void bindingNotSentClosesItsProgress() throws Exception {
		ThirdActivity set = openSettings(startApp());
		ConnectivityManager cm = (ConnectivityManager) set.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// With no network the binding cannot be sent.
		shadowOf(cm).setActiveNetworkInfo(null);
		click(set, R.id.bdtxwb_button);
		waitToast("没有检查到网络！");
		// The progress dialog is closed, not left showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(cm).setActiveNetworkInfo(net);
		// With user id 0 the app has no user to bind to.
		SharePrefUtil.setUserID(0); // not registered yet
		click(set, R.id.bdxlwb_button);
		waitToast("绑定失败");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		ShareSDK.getPlatform(set, "TencentWeibo").removeAccount();
		ShareSDK.getPlatform(set, "SinaWeibo").removeAccount();
	}

	@Test
	public void feedbackAndHelp() throws Exception {
		ThirdActivity set = openSettings(startApp());
		click(set, R.id.fankui_layout);
		assertEquals("反馈功能在此不可用", ShadowToast.getTextOfLatestToast());
		click(set, R.id.zhushou_layout);
		assertTrue(set.getCurrentFrg() instanceof HelpFragment);
		assertEquals("旅拍助手", ((TextView) set.findViewById(R.id.main_title_text)).getText().toString());
		// Back from help returns to the settings fragment with its spinner shown.
		set.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertTrue(set.getCurrentFrg() instanceof SettingFrg);
		assertTrue(set.findViewById(R.id.numberSpiner).isShown());
	}

	/** Starts the title dialog from the trip screen, as a host would, and returns it built. */
	private static TitleInputActivity openTitle(FirstActivity first) {
		// Started from the trip screen's current fragment with request code TITLEINPUT; the shadow
		// records the intent, and the dialog is built from it.
		first.getCurrentFrg().startActivityForResult(new Intent(first, TitleInputActivity.class), Constants.TITLEINPUT);
		Intent intent = shadowOf(first).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(TitleInputActivity.class, intent).setup().get();
	}

	private static void handBack(FirstActivity first, TitleInputActivity dialog) {
		// The dialog must be finishing with result code TITLEINPUT, not RESULT_OK; that code and
		// its result intent are then given back to the first screen as the system would.
		assertTrue(dialog.isFinishing());
		assertEquals(Constants.TITLEINPUT, shadowOf(dialog).getResultCode());
		shadowOf(first).receiveResult(new Intent(first, TitleInputActivity.class), Constants.TITLEINPUT, shadowOf(dialog).getResultIntent());
		idle();
	}

	@Test
	public void titleDialogCountsAndReturnsTheTitle() throws Exception {
		FirstActivity first = startApp();
		TextView shown = (TextView) first.findViewById(R.id.input_title);
		TitleInputActivity dialog = openTitle(first);
		EditText input = (EditText) dialog.findViewById(R.id.dialog_input_ET);
		TextView count = (TextView) dialog.findViewById(R.id.dialog_count_TV);
		// Inserted at the cursor, as typing would; two characters leave 18 of 20.
		input.getText().insert(input.getSelectionStart(), "海边");
		assertEquals("18", count.getText().toString());
		// A touch at (0, 0) closes the dialog and returns the title.
		dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		handBack(first, dialog);
		assertEquals("海边", shown.getText().toString());

		dialog = openTitle(first);
		input = (EditText) dialog.findViewById(R.id.dialog_input_ET);
		count = (TextView) dialog.findViewById(R.id.dialog_count_TV);
		// Twenty-one letters a to u are typed one at a time; the twenty-first is refused with a
		// toast, leaving a to t.
		for (int i = 0; i < 21; i++) {
			input.getText().insert(input.getSelectionStart(), "" + (char) ('a' + i));
		}
		assertEquals("你输入的字数已经超过了限制！", ShadowToast.getTextOfLatestToast());
		assertEquals("abcdefghijklmnopqrst", input.getText().toString());
		input.getText().insert(input.getSelectionStart(), "xyz"); // a paste past the limit
		assertEquals("abcdefghijklmnopqrst", input.getText().toString());
		// No characters are left to type.
		assertEquals("0", count.getText().toString());
		// Back also returns the text typed so far.
		dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		handBack(first, dialog);
		assertEquals("abcdefghijklmnopqrst", shown.getText().toString());
	}
}
