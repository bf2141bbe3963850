/*
 * Runs the loading screen until it finishes, then builds MainActivity from the intent that screen
 * started, so the main screen gets whatever extras the launcher path set. Output is plain
 * System.out text and a PNG drawn from the decor view in native graphics mode. The server is
 * stopped in finally, so it goes down even when a step throws.
 */
package com.renvanex.gamebox;

import static com.renvanex.gamebox.ServerTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvanex.gamebox.module.LoadingActivity;
import com.renvanex.gamebox.module.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.StandInServer;

/**
 * The README's start command, not a test (surefire leaves it out unless named with -Dtest): with
 * the stand-in server up, starts the app as its launcher icon does, waits on the main screen,
 * prints the texts it shows and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		StandInServer server = ServerTestSupport.startServer();
		try {
			// Marks external storage as mounted before the loading screen runs, so code that
			// checks the storage state takes its mounted path.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
			waitFor(loading::isFinishing);
			Intent next = shadowOf(loading).getNextStartedActivity();
			Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
			// Three simulated seconds of main-looper time let delayed UI work run before the texts
			// are read and the screen is drawn.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			View screen = main.getWindow().getDecorView();
			System.out.println("== " + main.getClass().getSimpleName());
			print(screen);
			// The bitmap takes the decor view's laid-out size; the NATIVE graphics mode on the
			// class is what makes drawing into it produce real pixels.
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			File png = new File("target/start.png");
			FileOutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("== screenshot " + png.getAbsolutePath());
		} finally {
			server.stop();
		}
	}

	/**
	 * Walks the view tree depth first, printing the non-empty text of each visible TextView; a
	 * hidden view is skipped along with its whole subtree.
	 */
	private static void print(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
