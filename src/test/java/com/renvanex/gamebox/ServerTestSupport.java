package com.renvanex.gamebox;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Starts the stand-in server once per test class and idles the main looper while a test waits
 * for the network.
 */
public class ServerTestSupport {

	public static StandInServer startServer() throws Exception {
		return new StandInServer(new File("stubs/data")).start();
	}

	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}
}
