/*
 * Robolectric tests for local drafts: a trip is composed (photos, caption, voice note, title) and
 * saved, then read back from LvpaiYoujiDB and PicturePathDB and from the drafts list in
 * ThirdActivity. A draft is keyed by its time string, a number of milliseconds that also names its
 * folder through PhotoManager.getCaogaoDir(time) and selects its pages. Opening a draft edits it
 * in place, so changes reach the database without a second save. Sliding a row reveals a delete
 * control, and confirming it removes the rows and the folder. Real 600 ms sleeps come before
 * clicks, as in ComposerTest.
 */
package com.brinevio.lvpai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brinevio.lvpai.activity.FirstActivity;
import com.brinevio.lvpai.activity.R;
import com.brinevio.lvpai.activity.ThirdActivity;
import com.brinevio.lvpai.bean.PictureTextBean;
import com.brinevio.lvpai.db.LvpaiYoujiDB;
import com.brinevio.lvpai.db.PicturePathDB;
import com.brinevio.lvpai.fragment.TripTookFrg;
import com.brinevio.lvpai.manager.PhotoManager;
import com.brinevio.lvpai.util.FileUtils;
import com.brinevio.lvpai.util.TimeAndDateUtil;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Local drafts: save from the trip screen, list, open and edit, delete by sliding. */
@RunWith(RobolectricTestRunner.class)
public class DraftsTest extends TripTestBase {

