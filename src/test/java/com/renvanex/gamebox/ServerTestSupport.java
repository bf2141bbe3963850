package com.renvanex.gamebox;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import android.widget.EditText;

import com.renvanex.gamebox.module.userinfo.RegisterActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Starts the stand-in server once per test class and runs the main looper, its clock moving with
 * real time, while a test waits for the network.
 */
public class ServerTestSupport {

	public static StandInServer startServer() throws Exception {
		// Data comes from stubs/data, relative to the working directory, so tests must run from
		// the project root.
		return new StandInServer(new File("stubs/data")).start();
	}

	/** The stand-in server, up for the whole of a test class that holds this as its @ClassRule. */
	public static class Running extends ExternalResource {
		public StandInServer server;

		@Override
		protected void before() throws Exception {
			server = startServer();
		}

		@Override
		protected void after() {
			server.stop();
		}
	}

	/** Registers the game as installed, with a launcher activity, at the given version. */
	public static void installGame(Context context, int versionCode) {
		String pkg = "com.mojang.minecraftpe";
		// versionName is "0." plus the code, so 100 gives "0.100", the text that version hints
		// show.
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = versionCode;
		info.versionName = "0." + versionCode;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		ShadowPackageManager pm = shadowOf(context.getPackageManager());
		pm.installPackage(info);
		ComponentName game = new ComponentName(pkg, pkg + ".MainActivity");
		pm.addActivityIfNotPresent(game);
		// Without a MAIN/LAUNCHER filter, the package has no launch intent and starting the game
		// finds nothing.
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(game, filter);
	}

	/** Registers a phone from the register screen, with the code read from the server's log; it is then logged in. */
	public static void register(StandInServer server, String phone, String pwd) throws Exception {
		RegisterActivity activity = Robolectric.setupActivity(RegisterActivity.class);
		((EditText) activity.findViewById(R.id.register_phone_edit)).setText(phone);
		((EditText) activity.findViewById(R.id.register_pwd_edit)).setText(pwd);
		activity.findViewById(R.id.register_sendcode_btn).performClick();
		// The code exists on the server only once the send has succeeded, so wait for that toast
		// before reading it.
		waitForToast(activity.getString(R.string.register_code_success_tip));
		((EditText) activity.findViewById(R.id.register_code_edit)).setText(server.lastSmsCode(phone));
		activity.findViewById(R.id.top_right_btn).performClick();
		waitFor(activity::isFinishing);
	}

	public static void waitForToast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Each round idles the main looper 20 ms, checks, then sleeps 20 ms so background threads can
	 * progress. After 1500 rounds (about 30 s on both clocks) the test fails. The first check
	 * comes after one idle.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}
}
