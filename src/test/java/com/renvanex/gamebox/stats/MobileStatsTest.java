package com.renvanex.gamebox.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.renvanex.base.GameEvent;
import com.renvanex.gamebox.dao.LogCacheDao;
import com.renvanex.gamebox.stats.bean.LogItemInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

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
	public void eventsWaitInLogCacheWhileTheRecorderIsDownAndGoOutLater() throws Exception {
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

		final List<String> posts = new ArrayList<String>();
		HttpServer recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		recorder.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				InputStream in = exchange.getRequestBody();
				synchronized (posts) {
					posts.add(URLDecoder.decode(new String(in.readAllBytes(), "UTF-8"), "UTF-8"));
				}
				exchange.sendResponseHeaders(200, -1);
				exchange.close();
			}
		});
		recorder.start();
		try {
			MobileStats.onUserLogin(context, "1006");
			assertTrue(waitForRows(dao, 0).isEmpty());
			assertEquals(3, posts.size());
			assertTrue(posts.get(0).contains("地图相关"));
			assertTrue(posts.get(2).contains("user_login") && posts.get(2).endsWith("&e=0"));
		} finally {
			recorder.stop(0);
		}
	}
}
