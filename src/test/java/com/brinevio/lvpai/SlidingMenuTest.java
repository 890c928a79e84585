/*
 * Tests the sliding-menu home, MainSlidingActivity, started by intent after the app's start.
 * Helpers read the menu's list and the current fragment's views, and drive the menu with keys and
 * item clicks. The tests cover the menu's five entries with their icons and draft count, page
 * switching with each page's title bar, and back-key handling. They also cover drafts opened on
 * top of the drafts page and removed again, and the travel agency page's progress and first row.
 */
package com.brinevio.lvpai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinevio.lvpai.activity.FirstActivity;
import com.brinevio.lvpai.activity.MainSlidingActivity;
import com.brinevio.lvpai.activity.R;
import com.brinevio.lvpai.fragment.LocalCaogaoFrg;
import com.brinevio.lvpai.fragment.MyTripTookFrg;
import com.brinevio.lvpai.fragment.SelTravelAgencyFfg;
import com.brinevio.lvpai.fragment.SettingFrg;
import com.brinevio.lvpai.fragment.TripTookFrg;
import com.brinevio.lvpai.util.SharePrefUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The sliding-menu home, started by intent after the app's start, and its pages. */
@RunWith(RobolectricTestRunner.class)
public class SlidingMenuTest extends TripTestBase {
	/**
	 * The home built by the latest home() call.
	 */
	private MainSlidingActivity home;

	private void startHome() throws Exception {
		startApp();
		home();
	}

	/** Started by intent, as the host starts a declared activity. */
	private void home() {
		// The intent names the class under the package "com.brinevio.lvpai.activity" instead of
		// taking a component from a context.
		home = Robolectric.buildActivity(MainSlidingActivity.class,
				new Intent().setClassName("com.brinevio.lvpai.activity", MainSlidingActivity.class.getName())).setup().get();
		idle();
	}

	private ListView menu() {
		return (ListView) home.findViewById(R.id.menu_list);
	}

	private boolean open() {
		return home.getSlidingMenu().isMenuShowing();
	}

	private void key(int code) {
		home.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		idle();
	}

