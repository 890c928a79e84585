package com.brinevio.lvpai;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.net.Uri;

import android.widget.TextView;
import android.widget.Toast;

import com.alverel.httpoperation.OperationDispatcher;
import com.brinevio.lvpai.activity.FirstActivity;
import com.brinevio.lvpai.db.DBHelper;
import com.brinevio.lvpai.fragment.TripTookFrg;
import com.brinevio.lvpai.util.LocationUtil;
import com.brinevio.lvpai.server.TripServer;
import com.brinevio.lvpai.util.SharePrefUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URI;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the job tests share: the replacement server on the port of lvpai.server (started before
 * the first app is created, so the app's first request reaches it), the app's start, and waiting
 * for its answers on the main looper.
 */
public abstract class TripTestBase {
	/**
	 * Robolectric can load this class again in another sandbox of the same JVM, where server is
	 * null but the port is already bound; the BindException then leaves server null there and the
	 * tests use the running one.
	 */
	protected static TripServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null) {
			try {
				// lvpai.server must carry an explicit port; without one getPort gives -1.
				server = TripServer.start(URI.create(System.getProperty("lvpai.server")).getPort(), null);
			} catch (BindException alreadyRunning) {
				// started in another sandbox of this JVM
			}
		}
	}

	/**
	 * The phone's media store, as far as the app reaches it: a scanned file gets a content Uri
	 * that names its path, and a query on such a Uri answers the file's path.
	 */
	public static class MediaStore extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// arg is taken as a file path; its Uri comes back under EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, media(arg));
			return out;
		}

		public static Uri media(String path) {
			return android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendQueryParameter("path", path).build();
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { android.provider.MediaStore.Images.Media.DATA });
			// A query always gives one row, whatever the projection or selection; a Uri without a
			// path parameter gives a row holding null.
			cursor.addRow(new Object[] { uri.getQueryParameter("path") });
			return cursor;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** A new process for each test, as on a phone: Robolectric keeps static fields from test to test. */
	@After
	public void endProcess() {
		// Without this, the list and these singletons would carry over into the next test.
		TripTookFrg.list.clear();
		ReflectionHelpers.setStaticField(DBHelper.class, "instance", null);
		ReflectionHelpers.setStaticField(LocationUtil.class, "instance", null);
	}

	/**
	 * Starts the app as the launcher does and waits until the device has registered. Its first
	 * screen asks for a user id again while the first answer may be on its way (this device has no
	 * imei, so each answer is a new user): every answer is waited for.
	 */
	protected FirstActivity startApp() throws Exception {
		// Without a mounted state, the app's checks of external storage would find none.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registered under the media store's authority, so the app's media calls and queries reach
		// the class above.
		Robolectric.setupContentProvider(MediaStore.class, android.provider.MediaStore.AUTHORITY);
		FirstActivity activity = Robolectric.buildActivity(FirstActivity.class).setup().get();
		// A user id of 0 means no registration answer has arrived yet.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SharePrefUtil.getUserID() != 0;
			}
		});
		// The id can be set while a second request is still under way. Waiting until the HTTP pool
		// has no active or queued work keeps a late answer from landing during the test.
		final ThreadPoolExecutor pool = ReflectionHelpers.getField(ReflectionHelpers.getField(OperationDispatcher.getInstance(), "mOperationExecutor"), "httpExecutor");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
			}
		});
		// Delivers what the finished requests posted to the main thread.
		idle();
		return activity;
	}

	/** Runs the main looper until the condition holds; fails after 10 s. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// 200 rounds of 50 ms make the 10 s limit, plus the time the idling takes.
		for (int i = 0; i < 200; i++) {
			// Idles before the first check, so even a condition that already holds returns only
			// after posted work has run.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting");
	}

	/**
	 * Plays the camera for the button with the given id: writes a JPEG where the camera intent's
	 * EXTRA_OUTPUT points and returns RESULT_OK to the activity that asked.
	 */
	protected static File shoot(Activity activity, int buttonId) throws Exception {
		Thread.sleep(600); // past CommonUtil's double-click guard
		activity.findViewById(buttonId).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, intent.getAction());
		Uri out = intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		// The output Uri must be one built by MediaStore.media; any other has no path parameter,
		// and new File(null) throws.
		File shot = jpeg(new File(out.getQueryParameter("path")), 960, 1280);
		// No result data: the app has to read the photo from the output it asked for.
		shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
		return shot;
	}

	/** The latest toast's text; the app's own toasts carry a TextView of their own. */
	protected static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// Null when no toast has been shown yet.
		return t == null ? null : t.getView() instanceof TextView ? ((TextView) t.getView()).getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	protected static void waitToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(toast());
			}
		});
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A slow network: a request sent but for the last byte of its body, which the server waits for
	 * before it answers anything else. Closing the socket lets the server go on.
	 */
	protected static Socket holdServer() throws Exception {
		Socket s = new Socket(InetAddress.getLoopbackAddress(), URI.create(System.getProperty("lvpai.server")).getPort());
		// Content-Length is 1, but no body byte is ever sent, so the server waits on this request.
		s.getOutputStream().write("POST /api.php HTTP/1.1\r\nHost: 127.0.0.1\r\nContent-Length: 1\r\n\r\n".getBytes("US-ASCII"));
		Thread.sleep(200); // taken up by the server
		return s;
	}

	/** A JPEG of the given size, as a camera or the phone's gallery holds it. */
	protected static File jpeg(File file, int width, int height) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}
}
