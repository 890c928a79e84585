/*
 * Robolectric tests that drive the trip composer from the first screen: camera and album shots up
 * to six, captions, the photo popup menu, the 30-character title, voice notes, delete-all, and the
 * save and upload badges. The camera is played by the helpers, which write a JPEG at the path
 * named in the capture intent and send back RESULT_OK. Rows are read through the list's adapter,
 * so off-screen rows count too. A logger filter fills the static replies list from the JDK http
 * server's log so tests can check which requests were answered. The tests share static state:
 * replies, TripTookFrg.list and BaseFragment.dirpath.
 */
package com.brinevio.lvpai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brinevio.lvpai.activity.R;
import com.brinevio.lvpai.activity.SubPageActivity;
import com.brinevio.lvpai.activity.ThirdActivity;
import com.brinevio.lvpai.fragment.BaseFragment;
import com.brinevio.lvpai.fragment.TripTookFrg;
import com.brinevio.lvpai.manager.PhotoManager;
import com.brinevio.lvpai.util.SharePrefUtil;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The h1000dp qualifier makes the screen tall enough for row() to use getChildAt(i) as the i-th
 * photo.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // two rows and the list's footer on screen
public class ComposerTest extends TripTestBase {

	/** The server's own record of the requests it answered: the JDK's http server logs each reply. */
	private static final Logger HTTP = Logger.getLogger("com.sun.net.httpserver");
	/**
	 * Synchronized because the server logs from its own threads while waitFor polls it from the
	 * test thread.
	 */
	private static final List<String> replies = Collections.synchronizedList(new ArrayList<String>());
	static {
		HTTP.setLevel(Level.FINE);
		// ArrayList.add always returns true, so the filter always returns false: each message is
		// kept in replies and none is passed on to handlers.
		HTTP.setFilter(r -> !replies.add(r.getMessage()));
	}

	/** shoot() with the shot's size, for a button found as a view (the list's footer holds some). */
	private static File snap(Activity a, View button, int w, int h) throws Exception {
		tap(button);
		// Pops the capture intent the tap started; it is null if the tap was refused.
		Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
		Uri out = i.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		// The output Uri carries the target file in its path query parameter; writing a w-by-h
		// JPEG there stands in for the camera.
		File shot = jpeg(new File(out.getQueryParameter("path")), w, h);
		// The result carries no data, so the app must read the shot from the file it named.
		shadowOf(a).receiveResult(i, Activity.RESULT_OK, null);
		return shot;
	}

	/** The app started, with one photo taken. */
	private Activity withPhoto() throws Exception {
		Activity a = startApp();
		snap(a, a.findViewById(R.id.camera_btn), 960, 1280);
		waitRows(a, 1);
		return a;
	}

	/** The row labels the list shows ("第N幅"). */
	private static List<String> rows(Activity a) {
		ListView lv = (ListView) a.findViewById(R.id.picturelist_lpyj);
		List<String> out = new ArrayList<String>();
		// Footer views come after the data rows, so subtracting their count leaves only photo
		// rows, e.g. 2 photos plus 1 footer gives i = 0 and 1.
		for (int i = 0; i < lv.getCount() - lv.getFooterViewsCount(); i++) {
			// A fresh view from the adapter with no convertView, so the label is read even for a
			// row not laid out on screen.
			out.add(text(lv.getAdapter().getView(i, null, lv), R.id.list_item_des));
		}
		return out;
	}