	/** Chooses a menu entry and lets the 20 ms close run. */
	private void choose(int i) {
		ListView list = menu();
		// Position and id are both i; idling for 50 ms afterwards covers the 20 ms close.
		list.performItemClick(list.getChildAt(i), i, i);
		idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	private View page(int id) {
		return home.getCurrentFrg().getView().findViewById(id);
	}

	private String title() {
		return ((TextView) page(R.id.main_title_text)).getText().toString();
	}

	@Test
	public void menuListsEntriesSwitchesPagesAndTakesKeys() throws Exception {
		FirstActivity first = startApp();
		// A photo is shot and saved as a draft, so the drafts entry shows a count of 1.
		shoot(first, R.id.camera_btn);
		waitFor(() -> TripTookFrg.list.size() == 1);
		Thread.sleep(600);
		first.findViewById(R.id.lpyj_save_btn).performClick();
		waitFor(() -> TripTookFrg.list.isEmpty());
		home();
		assertEquals("1", ((TextView) menu().getChildAt(1).findViewById(R.id.numcaogao_item)).getText().toString());
		String[] names = { "开始旅拍", "本地草稿", "我的旅拍", "个人设置", "选择旅行社" };
		int[] icons = { R.drawable.camera_icon, R.drawable.draft_icon, R.drawable.person_icon, R.drawable.option_icon, R.drawable.agency_icon };
		assertEquals(names.length, menu().getCount());
		for (int i = 0; i < names.length; i++) {
			View row = menu().getChildAt(i);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.textview_menu_title)).getText().toString());
			// Each icon is checked by the resource id its drawable was created from.
			assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.imageview_menu_icon)).getDrawable()).getCreatedFromResId());
			// Only the drafts row shows its count.
			assertEquals(i == 1 ? View.VISIBLE : View.GONE, row.findViewById(R.id.numcaogao_item).getVisibility());
		}
		// The ad view loads share_ad for this user from the server named by the lvpai.server
		// system property.
		assertEquals(System.getProperty("lvpai.server") + "/api.php?op=share_ad&userId=" + SharePrefUtil.getUserID(),
				shadowOf((WebView) home.findViewById(R.id.ggwebview)).getLastLoadedUrl());

		Object start = home.getCurrentFrg();
		assertTrue(start instanceof TripTookFrg);
		key(KeyEvent.KEYCODE_MENU);
		assertTrue(open());
		choose(0);
		assertFalse(open());
		// Choosing the start entry keeps the same fragment instance.
		assertSame(start, home.getCurrentFrg());

		key(KeyEvent.KEYCODE_MENU);
		choose(2);
		assertFalse(open());
		assertTrue(home.getCurrentFrg() instanceof MyTripTookFrg);
		assertEquals("我的旅拍", title());

		key(KeyEvent.KEYCODE_MENU);
		assertTrue(open());
		// The first back only closes the menu, with no toast.
		key(KeyEvent.KEYCODE_BACK);
		assertFalse(open());
		assertNull(ShadowToast.getTextOfLatestToast());
		key(KeyEvent.KEYCODE_BACK);
		// The second back only warns, and the activity is not finishing.
		assertEquals("再按一次退出程序！", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
	}

	@Test
	public void pagesHaveTheirTitleBarWhoseHomeButtonOpensTheMenu() throws Exception {
		startHome();
		Class<?>[] pages = { LocalCaogaoFrg.class, MyTripTookFrg.class, SettingFrg.class };
		// Entries 1 to 3 map to pages[i - 1]; each page's title matches its menu entry's text.
		for (int i = 1; i <= 3; i++) {
			page(R.id.homeBtn).performClick();
			idle();
			assertTrue(open());
			choose(i);
			assertFalse(open());
			assertEquals(pages[i - 1], home.getCurrentFrg().getClass());
			assertEquals(((TextView) menu().getChildAt(i).findViewById(R.id.textview_menu_title)).getText().toString(), title());
		}
		page(R.id.homeBtn).performClick();
		idle();
		assertTrue(open());
	}

	/** The trip page's panel and buttons, and a draft opened on top of the drafts page. */
	@Test
	public void tripPageShootsAndOpensADraftOnTop() throws Exception {
		startHome();
		shoot(home, R.id.camera_btn);
		waitFor(() -> TripTookFrg.list.size() == 1);
		// The adapter holds one item besides the photo.
		assertEquals(1, ((ListView) page(R.id.picturelist_lpyj)).getAdapter().getCount() - 1);
		Thread.sleep(600);
		page(R.id.lpyj_save_btn).performClick();
		waitFor(() -> TripTookFrg.list.isEmpty());

		home.findViewById(R.id.draft_button_main).performClick();
		idle();
		assertFalse(open());
		Object drafts = home.getCurrentFrg();
		assertTrue(drafts instanceof LocalCaogaoFrg);
		assertEquals("本地草稿", title());
		ListView list = (ListView) page(R.id.caogaolist);
		Thread.sleep(600);
		list.performItemClick(list.getChildAt(0), 0, 0);
		idle();
		assertTrue(home.getCurrentFrg() instanceof TripTookFrg);
		assertEquals(1, ((ListView) page(R.id.picturelist_lpyj)).getAdapter().getCount() - 1);
		// Back returns to the same drafts instance, which is also the fragment in
		// main_center_fragment.
		key(KeyEvent.KEYCODE_BACK);
		assertSame(drafts, home.getCurrentFrg());
		assertSame(drafts, home.getSupportFragmentManager().findFragmentById(R.id.main_center_fragment));

		// emptied by delete-all, the opened draft goes and takes the draft with it
		list = (ListView) page(R.id.caogaolist);
		Thread.sleep(600);
		list.performItemClick(list.getChildAt(0), 0, 0);
		idle();
		Thread.sleep(600);
		page(R.id.lpyj_delete_btn).performClick();
		// The negative button confirms the delete-all.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertSame(drafts, home.getSupportFragmentManager().findFragmentById(R.id.main_center_fragment));
		assertEquals(0, ((ListView) page(R.id.caogaolist)).getCount());
	}

	@Test
	public void agenciesLoadWithProgressAndShowTheFirstOnTop() throws Exception {
		startHome();
		key(KeyEvent.KEYCODE_MENU);
		ListView list = menu();
		list.performItemClick(list.getChildAt(4), 4, 4);
		// Runs only the pending transaction, not the looper, so the progress is seen before the
		// list loads.
		home.getSupportFragmentManager().executePendingTransactions();
		assertTrue(home.getCurrentFrg() instanceof SelTravelAgencyFfg);
		assertEquals("选择旅行社", title());
		assertEquals(View.VISIBLE, page(R.id.title_right_btn_progress).getVisibility());

		final ListView agencies = (ListView) page(R.id.caogaolist);
		waitFor(() -> agencies.getChildCount() == 5);
		assertEquals(View.GONE, page(R.id.title_right_btn_progress).getVisibility());
		assertEquals("青山国际旅行社", ((TextView) page(R.id.lxs_title_tv)).getText().toString());
		assertEquals("海川假日旅游", ((TextView) agencies.getChildAt(1)).getText().toString());
		// The first agency row has a light grey background; the others have none.
		assertEquals(0xffd3d3d3, ((ColorDrawable) agencies.getChildAt(0).getBackground()).getColor());
		assertNull(agencies.getChildAt(1).getBackground());
	}
}
