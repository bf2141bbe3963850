package com.renvanex.gamebox.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.renvanex.base.GameEvent;
import com.renvanex.gamebox.ServerTestSupport;
import com.renvanex.gamebox.dao.LogCacheDao;
import com.renvanex.gamebox.stats.bean.LogItemInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MobileStatsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private List<LogItemInfo> waitForRows(LogCacheDao dao, int count) throws InterruptedException {
		for (int i = 0; i < 200 && dao.queryAll().size() != count; i++) {
			Thread.sleep(50);
		}
		return dao.queryAll();
	}

	@Test
	public void eventsWaitInLogCacheWhileTheRecorderIsDownOrFailingAndGoOutLater() throws Exception {
		LogCacheDao dao = new LogCacheDao(context);
		MobileStats.onPageStart(context, "地图相关", "");
		GameEvent.LoginInfo login = new GameEvent.LoginInfo();
		login.type = GameEvent.LoginInfo.LOGIN_TYPE_START;
		login.userId = 1006;
		GameEvent.onLogin(context, login);
		List<LogItemInfo> rows = waitForRows(dao, 2);
		assertEquals(2, rows.size());
		assertEquals("page_start", rows.get(0).getAction());
		assertTrue(rows.get(0).getData().contains("地图相关"));
		assertEquals("sdk_event", rows.get(1).getAction());
		assertTrue(rows.get(1).getData().contains("\"eventId\":\"4\""));

		// a recorder that answers with a server error has not taken them either
		HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		failing.createContext("/", exchange -> {
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		failing.start();
		try {
			MobileStats.onUserReg(context, "1006");
			assertEquals(3, waitForRows(dao, 3).size());
		} finally {
			failing.stop(0);
		}

		StandInServer recorder = ServerTestSupport.startServer();
		try {
			MobileStats.onUserLogin(context, "1006");
			assertTrue(waitForRows(dao, 0).isEmpty());
			MobileStats.onStart(context, false);
			ServerTestSupport.waitFor(() -> recorder.statistics().size() >= 5);
			Thread.sleep(500);
			List<JSONObject> posts = recorder.statistics();
			assertEquals(5, posts.size());
			assertTrue(posts.get(0).toString().contains("地图相关"));
			assertEquals("sdk_event", posts.get(1).getString("action"));
			assertEquals("user_reg", posts.get(2).getString("action"));
			assertEquals("user_login", posts.get(3).getString("action"));
			assertEquals("start", posts.get(4).getString("action"));
			assertTrue(dao.queryAll().isEmpty());
		} finally {
			recorder.stop();
		}
	}
}
