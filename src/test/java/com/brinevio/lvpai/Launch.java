package com.brinevio.lvpai;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinevio.lvpai.activity.FirstActivity;
import com.brinevio.lvpai.util.SharePrefUtil;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app's start here: Robolectric creates MyApplication and starts the launcher FirstActivity,
 * as a device would. Prints the texts on screen and draws the screen into target/launch.png.
 * Run by the README's start command (not named *Test, so the test run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Launch {

	@Test
	public void start() throws Exception {
		// Mounted before the activity starts, so the app sees storage from its first step.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity activity = Robolectric.buildActivity(FirstActivity.class).setup().get();
		// the first request, the device's registration, answers on the main looper
		for (int i = 0; i < 100 && SharePrefUtil.getUserID() == 0; i++) {
			// Up to 100 rounds of 100 ms, 10 s in all, then whatever id is stored gets printed.
			Thread.sleep(100);
			// Runs the posted answer; sleeping alone would never deliver it.
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("user id: " + SharePrefUtil.getUserID());
		View root = activity.getWindow().getDecorView();
		print(root);
		// Setup has laid the window out at 360x640 dp, so the sizes are above zero.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/launch.png");
		// PNG is lossless, so the quality argument has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen drawn into target/launch.png");
	}

	private static void print(View v) {
		// Hidden views are skipped along with all their children.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
