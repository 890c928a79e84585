/*
 * Tests the user's trip list in ThirdActivity, reached from the app's first screen. Trips are
 * posted to the test server through the app's own HttpHelper upload. The page is opened by
 * clicking the main button and building the intent that click started. Assertions then check the
 * list view, its stored copy in MyTripDB and the server's record feed. The fields `first` and
 * `page` are shared by the helpers: start() must run before open(), offline() and choose() act on
 * `first`, and list(), rows() and leave() act on the page from the latest open().
 */
package com.brinevio.lvpai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alverel.httpoperation.HandledResult;
import com.brinevio.lvpai.activity.FirstActivity;
import com.brinevio.lvpai.activity.R;
import com.brinevio.lvpai.activity.ThirdActivity;
import com.brinevio.lvpai.config.Constants;
import com.brinevio.lvpai.db.MyTripDB;
import com.brinevio.lvpai.fragment.ImageUrlPageFragment;
import com.brinevio.lvpai.fragment.SearchLvpaiFragment;
import com.brinevio.lvpai.http.HttpHelper;
import com.brinevio.lvpai.manager.PhotoManager;
import com.brinevio.lvpai.util.SharePrefUtil;
import com.brinevio.lvpai.widget.slidedeleteview.MessageItem;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** My trips (ThirdActivity's MyTripTookFrg) and the search of them, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MyTripsTest extends TripTestBase {
	/**
	 * Launch activity from startApp(); its shadow records the intent open() builds from, and its
	 * connectivity service is the one offline() clears.
	 */
	private FirstActivity first;
	/**
	 * Controller of the ThirdActivity built by the latest open(); leave() takes it through pause,
	 * stop and destroy, and the next open() replaces it.
	 */
	private ActivityController<ThirdActivity> page;

	private void start() throws Exception {
		first = startApp();
	}

	/** Puts a trip of the app's user on the server through its own API: one photo, maybe a voice note. */
	private JSONObject upload(String title, String caption, boolean voice) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		// The int id from SharePrefUtil becomes text by appending "", so the trip belongs to the
		// current app user and start() must already have run.
		p.put("userId", SharePrefUtil.getUserID() + "");
		p.put("title", title);
		// One page, matching the single caption key text1 and the single photo below.
		p.put("pageCount", "1");
		p.put("text1", caption);
		// A 120×90 JPEG in a fresh temp file; the row test later waits for a thumbnail 120 wide,
		// which is this width.
		List<File> files = new ArrayList<File>(Arrays.asList(jpeg(File.createTempFile("page", ".jpg"), 120, 90)));
		if (voice) {
			// The voice note is an empty temp file; the row's audio count of "1" comes from it.
			files.add(File.createTempFile("voice", ".m4a"));
		}
		// Returns the server's JSON answer; the tests read its "imgUrl" (for the thumbnail path)
		// and "url" (for the opened page).
		return new HttpHelper().post(Constants.uploadUrl, null, p, files, null).getJson();
	}

	private static String records() throws Exception {
		// lastdatetime=0 asks for the whole feed of this user's trips; the Scanner with delimiter
		// \A reads the stream as one token, and next() throws NoSuchElementException on an empty
		// body.
		URL url = new URL(Constants.MyTripUrl + "&lastdatetime=0&userId=" + SharePrefUtil.getUserID());
		return new Scanner(url.openStream(), "UTF-8").useDelimiter("\\A").next();
	}

	/** A field's value, by names (a map's by key), down the path. */
	private static Object field(Object o, Object... path) throws Exception {
		// Each step reads a map entry by key, or else a field by reflection; getDeclaredField
		// looks only at the object's own class, not its superclasses. Example: field(server,
		// "users") gives the users map, then the user id key gives one user, then "name" gives its
		// name. A null partway makes the next field lookup throw NullPointerException.
		for (Object name : path) {
			if (o instanceof Map) {
				o = ((Map<?, ?>) o).get(name);
			} else {
				Field f = o.getClass().getDeclaredField((String) name);
				f.setAccessible(true);
				o = f.get(o);
			}
		}
		return o;
	}

	private static File thumbnail(JSONObject trip) throws Exception {
		// The local thumbnail is named by the last path segment of imgUrl, e.g. ".../abc.jpg"
		// gives getMyTripDir() + "abc.jpg"; the two are joined with no separator added.
		String url = trip.getString("imgUrl");
		return new File(PhotoManager.getMyTripDir() + url.substring(url.lastIndexOf('/') + 1));
	}

	private ThirdActivity open() throws Exception {
		Thread.sleep(600);
		first.findViewById(R.id.wdlp_button_main).performClick();
		// setup() runs create, start and resume on the ThirdActivity built from the intent the
		// main button started.
		page = Robolectric.buildActivity(ThirdActivity.class, shadowOf(first).getNextStartedActivity()).setup();
		idle();
		return page.get();
	}

	private void leave() {
		// Back goes to the page first, so its own back handling runs before the controller tears
		// it down.
		page.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		page.pause().stop().destroy();
	}

	private void offline() {
		// With no active network info the connectivity manager reports no network; nothing
		// restores it, so it lasts for the rest of the test.
		shadowOf((ConnectivityManager) first.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Taps the avatar, then the popup's item; returns the intent it starts. */
	private static Intent choose(Activity a, int item) throws Exception {
		Thread.sleep(600);
		a.findViewById(R.id.cover_user_photo).performClick();
		Thread.sleep(600);
		// The popup is found through the application shadow's latest popup window; the returned
		// intent is the one started for result, so the caller can answer it.
		shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	/** Plays the cropper: the cropped JPEG where the intent's output points, then RESULT_OK. */
	private static void crop(Activity a, Intent crop) throws Exception {
		// Writes a JPEG of the request's outputX × outputY size (0 for a missing extra) at the
		// EXTRA_OUTPUT path; the result carries null data, so the picture reaches the page only
		// through that file.
		jpeg(new File(((Uri) crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath()), crop.getIntExtra("outputX", 0), crop.getIntExtra("outputY", 0));
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
		idle();
	}

	private ListView list() {
		// The list inside the activity's current fragment; after a switch to another fragment it
		// is that fragment's list.
		return (ListView) page.get().getCurrentFrg().getView().findViewById(R.id.wdlplist);
	}

	/** The trips the list shows, waiting until there are n. */
	private List<MessageItem> rows(int n) throws Exception {
		// getCount() includes the footer, so the trips are the count minus the footer views; e.g.
		// eleven uploads first show 10 trips plus 1 footer, a count of 11, which is rows(10).
		waitFor(() -> list().getCount() - list().getFooterViewsCount() == n);
		List<MessageItem> items = new ArrayList<MessageItem>();
		for (int i = 0; i < n; i++) {
			// Positions 0 to n-1 come before the footer, so each is a trip's MessageItem.
			items.add((MessageItem) list().getItemAtPosition(i));
		}
		return items;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The width of the bitmap an ImageView shows, 0 for none. */
	private static int width(View image) {
		Drawable d = ((ImageView) image).getDrawable();
		// A null or non-bitmap drawable fails instanceof, giving 0.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
	}

	@Test
	public void listsTheUsersTripsAndKeepsThem() throws Exception {
		start();
		// The beach trip goes up first with a voice note, the hill trip second; newest comes
		// first, so the hill trip is row 0.
		JSONObject older = upload("海边", "浪很大", true);
		upload("山顶", "云海", false);
		ThirdActivity a = open();
		List<MessageItem> items = rows(2);
		assertEquals("山顶", items.get(0).title);
		waitFor(() -> text(a.getWindow().getDecorView(), R.id.jifen_tv).equals("23分"));
		// the older trip's row: date, title, caption, views, photo and voice counts, thumbnail
		View row = list().getChildAt(1);
		assertEquals("海边", text(row, R.id.title_tv_item));
		assertEquals("浪很大", text(row, R.id.des_tv_item));
		assertEquals("浏览(0)次", text(row, R.id.cishu_tv_item));
		assertEquals("1", text(row, R.id.number_image_tv_item));
		assertEquals("1", text(row, R.id.number_audio_tv_item));
		// dateline is in seconds and is multiplied by 1000 for Date; the row splits day and month
		// into two views, so their concatenation is compared with "dd/MM月".
		Date day = new Date(Long.parseLong(items.get(1).dateline) * 1000);
		assertEquals(new SimpleDateFormat("dd/MM月").format(day), text(row, R.id.date_tv_item) + text(row, R.id.month_tv_item));
		// The thumbnail arrives asynchronously; 120 is the width of the uploaded JPEG.
		waitFor(() -> width(row.findViewById(R.id.image_item)) == 120);
		assertTrue(thumbnail(older).isFile());
		leave();

		// nothing new on the server ("status" 8): the stored list; offline: the same
		open();
		assertEquals("海边", rows(2).get(1).title);
		leave();
		// Offline only after leaving, so the next open has no network and still shows both stored
		// rows.
		offline();
		open();
		assertEquals("山顶", rows(2).get(0).title);
	}

	@Test
	public void theFooterLoadsTheNextTrips() throws Exception {
		start();
		// Eleven trips, one more than the ten the first page shows.
		for (int i = 1; i <= 11; i++) {
			upload("trip" + i, "", false);
		}
		open();
		assertEquals("trip11", rows(10).get(0).title);
		assertEquals(1, list().getFooterViewsCount());
		// The footer is the adapter's view at position 10, just after the ten trips; its content
		// is clicked to ask for more.
		list().getAdapter().getView(10, null, list()).findViewById(R.id.xlistview_footer_content).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		assertEquals("trip1", rows(11).get(10).title);
		// Once the eleventh trip is in, the footer is removed.
		assertEquals(0, list().getFooterViewsCount());
	}

	@Test
	public void slidingATripLeftDeletesIt() throws Exception {
		start();
		JSONObject gone = upload("海边", "", false);
		upload("山顶", "", false);
		ThirdActivity a = open();
		rows(2);
		// The thumbnail must exist first, so its removal after the delete shows something.
		waitFor(() -> thumbnail(gone).isFile());
		View row = list().getChildAt(1);
		// The swipe starts 20 px inside the row's right edge, at mid-height.
		float y = row.getTop() + row.getHeight() / 2f, x = row.getWidth() - 20;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < 6; i++) {
			// Six events 1 ms apart: DOWN at x, four MOVEs each 60 px further left, then UP at x -
			// 300.
			list().dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x - 60 * i, y, 0));
		}
		View holder = row.findViewById(R.id.holder);
		// The row is scrolled by exactly the holder's width, so the holder is fully shown.
		assertTrue(row.getScrollX() > 0 && row.getScrollX() == holder.getWidth());
		Thread.sleep(600);
		holder.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitToast("删除旅拍成功");
		assertEquals("山顶", rows(1).get(0).title);
		// The delete shows in the count, the server feed, the stored list and the thumbnail file.
		assertEquals(1, SharePrefUtil.getLvpaiNum());
		assertFalse(records().contains("海边"));
		assertEquals(1, new MyTripDB(a).getMessageList().size());
		assertFalse(thumbnail(gone).exists());

		offline();
		// Offline, tapping the remaining row's holder is refused with a toast and the row stays.
		list().getChildAt(0).findViewById(R.id.holder).performClick();
		waitToast("当前网络不可用，不能进行删除！");
		rows(1);
	}

	/** Answers that come after the page is left: the list's is stored, a delete's reaches the stored list. */
	@Test
	public void answersAfterThePageIsLeft() throws Exception {
		start();
		upload("海边", "", false);
		Socket held = holdServer();
		// The held socket is closed in finally, so it is released even when open() or leave()
		// throws.
		try {
			open();
			leave();
		} finally {
			held.close();
		}
		// The list's answer comes only after the page is destroyed, yet it still fills MyTripDB.
		waitFor(() -> new MyTripDB(first).getMessageList().size() == 1);
		open();
		rows(1);
		held = holdServer();
		try {
			Thread.sleep(600);
			list().getChildAt(0).findViewById(R.id.holder).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			idle();
			leave();
		} finally {
			held.close();
		}
		// The delete's answer, also arriving after leave(), empties the stored list and sets the
		// trip count to 0.
		waitFor(() -> new MyTripDB(first).getMessageList().isEmpty());
		assertEquals(0, SharePrefUtil.getLvpaiNum());
	}

	@Test
	public void tappingATripOpensItsPage() throws Exception {
		start();
		upload("海边", "浪很大", false);
		ThirdActivity a = open();
		rows(1);
		Thread.sleep(600);
		// Position 0, the only trip.
		list().performItemClick(list().getChildAt(0), 0, 0);
		idle();
		assertTrue(a.getCurrentFrg() instanceof ImageUrlPageFragment);
		WebView web = (WebView) a.getCurrentFrg().getView().findViewById(R.id.imageWebview);
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		// The loaded HTML carries the trip's title as a heading.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h1>海边</h1>"));
		// Opening the page counts a view on the server.
		assertTrue(records().contains("\"viewCount\":1"));

		// opened again and left before its answer comes: the answer is dropped
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		Socket held = holdServer();
		try {
			Thread.sleep(600);
			// The second open still counts on the server (viewCount 2), though its answer reaches
			// a page already closed.
			list().performItemClick(list().getChildAt(0), 0, 0);
			idle();
			a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			idle();
		} finally {
			held.close();
		}
		waitFor(() -> records().contains("\"viewCount\":2"));
		// The sleep and idle let any late callback run; the test passes only if none throws.
		Thread.sleep(300);
		idle();
	}

	@Test
	public void nameAndAvatarGoToTheServerWhenThePageIsLeft() throws Exception {
		start();
		ThirdActivity a = open();
		// With no trips, a toast and the empty-state text are shown.
		waitToast("没有旅拍信息");
		assertEquals("您还没有旅拍 赶快去生成吧", text(a.getWindow().getDecorView(), R.id.des_wdlp));
		((EditText) a.findViewById(R.id.header_tv)).setText("小明");
		ImageView circle = (ImageView) a.findViewById(R.id.cover_user_photo);
		// camera, then the crop of the shot
		Intent shot = choose(a, R.id.menu_camera_tv);
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		// the platform hands the camera a media store Uri for the app's file
		File taken = jpeg(new File(((Uri) shot.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getQueryParameter("path")), 640, 480);
		shadowOf(a).receiveResult(shot, Activity.RESULT_OK, null);
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		// The crop request's data points at the file the camera wrote.
		assertEquals(taken.getPath(), crop.getData().getPath());
		crop(a, crop);
		// The cropped picture is 200 wide, the cropper's outputX.
		assertEquals(200, width(circle));
		// the gallery, which crops too
		Drawable before = circle.getDrawable();
		// The gallery choice goes straight to a crop, with no camera step.
		crop(a, choose(a, R.id.menu_phonealbum_tv));
		assertNotSame(before, circle.getDrawable());
		leave();

		// Reads the test server's users map by user id and checks the stored name; the name is
		// sent only after leave().
		waitFor(() -> "小明".equals(field(field(server, "users"), SharePrefUtil.getUserID(), "name")));
		URL avatar = new URL(Constants.dns + "/files/u" + SharePrefUtil.getUserID() + ".jpg");
		// The served avatar has the same length as the local header file.
		assertEquals(new File(PhotoManager.getHeaderPath()).length(), avatar.openConnection().getContentLengthLong());
		// reopened: the name, and the avatar in the circle
		a = open();
		// Lets 250 ms of posted work run before the reopened header is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		assertEquals("小明", text(a.getWindow().getDecorView(), R.id.header_tv));
		assertEquals(200, width(a.findViewById(R.id.cover_user_photo)));
	}

	@Test
	public void searchListsTheMatchingTrips() throws Exception {
		start();
		upload("海边", "浪很大", false);
		JSONObject hill = upload("山顶", "云海日出", false);
		ThirdActivity a = open();
		Thread.sleep(600);
		// This button opens the search fragment; inside it, the same id is the search button.
		a.findViewById(R.id.title_right_btnA).performClick();
		idle();
		View search = a.getCurrentFrg().getView();
		EditText keyword = (EditText) search.findViewById(R.id.search_content_et);
		View go = search.findViewById(R.id.title_right_btnA);
		go.performClick();
		waitToast("搜索内容不能为空!");
		keyword.setText("沙漠");
		go.performClick();
		waitToast("您搜索的旅拍不存在");
		keyword.setText("日出");
		go.performClick();
		ListView found = (ListView) search.findViewById(R.id.wdlplist);
		// Both the adapter count and the laid-out children must be 1, so the row is drawn before
		// it is read.
		waitFor(() -> found.getCount() == 1 && found.getChildCount() == 1);
		assertEquals("山顶", text(found.getChildAt(0), R.id.title_tv_item));
		// an answer whose entry lacks a field: no rows, the list told
		((SearchLvpaiFragment) a.getCurrentFrg()).onResult(0, null, new HandledResult("[{\"title\":\"山顶\"}]"));
		assertEquals("解析数据错误", toast());
		assertEquals(0, found.getCount());
		// A new search fills the list again.
		go.performClick();
		waitFor(() -> found.getCount() == 1 && found.getChildCount() == 1);
		found.performItemClick(found.getChildAt(0), 0, 0);
		idle();
		assertTrue(a.getCurrentFrg() instanceof ImageUrlPageFragment);
		// The opened page's "URL" argument is the url from the upload answer.
		assertEquals(hill.getString("url"), a.getCurrentFrg().getArguments().getString("URL"));
	}
}