	private static View row(Activity a, int i) {
		// Runs pending layout first; child i equals position i only while the list is scrolled to
		// the top.
		idle();
		return ((ListView) a.findViewById(R.id.picturelist_lpyj)).getChildAt(i);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void waitRows(Activity a, int n) throws Exception {
		waitFor(() -> rows(a).size() == n);
	}

	private static void tap(View v) throws Exception {
		// Real time, not looper time, passes before each tap, keeping successive taps at least 600
		// ms apart.
		Thread.sleep(600);
		v.performClick();
		idle();
	}

	private static void touch(View v, int action) {
		// Down and event times are 0 and the point is (1, 1), just inside the view's top-left
		// corner.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
	}

	private static void later(int ms) {
		// Moves the main looper's clock forward by ms and runs the tasks that fall due, such as
		// delayed toasts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static TextView badge(Activity a, int button) {
		// The count badge is the TextView kept as the button's tag, not a child view.
		return (TextView) a.findViewById(button).getTag();
	}

	@Test
	public void firstStartRegistersAndSendsTheLocation() throws Exception {
		// Emptied first so requests logged by an earlier test cannot satisfy the wait below.
		replies.clear();
		startApp();
		assertTrue(SharePrefUtil.getUserID() > 0);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		// Hands the fix to whatever listeners the app registered with the location service.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// The server's log line holds the request line and then the status in brackets, so this
		// waits for a 200 answer to share_location.
		waitFor(() -> replies.toString().contains("POST /api.php?op=share_location HTTP/1.1 [200"));
	}

	@Test
	public void cameraListsShotsUpToTheLimit() throws Exception {
		Activity a = startApp();
		File shot = snap(a, a.findViewById(R.id.camera_btn), 1920, 2560);
		waitRows(a, 1);
		assertTrue(shot.getPath().endsWith("/lvpai/trip/img/image1.jpg"));
		// A 1920-wide shot reads back 960 wide, so the stored file holds half the camera's size.
		assertEquals(960, BitmapFactory.decodeFile(shot.getPath()).getWidth()); // decoded at half size
		// Photos 2 to 6 come from the list's own camera button, the first screen's button being
		// gone once a row exists.
		for (int n = 2; n <= 6; n++) {
			snap(a, a.findViewById(R.id.lpyj_camara_btn), 480, 800);
			waitRows(a, n);
		}
		assertEquals("第2幅", rows(a).get(1));
		// A seventh tap is refused with a toast and starts no camera, as the null intent below
		// shows.
		tap(a.findViewById(R.id.lpyj_camara_btn));
		assertEquals("您最多只能选择6张照片", toast());
		assertEquals(null, shadowOf(a).getNextStartedActivityForResult());
	}

	@Test
	public void albumPicksTwoPhotos() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Trip");
		for (int i = 0; i < 7; i++) {
			jpeg(new File(dir, i + ".jpg"), 320, 480);
		}
		// Nine files are written, but the folder is expected to report 7, so wide.jpg and
		// small.jpg are not counted.
		jpeg(new File(dir, "wide.jpg"), 480, 320);
		jpeg(new File(dir, "small.jpg"), 300, 480);
		Activity a = startApp();
		tap(a.findViewById(R.id.albumn_btn));
		SubPageActivity sub = Robolectric.buildActivity(SubPageActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		ListView folders = (ListView) sub.findViewById(R.id.phonealbum_display);
		waitFor(() -> folders.getAdapter() != null);
		assertEquals(1, folders.getCount());
		View folder = folders.getAdapter().getView(0, null, folders);
		assertEquals("Trip 7张照片", text(folder, R.id.phonealbum_item_name) + " " + text(folder, R.id.phonealbum_item_count));
		folders.performItemClick(folder, 0, 0);
		idle();
		AdapterView<?> grid = (AdapterView<?>) sub.findViewById(R.id.album_display);
		// Seven picks: the seventh goes past the limit of six and raises the toast.
		for (int i = 0; i < 7; i++) {
			grid.performItemClick(null, i, i);
		}
		assertEquals("您最多只能选择6张照片", toast());
		// Unpicking positions 2 to 5 leaves positions 0 and 1, the two rows checked at the end.
		for (int i = 2; i < 6; i++) {
			grid.performItemClick(null, i, i); // picked again: unpicked
		}
		String photos = BaseFragment.dirpath;
		BaseFragment.dirpath = null; // no photo folder: the picks are refused and the wait ends
		sub.findViewById(R.id.album_right_button_text).performClick();
		waitToast("创建目录失败!");
		// The wait dialog is closed after the refusal.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		BaseFragment.dirpath = photos;
		sub.findViewById(R.id.album_right_button_text).performClick();
		// With the folder restored, the picks are copied and the album page finishes itself.
		waitFor(() -> sub.isFinishing());
		new Instrumentation().callActivityOnPause(a); // the host brings the trip screen back
		new Instrumentation().callActivityOnResume(a);
		idle();
		assertEquals("[第1幅, 第2幅]", rows(a).toString());
		// The second pick gets the next index after the first photo, image2.jpg.
		assertTrue(new File(PhotoManager.getLvpaiDir(), "img/image2.jpg").isFile());
	}

	@Test
	public void captionDialogSavesTheText() throws Exception {
		Activity a = withPhoto();
		tap(row(a, 0).findViewById(R.id.des_item));
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.input_edit_des)).setText(" 外滩的夜 ");
		d.findViewById(R.id.save_button_input).performClick();
		// The surrounding spaces are trimmed, both on the row and in the row's bean.
		assertEquals("外滩的夜", text(row(a, 0), R.id.des_item));
		assertEquals("外滩的夜", TripTookFrg.list.get(0).getDestext());
	}

	@Test
	public void popupReplacesAndDeletesAPhoto() throws Exception {
		Activity a = withPhoto();
		File second = snap(a, a.findViewById(R.id.lpyj_camara_btn), 960, 1280);
		waitRows(a, 2);
		tap(row(a, 0).findViewById(R.id.picture_item));
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		File shot = snap(a, menu.findViewById(R.id.menu_camera_tv), 480, 800);
		// Replacing photo 0 by camera changes its path to the new shot's file.
		waitFor(() -> TripTookFrg.list.get(0).getFilepath().equals(shot.getPath()));
		// A 480-wide shot keeps its width, unlike the 1920 one halved above.
		assertEquals(480, BitmapFactory.decodeFile(shot.getPath()).getWidth());
		File phone = jpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/p.jpg"), 320, 480);
		tap(row(a, 1).findViewById(R.id.picture_item));
		tap(menu.findViewById(R.id.menu_phonealbum_tv));
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// MediaStore here is the test package's helper that gives a content Uri for the phone
		// file.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(MediaStore.media(phone.getPath())));
		// The album pick is written over the second photo's existing file, so its width turns from
		// 480 to 320 while the path stays.
		waitFor(() -> BitmapFactory.decodeFile(second.getPath()).getWidth() == 320);
		assertEquals(2, rows(a).size());
		tap(row(a, 1).findViewById(R.id.picture_item));
		tap(menu.findViewById(R.id.delete_camera_tv));
		assertEquals("删除成功", toast());
		// After the delete, the one remaining row is labelled as the first.
		assertEquals("[第1幅]", rows(a).toString());
		assertFalse(second.exists());
	}

	@Test
	public void titleInputCountsTo30() throws Exception {
		Activity a = startApp();
		tap(a.findViewById(R.id.input_title));
		View input = a.findViewById(R.id.inputtitlelinear);
		EditText et = (EditText) a.findViewById(R.id.dialog_input_ET);
		TextView count = (TextView) a.findViewById(R.id.dialog_count_TV);
		// The counter starts at 30 characters left.
		assertTrue(input.isShown() && count.getText().toString().equals("30"));
		et.setText("外滩夜景");
		// Four characters leave 26, and the title field mirrors the input as it is typed.
		assertEquals("26 外滩夜景", count.getText() + " " + text(a.getWindow().getDecorView(), R.id.input_title));
		assertEquals(a.getResources().getColor(R.color.green), count.getCurrentTextColor());
		et.setText("1234567890123456789012345678901");
		// Thirty-one characters give -1, and the counter turns red.
		assertEquals("-1", count.getText().toString());
		assertEquals(a.getResources().getColor(R.color.red), count.getCurrentTextColor());
		touch(a.findViewById(R.id.canvelview), MotionEvent.ACTION_DOWN); // closing refuses a long title
		assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().startsWith("标题不能超过30个字"));
		et.setText("外滩夜景");
		touch(a.findViewById(R.id.canvelview), MotionEvent.ACTION_DOWN);
		assertFalse(input.isShown());
	}

	@Test
	public void voiceNoteRecordsAndPlays() throws Exception {
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((p, s) -> players.add(p));
		Activity a = withPhoto();
		View rec = row(a, 0).findViewById(R.id.record_linear);
		touch(rec, MotionEvent.ACTION_DOWN);
		touch(rec, MotionEvent.ACTION_UP);
		later(100);
		assertEquals("录音时间过短", toast());
		Thread.sleep(2000); // the record area ignores touches 2 s apart or less
		File temp = new File(PhotoManager.getTemportyDir(), "tempory1.m4a");
		Files.write(temp.toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' }); // the microphone's file
		touch(rec, MotionEvent.ACTION_DOWN);
		assertTrue(a.findViewById(R.id.voice_parent).isShown());
		Thread.sleep(2600);
		touch(rec, MotionEvent.ACTION_UP);
		later(100);
		File note = new File(PhotoManager.getLvpaiDir(), "record/audio1.m4a");
		assertTrue(note.isFile() && !temp.exists());
		View sound = row(a, 0).findViewById(R.id.sound_time_linear);
		// The shown length may read 2 or 3 seconds, since the 2.6 s hold is real time.
		assertTrue(sound.isShown() && text(sound, R.id.sound_time_tv).matches("[23]''"));
		// Registers a 3000 ms duration for the note so the shadow player can prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(note.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		tap(sound);
		assertTrue(players.get(0).isPlaying());
		tap(sound);
		// The second tap on the same note pauses the player rather than restarting it.
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(players.get(0)).getState());
		tap(a.findViewById(R.id.input_title)); // another button stops the note, and its player goes
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
	}

	@Test
	public void deleteAllShowsThePanelAgain() throws Exception {
		Activity a = withPhoto();
		// The first screen's start panel is hidden while photos exist.
		assertFalse(a.findViewById(R.id.frg_main).isShown());
		tap(a.findViewById(R.id.lpyj_delete_btn));
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("您确定要删除以上图片吗", shadowOf(d).getMessage().toString());
		// The delete choice sits on the negative button.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(0, rows(a).size());
		assertTrue(a.findViewById(R.id.frg_main).isShown());
	}

	@Test
	public void badgesCountAndBackAsksAgain() throws Exception {
		Activity a = withPhoto();
		tap(a.findViewById(R.id.lpyj_save_btn));
		// The draft count shows once the draft is saved.
		waitFor(() -> badge(a, R.id.draft_button_main).isShown());
		assertEquals("1", badge(a, R.id.draft_button_main).getText().toString());
		snap(a, a.findViewById(R.id.camera_btn), 480, 800);
		waitRows(a, 1);
		tap(a.findViewById(R.id.input_title));
		((EditText) a.findViewById(R.id.dialog_input_ET)).setText("外滩");
		tap(a.findViewById(R.id.upload_imageview));
		waitFor(() -> { // the trip's page opens once the server has taken it
			Intent i = shadowOf(a).getNextStartedActivity();
			return i != null && new ComponentName(a, ThirdActivity.class).equals(i.getComponent());
		});
		later(300); // the composer empties
		new Instrumentation().callActivityOnPause(a); // the host brings the trip screen back
		new Instrumentation().callActivityOnResume(a);
		idle();
		// The upload raises the count on the other badge, wdlp_button_main.
		assertTrue(badge(a, R.id.wdlp_button_main).isShown());
		assertEquals("1", badge(a, R.id.wdlp_button_main).getText().toString());
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序！", ShadowToast.getTextOfLatestToast());
		// The first back press only warns; the activity keeps running.
		assertFalse(a.isFinishing());
		assertFalse(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))); // left to the phone
	}
}