	private static void touch(View v, int action) {
		// Unlike ComposerTest's helper, the touch lands at (0, 0).
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	/** The trip screen's row for the given photo. */
	private static View row(View root, int i) {
		ListView list = (ListView) root.findViewById(R.id.picturelist_lpyj);
		// Scrolls row i into view; the child index is then i minus the first visible position.
		list.setSelection(i);
		idle();
		return list.getChildAt(i - list.getFirstVisiblePosition());
	}

	private static void caption(View root, int i, String text) throws Exception {
		Thread.sleep(600);
		// Tapping the row's caption opens the caption dialog, which is filled and saved below.
		row(root, i).findViewById(R.id.des_item).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.input_edit_des)).setText(text);
		dialog.findViewById(R.id.save_button_input).performClick();
	}

	private static void title(View root, String text) throws Exception {
		Thread.sleep(600);
		root.findViewById(R.id.input_title).performClick();
		((EditText) root.findViewById(R.id.dialog_input_ET)).setText(text);
		// Touching outside the input closes it and keeps the title, as long as it is 30 characters
		// or fewer.
		touch(root.findViewById(R.id.canvelview), MotionEvent.ACTION_DOWN);
	}

	/** Holds the photo's record area 2.5 s, the microphone's file written as RecordUtil records. */
	private static void voice(View root, int i) throws Exception {
		// The record area belongs to the current row view, fetched again after scrolling.
		View record = row(root, i).findViewById(R.id.record_linear);
		touch(record, MotionEvent.ACTION_DOWN);
		// Photo i records into tempory(i+1).m4a; the eight zero bytes are what
		// saveKeepsTheTripAsADraft later finds in the saved note.
		FileUtils.writeFileData(PhotoManager.getTemportyDir() + "tempory" + (i + 1) + ".m4a", new byte[8]);
		// Held 2.5 s, longer than the shortest recording the app accepts.
		Thread.sleep(2500);
		touch(record, MotionEvent.ACTION_UP);
		// Gives the app's delayed handling of the release 200 ms of looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	private static File shootTrip(FirstActivity activity, int count) throws Exception {
		// The first photo is taken from the start panel's button, later ones from the list's
		// camera button.
		File shot = shoot(activity, count == 1 ? R.id.camera_btn : R.id.lpyj_camara_btn);
		waitFor(() -> TripTookFrg.list.size() == count);
		return shot;
	}

	private static TextView badge(View root) {
		return (TextView) root.findViewById(R.id.draft_button_main).getTag();
	}

	private static void save(View root) throws Exception {
		Thread.sleep(600);
		root.findViewById(R.id.lpyj_save_btn).performClick();
	}

	/** The trip (one photo if it has none) with the given title, saved as the n-th draft; returns its time. */
	private static String saveDraft(FirstActivity home, String title, int drafts) throws Exception {
		View root = home.getCurrentFrg().getView();
		if (TripTookFrg.list.isEmpty()) {
			shootTrip(home, 1);
		}
		title(root, title);
		save(root);
		// Waits until the badge exists and shows the expected draft count, e.g. "2" for the second
		// draft.
		waitFor(() -> badge(root) != null && ("" + drafts).equals(badge(root).getText().toString()));
		// The list is newest first, so entry 0 is the draft just saved; its time is parsed
		// elsewhere as epoch milliseconds.
		return new LvpaiYoujiDB(home).getList().get(0).get("time");
	}

	private static ThirdActivity openDrafts(FirstActivity home) throws Exception {
		Thread.sleep(600);
		home.findViewById(R.id.draft_button_main).performClick();
		// The activity is built from the intent the draft button started.
		ThirdActivity drafts = Robolectric.buildActivity(ThirdActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		idle();
		return drafts;
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** Taps the draft at the position and returns the trip screen it opens. */
	private static View open(ThirdActivity drafts, int position) throws Exception {
		Thread.sleep(600);
		ListView list = (ListView) drafts.findViewById(R.id.caogaolist);
		list.performItemClick(list.getChildAt(position), position, position);
		idle();
		// The tapped draft opens as a fragment inside the drafts activity.
		return drafts.getCurrentFrg().getView();
	}

	@Test
	public void saveKeepsTheTripAsADraft() throws Exception {
		FirstActivity home = startApp();
		View root = home.getCurrentFrg().getView();
		// Saving with no photo is refused with a toast.
		save(root);
		assertEquals("您还没有设置照片", toast());

		shootTrip(home, 1);
		caption(root, 0, "湖边");
		voice(root, 0);
		title(root, "西湖一日");
		save(root);
		waitToast("已经保存至本地草稿");

		List<HashMap<String, String>> drafts = new LvpaiYoujiDB(home).getList();
		assertEquals(1, drafts.size());
		assertEquals("西湖一日", drafts.get(0).get("title"));
		String time = drafts.get(0).get("time");
		PictureTextBean page = new PicturePathDB(home).getList(time).get(0);
		String dir = PhotoManager.getCaogaoDir(time);
		// The photo is stored under the draft's own folder with its index kept, image1.jpg.
		assertEquals(dir + "img/image1.jpg", page.getFilepath());
		assertEquals(dir + "record/audio1.m4a", page.getRecordfilepath());
		assertEquals("湖边", page.getDestext());
		assertTrue(new File(page.getFilepath()).length() > 0);
		assertEquals(8, new File(page.getRecordfilepath()).length());
		// The trip folder is left empty once the files move into the draft.
		assertEquals(0, new File(PhotoManager.getLvpaiDir()).list().length);

		// Only the list's footer remains, so the composer holds no photos after saving.
		assertEquals(1, ((ListView) root.findViewById(R.id.picturelist_lpyj)).getAdapter().getCount());
		// The title field is cleared for the next trip.
		assertEquals("", text(root.findViewById(R.id.input_title)));
		assertEquals("1", badge(root).getText().toString());
		assertEquals(View.VISIBLE, badge(root).getVisibility());
		// The time key is plain text, so a time that is not a number still selects its pages.
		new PicturePathDB(home).insertSQL(page.getFilepath(), "湖边", "2026-12-13 10:00", "", 0, 0, 0); // a time written as text
		assertEquals("湖边", new PicturePathDB(home).getList("2026-12-13 10:00").get(0).getDestext());
	}

	@Test
	public void draftsButtonListsTheDraftsNewestFirst() throws Exception {
		FirstActivity home = startApp();
		ThirdActivity drafts = openDrafts(home);
		assertEquals("本地草稿", text(drafts.findViewById(R.id.main_title_text)));
		// With no drafts the list shows its empty hint.
		assertEquals("把旅拍保存到本地草稿 在wifi环境下上传", text(drafts.findViewById(R.id.lxs_title_tv)));
		assertEquals(0, ((ListView) drafts.findViewById(R.id.caogaolist)).getCount());

		String first = saveDraft(home, "西湖一日", 1);
		String second = saveDraft(home, "", 2);
		drafts = openDrafts(home);
		// Once drafts exist, the hint changes.
		assertEquals("以下草稿可以继续编辑上传", text(drafts.findViewById(R.id.lxs_title_tv)));
		ListView list = (ListView) drafts.findViewById(R.id.caogaolist);
		assertEquals(2, list.getChildCount());
		// The later, untitled draft comes first and shows the placeholder title.
		String[] titles = { "【未命名】", "西湖一日" }, times = { second, first };
		for (int i = 0; i < 2; i++) {
			View row = list.getChildAt(i);
			assertEquals(titles[i], text(row.findViewById(R.id.title_item)));
			// The time column is the draft's millisecond key formatted by dateToStrF.
			assertEquals(TimeAndDateUtil.dateToStrF(new Date(Long.parseLong(times[i]))),
					text(row.findViewById(R.id.timetv_item)));
		}
	}

	@Test
	public void anOpenedDraftKeepsItsEdits() throws Exception {
		FirstActivity home = startApp();
		View root = home.getCurrentFrg().getView();
		shootTrip(home, 1);
		caption(root, 0, "湖边");
		String time = saveDraft(home, "西湖一日", 1);
		String dir = PhotoManager.getCaogaoDir(time);

		ThirdActivity drafts = openDrafts(home);
		View trip = open(drafts, 0);
		// The title bar of an opened draft shows its formatted time.
		assertEquals(TimeAndDateUtil.dateToStrF(new Date(Long.parseLong(time))), text(drafts.findViewById(R.id.main_title_text)));
		assertEquals("西湖一日", text(trip.findViewById(R.id.input_title)));
		assertEquals("湖边", text(row(trip, 0).findViewById(R.id.des_item)));

		// Shots taken in an opened draft go into its folder, as the image2.jpg check below shows.
		shoot(drafts, R.id.lpyj_camara_btn);
		waitFor(() -> TripTookFrg.list.size() == 2);
		caption(trip, 1, "断桥");
		voice(trip, 1);
		title(trip, "西湖两日");
		Thread.sleep(600);
		row(trip, 0).findViewById(R.id.picture_item).performClick();
		Thread.sleep(600);
		// Deletes photo 0 through its popup menu, leaving only the photo just added.
		shadowOf(drafts.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.delete_camera_tv).performClick();
		idle();

		// The title and pages are already in the database with no save step, since an opened draft
		// is edited in place.
		assertEquals("西湖两日", new LvpaiYoujiDB(home).getTitle(time));
		List<PictureTextBean> pages = new PicturePathDB(home).getList(time);
		assertEquals(1, pages.size());
		// The remaining photo keeps its name image2.jpg; names are not renumbered after a delete.
		assertEquals(dir + "img/image2.jpg", pages.get(0).getFilepath());
		assertEquals("断桥", pages.get(0).getDestext());
		assertEquals(dir + "record/audio2.m4a", pages.get(0).getRecordfilepath());
		assertFalse(new File(dir + "img/image1.jpg").exists());
		assertTrue(new File(dir + "record/audio2.m4a").exists());

		drafts.findViewById(R.id.homeBtn).performClick();
		idle();
		trip = open(drafts, 0);
		assertEquals("西湖两日", text(trip.findViewById(R.id.input_title)));
		// The adapter count includes the footer, so minus one gives the single photo.
		assertEquals(1, ((ListView) trip.findViewById(R.id.picturelist_lpyj)).getAdapter().getCount() - 1);
		View page = row(trip, 0);
		assertEquals("断桥", text(page.findViewById(R.id.des_item)));
		assertEquals(View.VISIBLE, page.findViewById(R.id.sound_time_linear).getVisibility());

		// back on the home screen, a new trip goes to the trip folder, not into the draft
		drafts.findViewById(R.id.homeBtn).performClick();
		idle();
		// The activity's own Instrumentation, read by reflection, runs the pause and resume.
		Instrumentation host = ReflectionHelpers.getField(home, "mInstrumentation");
		host.callActivityOnPause(home);
		host.callActivityOnResume(home);
		idle();
		// The new trip starts again at image1.jpg in the trip folder.
		assertEquals(PhotoManager.getLvpaiDir() + "img/image1.jpg", shootTrip(home, 1).getPath());
		// The draft folder still holds only its own photo.
		assertEquals("[image2.jpg]", Arrays.toString(new File(dir + "img").list()));
	}

	private static void drag(ListView list, View row, int action, float x) {
		// The y coordinate is the middle of the row, so the list's touch handling maps it to that
		// row.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, row.getTop() + row.getHeight() / 2f, 0));
	}

	@Test
	public void slidingADraftDeletesIt() throws Exception {
		FirstActivity home = startApp();
		String first = saveDraft(home, "西湖一日", 1);
		saveDraft(home, "灵隐寺", 2);
		ThirdActivity drafts = openDrafts(home);
		ListView list = (ListView) drafts.findViewById(R.id.caogaolist);
		View row = list.getChildAt(1);
		// A leftward slide from x 300 to 100, with moves in between, opens the row.
		drag(list, row, MotionEvent.ACTION_DOWN, 300);
		drag(list, row, MotionEvent.ACTION_MOVE, 250);
		drag(list, row, MotionEvent.ACTION_MOVE, 100);
		drag(list, row, MotionEvent.ACTION_UP, 100);
		idle();
		View holder = row.findViewById(R.id.holder);
		assertTrue(holder.getWidth() > 0);
		// The row is scrolled by exactly the holder's width, showing the delete control.
		assertEquals(holder.getWidth(), row.getScrollX());

		Thread.sleep(600);
		holder.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要删除吗?", shadowOf(dialog).getMessage().toString());
		Thread.sleep(600);
		// As on the trip screen, the delete choice sits on the negative button.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();

		assertEquals(1, list.getCount());
		assertEquals("灵隐寺", text(list.getChildAt(0).findViewById(R.id.title_item)));
		assertEquals("以下草稿可以继续编辑上传", text(drafts.findViewById(R.id.lxs_title_tv)));
		assertEquals(1, new LvpaiYoujiDB(home).getNumAll());
		// getList returns null, not an empty list, once a draft's pages are gone.
		assertEquals(null, new PicturePathDB(home).getList(first));
		// The draft's folder under caogao/ is removed along with its rows.
		assertFalse(new File(PhotoManager.getDir() + "caogao/" + first).exists());
	}
}
