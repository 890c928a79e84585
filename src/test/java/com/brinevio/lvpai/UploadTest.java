/*
 * Drives the app end to end through Robolectric against the test server. A trip is composed on the
 * home screen (photo, caption, maybe a voice note, title) and uploaded. Each test then checks the
 * result twice: in the app's lists and badges, and in the server's own trip list. Uploads run on
 * other threads and fast repeat clicks are ignored, so the helpers both move the main looper's
 * clock and sleep in real time. Pages the app starts are caught as intents by next and built by
 * open, so a test walks from screen to screen as a user would.
 */
package com.brinevio.lvpai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brinevio.lvpai.activity.ExtraActivity;
import com.brinevio.lvpai.activity.FirstActivity;
import com.brinevio.lvpai.activity.R;
import com.brinevio.lvpai.activity.ThirdActivity;
import com.brinevio.lvpai.config.Constants;
import com.brinevio.lvpai.fragment.TripTookFrg;
import com.brinevio.lvpai.manager.PhotoManager;
import com.brinevio.lvpai.util.SharePrefUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

/** Upload from the home screen and from a draft, the trip page with its offline copy, and sharing. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest extends TripTestBase {

	/** Runs the main looper, its clock moved on by ms. */
	private static void later(long ms) {
		// idleFor also runs messages posted with a delay up to the new time, which plain idle
		// leaves waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void click(View v) throws Exception {
		// Waits past the app's double-click guard, as shoot does, so that back-to-back clicks in a
		// test are all taken.
		Thread.sleep(600);
		v.performClick();
	}

	/** The next activity a starts (the camera's intent, which has no component, is passed over). */
	private static Intent next(Activity a) throws Exception {
		Intent[] next = new Intent[1];
		waitFor(() -> {
			later(50);
			Intent i = shadowOf(a).getNextStartedActivity();
			// A null intent or one without a component keeps the earlier find, so the loop goes on
			// until a real page is started or waitFor times out after 10 s.
			next[0] = i != null && i.getComponent() != null ? i : next[0];
			return next[0] != null;
		});
		return next[0];
	}

	private static <T extends Activity> T open(Class<T> c, Intent i) {
		// Fails at once if the app started a different screen than the test expects, before any
		// activity is built.
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** The user comes back to a from the page that covered it. */
	private static void back(Activity a) {
		// Pausing and then resuming runs the activity's onResume code again, which is where its
		// badges are read back in this flow.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(a);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(a);
		idle();
	}

	private static String badge(Activity a, int id) {
		// The button's tag holds its badge view; a hidden badge reads as "", so no count and an
		// empty count compare the same.
		TextView badge = (TextView) a.findViewById(id).getTag();
		return badge.isShown() ? badge.getText().toString() : "";
	}

	/** The user's trips as the server holds them. */
	private static String trips() throws Exception {
		Scanner s = new Scanner(new URL(Constants.MyTripUrl + "&lastdatetime=0&userId=" + SharePrefUtil.getUserID()).openStream(), "UTF-8");
		// The \A delimiter makes next() return the whole response body as one token.
		return s.useDelimiter("\\A").next();
	}

	/** The page the trip page shows once loaded. */
	private static String page(Activity a) throws Exception {
		WebView web = (WebView) a.findViewById(R.id.imageWebview);
		// The trip page is shown through loadDataWithBaseURL, so its last call marks the page as
		// loaded.
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/** A photo with a caption on the home screen, a voice note when asked, and a title. */
	private static void compose(FirstActivity a, String title, boolean voice) throws Exception {
		shoot(a, R.id.camera_btn);
		waitFor(() -> TripTookFrg.list.size() == 1);
		View row = ((ListView) a.findViewById(R.id.picturelist_lpyj)).getChildAt(0);
		click(row.findViewById(R.id.des_item));
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.input_edit_des)).setText("湖边");
		ShadowDialog.getLatestDialog().findViewById(R.id.save_button_input).performClick();
		if (voice) {
			View rec = row.findViewById(R.id.record_linear);
			// The press and the release are dispatched around a short file written at the app's
			// temporary recording path. The real-time sleep in between keeps the note from reading
			// as zero length.
			rec.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			FileOutputStream out = new FileOutputStream(PhotoManager.getTemportyDir() + "tempory1.m4a");
			out.write(new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'M', '4', 'A', ' ' });
			out.close();
			Thread.sleep(2500);
			rec.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
			later(200);
		}
		if (title != null) {
			// The title is typed but never confirmed, so the tests rely on the field's text alone.
			click(a.findViewById(R.id.input_title));
			((EditText) a.findViewById(R.id.dialog_input_ET)).setText(title);
		}
	}

	/** Composes and uploads from the home screen; the trip page it opens in ThirdActivity. */
	private static ThirdActivity upload(FirstActivity a, String title, boolean voice) throws Exception {
		compose(a, title, voice);
		click(a.findViewById(R.id.upload_imageview));
		return open(ThirdActivity.class, next(a));
	}

	@Test
	public void uploadFromHome() throws Exception {
		FirstActivity a = startApp();
		compose(a, "西湖一日", true);
		click(a.findViewById(R.id.upload_imageview));
		// The round progress bar is checked at once, while the upload is still in flight.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.roundProgressBar).isShown());
		Intent page = next(a);
		String trips = trips();
		// Title, audio count and the caption of the first photo have all reached the server.
		assertTrue(trips, trips.contains("\"title\":\"西湖一日\"") && trips.contains("\"audioCount\":\"1\"") && trips.contains("\"firstPicTitle\":\"湖边\""));
		// After 400 ms of looper time the home screen has been reset: no photos and an empty
		// title.
		later(400);
		assertEquals(0, TripTookFrg.list.size());
		assertEquals("", ((TextView) a.findViewById(R.id.input_title)).getText().toString());
		back(a);
		assertEquals("1", badge(a, R.id.wdlp_button_main));
		assertEquals("", badge(a, R.id.draft_button_main));
		String html = page(open(ThirdActivity.class, page));
		assertTrue(html, html.startsWith("<!DOCTYPE") && html.contains("西湖一日") && html.contains("湖边"));
	}

	@Test
	public void uploadKeepsADraftWhenTheSwitchIsOn() throws Exception {
		FirstActivity a = startApp();
		click(a.findViewById(R.id.set_main_imagebtn));
		Activity set = open(ThirdActivity.class, next(a));
		// Clicking the round toggle must leave the keep-draft switch checked, or the draft badge
		// below never reaches 1.
		click(set.findViewById(R.id.toggleButton_round_cg));
		assertTrue(((CompoundButton) set.findViewById(R.id.toggle_opencaogao)).isChecked());
		back(a);
		upload(a, "留个草稿", false);
		// The draft is written after the upload, so the badge is polled with the clock moving 100
		// ms each round.
		waitFor(() -> { later(100); return badge(a, R.id.draft_button_main).equals("1"); });
		assertEquals(0, TripTookFrg.list.size());
		assertTrue(trips().contains("留个草稿"));
	}

	@Test
	public void uploadFromADraft() throws Exception {
		FirstActivity a = startApp();
		compose(a, "草稿上传", false);
		click(a.findViewById(R.id.lpyj_save_btn));
		waitToast("已经保存至本地草稿");
		click(a.findViewById(R.id.draft_button_main));
		ThirdActivity drafts = open(ThirdActivity.class, next(a));
		// The list's item click passes the same double-click guard as a button.
		Thread.sleep(600);
		((ListView) drafts.findViewById(R.id.caogaolist)).performItemClick(null, 0, 0);
		idle();
		assertTrue(drafts.getCurrentFrg() instanceof TripTookFrg);
		click(drafts.findViewById(R.id.upload_imageview));
		Intent page = next(drafts);
		later(400);
		assertEquals(0, ((ListView) drafts.findViewById(R.id.caogaolist)).getAdapter().getCount());
		assertTrue(trips().contains("草稿上传"));
		// From a draft, the trip page opens in ExtraActivity rather than ThirdActivity, and open
		// asserts that.
		assertTrue(page(open(ExtraActivity.class, page)).contains("草稿上传"));
	}

	@Test
	public void refusalsAndAFailedUpload() throws Exception {
		FirstActivity a = startApp();
		click(a.findViewById(R.id.upload_imageview));
		// The checks come in order: no title and no photo, then a photo but no title, then a title
		// over the limit.
		assertEquals("您还没有添加标题和照片", toast());
		compose(a, null, false);
		click(a.findViewById(R.id.upload_imageview));
		assertEquals("您还没有添加标题", toast());
		click(a.findViewById(R.id.input_title));
		EditText title = (EditText) a.findViewById(R.id.dialog_input_ET);
		// 31 characters, three runs of ten plus one, which the app refuses as too long.
		title.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一");
		click(a.findViewById(R.id.upload_imageview));
		assertEquals("标题字数超过了限制", toast());
		title.setText("没有网");
		int me = SharePrefUtil.getUserID();
		// Under an unknown id the upload fails, and the photo stays in the list for another try.
		SharePrefUtil.setUserID(me + 1000); // an account the server does not know
		click(a.findViewById(R.id.upload_imageview));
		waitToast("上传图片失败！");
		assertEquals(1, TripTookFrg.list.size());
		SharePrefUtil.setUserID(me);
		offline(a);
		click(a.findViewById(R.id.upload_imageview));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("当前网络不可用"));
		// The negative button saves a draft instead of uploading, so the photo list empties and
		// the draft badge shows 1.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitToast("已经保存至本地草稿");
		assertEquals("1", badge(a, R.id.draft_button_main));
		assertEquals(0, TripTookFrg.list.size());
		// The server holds nothing for the real user. The failed upload went under another id, and
		// the offline attempt only made a draft.
		assertEquals("[{\"status\":\"0\"}]", trips());
	}

	private static void offline(Activity a) {
		// With no active network info the app sees no connection.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@Test
	public void tripPageKeepsAnOfflineCopy() throws Exception {
		FirstActivity a = startApp();
		ThirdActivity third = upload(a, "离线看", false);
		Intent page = third.getIntent();
		String online = page(third), url = page.getStringExtra("URL");
		// The copy is named after the last path segment of the page URL; a URL ending in "/t/42"
		// gives 42.html in the html directory.
		File copy = new File(PhotoManager.getHtmlDir() + url.substring(url.lastIndexOf('/') + 1) + ".html");
		assertEquals(online, new String(Files.readAllBytes(copy.toPath()), "UTF-8"));
		offline(a);
		assertEquals(online, page(open(ThirdActivity.class, page)));
		// A URL with no saved copy, opened while offline, ends in the network toast instead of a
		// page.
		page.putExtra("URL", url + "0");
		open(ThirdActivity.class, page);
		assertEquals("网络不给力呀，请再试一次！", toast());
	}

	private static String field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, not its superclasses, so the
		// field must be declared there.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (String) f.get(o);
	}

	@Test
	public void share() throws Exception {
		FirstActivity a = startApp();
		ThirdActivity third = upload(a, "分享这趟", true);
		page(third);
		third.findViewById(R.id.title_right_btnA).performClick();
		View pop = shadowOf(third.getApplication()).getLatestPopupWindow().getContentView();
		// Sina and Tencent report success, while WeChat has no client on this device and reports
		// failure.
		pop.findViewById(R.id.share_sina_tv).performClick();
		waitToast("新浪微博分享成功");
		pop.findViewById(R.id.share_tecent_tv).performClick();
		waitToast("腾讯微博分享成功");
		pop.findViewById(R.id.share_wechat_tv).performClick();
		assertEquals("分享失败，请先安装微信", toast());
		pop.findViewById(R.id.share_copy_tv).performClick();
		assertEquals("复制链接成功！", toast());
		String url = third.getIntent().getStringExtra("URL");
		assertEquals(url, ((ClipboardManager) third.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		// the SMS and email texts the share SDK is handed
		Object frg = third.getCurrentFrg();
		// The message counts one photo and one voice note, matching what upload composed with
		// voice on.
		assertEquals("我制作了一个名为分享这趟的旅拍，内含1幅照片，1段语音，赶快来欣赏吧!\n\n请猛戳链接:\n" + url, field(frg, "text_msg"));
		assertTrue(field(frg, "text_email").startsWith("我制作了一个名为分享这趟的旅拍，内含1幅照片，1段语音，"));

		// the same trip opened from my trips
		back(a);
		click(a.findViewById(R.id.wdlp_button_main));
		ThirdActivity mine = open(ThirdActivity.class, next(a));
		ListView list = (ListView) mine.findViewById(R.id.wdlplist);
		// Rows start after the header views; the wait needs at least one row beyond headers and
		// footers.
		int first = list.getHeaderViewsCount();
		waitFor(() -> list.getAdapter().getCount() > first + list.getFooterViewsCount());
		Thread.sleep(600);
		list.performItemClick(null, first, 0);
		idle();
		// Opening the trip from my trips must build the same share text as the page that followed
		// the upload.
		assertEquals(field(frg, "text_msg"), field(mine.getCurrentFrg(), "text_msg"));
	}
}
