/*
 * Checks BaseSdk and GameEvent against the Robolectric application context. It covers the device
 * information and the device id callback, and a plugin load when no plugin is present. It also
 * checks that a logout right after a login leaves no event with id 54 in the log cache once a
 * later start event has been queued.
 */
package com.renvanex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.os.Looper;

import com.renvanex.gamebox.ServerTestSupport;
import com.renvanex.gamebox.dao.LogCacheDao;
import com.renvanex.gamebox.stats.MobileStats;
import com.renvanex.gamebox.stats.bean.LogItemInfo;
import com.renvanex.gamebox.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseSdkTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void informationComesFromTheDevice() {
		Information info = BaseSdk.getInformation(context);
		assertEquals(Build.MODEL, info.getDeviceType());
		assertEquals(Build.VERSION.RELEASE, info.getDeviceOsVer());
		assertEquals("1.0", info.getAppVersionName());
		assertEquals(Utils.getUUID(context).toString(), info.getDeviceId());
		// A one-slot array lets the anonymous callback hand its value out; the assert after the
		// call holds only if getDeviceId calls back before it returns.
		final String[] deviceId = new String[1];
		BaseSdk.getDeviceId(context, new ObtainDeviceidCallback() {
			@Override
			public void onReceived(String id) {
				deviceId[0] = id;
			}
		});
		assertEquals(info.getDeviceId(), deviceId[0]);
	}

	@Test
	public void loadPluginWithoutPluginReportsNoPlugin() {
		// Starts at -1 so that, unless onFailure runs before loadPlugin returns, the assert
		// compares against -1 and not a leftover value.
		final int[] code = { -1 };
		BaseSdk.loadPlugin(context, "missing", new OnLoadPluginListener() {
			@Override
			public void onSuccess(Class<?> mClass, int version) {
			}

			@Override
			public void onFailure(int errorCode, String message) {
				code[0] = errorCode;
			}
		});
		assertEquals(OnLoadPluginListener.ERROR_CODE_NO_PLUGIN, code[0]);
	}

	@Test
	public void aLogoutDropsTheSessionsPendingOvertimeEvent() throws Exception {
		GameEvent.LoginInfo login = new GameEvent.LoginInfo();
		login.type = GameEvent.LoginInfo.LOGIN_TYPE_SUCCESS;
		GameEvent.onLogin(context, login);
		GameEvent.onLoginOut(context, login);
		// Runs every task posted to the main looper within a simulated day, so a delayed event
		// queued by the login would have fired by now unless the logout removed it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(1));
		MobileStats.onStart(context, false);
		// with no recorder up, the events stay in log_cache in the order they were made
		final LogCacheDao dao = new LogCacheDao(context);
		// The start action is queued after the login and logout, so seeing it as the newest row
		// means the earlier rows have had their chance to be written.
		ServerTestSupport.waitFor(() -> {
			List<LogItemInfo> rows = dao.queryAll();
			return !rows.isEmpty() && "start".equals(rows.get(rows.size() - 1).getAction());
		});
		for (LogItemInfo row : dao.queryAll()) {
			assertFalse(row.getData().contains("\"eventId\":\"54\""));
		}
	}
}
