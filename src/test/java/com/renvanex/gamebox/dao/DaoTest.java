/*
 * Exercises three data access classes against the Robolectric database: map download rows keyed by
 * map id, the queued log cache, and per-link maps of download progress.
 */
package com.renvanex.gamebox.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.renvanex.gamebox.stats.bean.LogItemInfo;
import com.renvanex.gamebox.vo.MapVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void mapDaoKeepsDownloadStateByMapId() {
		MapDao dao = new MapDao(context);
		MapVO map = new MapVO();
		map.setId(7);
		map.setName("空岛");
		map.setLink("http://app.example/maps/7.zip");
		map.setSize(1234L);
		map.setStatus(5);
		dao.insertMap(map);
		// With status 5 the map counts as downloaded and is in the downloading list, yet
		// getMapInfo gives null; after the update to status 3 it becomes readable and leaves that
		// list.
		assertTrue(dao.hasDownloaded(map));
		assertEquals(1, dao.getDownloadingList().size());
		assertNull(dao.getMapInfo(7));

		map.setStatus(3);
		map.setDownload_size(1234L);
		dao.updateMap(map);
		MapVO done = dao.getMapInfo(7);
		assertEquals("空岛", done.getName());
		assertEquals(1234L, done.getDownload_size());
		assertEquals(0, dao.getDownloadingList().size());

		dao.deleteMap(7);
		assertFalse(dao.hasDownloaded(map));
	}

	@Test
	public void logCacheDaoQueuesAndDeletesRows() {
		LogCacheDao dao = new LogCacheDao(context);
		dao.insert("page_start", "{\"a\":1}", 0, "");
		dao.insert("user_login", "{\"b\":2}", 0, "");
		List<LogItemInfo> rows = dao.queryAll();
		assertEquals(2, rows.size());
		assertEquals("page_start", rows.get(0).getAction());
		assertEquals("{\"a\":1}", rows.get(0).getData());
		// Deletes by the id the cache assigned, so the former second row becomes the first; rows
		// come back in the order they were inserted.
		dao.deleteById(rows.get(0).getId());
		assertEquals("user_login", dao.queryAll().get(0).getAction());
		dao.deleteAll();
		assertTrue(dao.queryAll().isEmpty());
	}

	@Test
	public void downloadDaoUpdatesOnlyExistingRecords() {
		DownloadDao dao = new DownloadDao(context);
		String link = "http://app.example/maps/7.zip";
		Map<Integer, Long> parts = new HashMap<Integer, Long>();
		parts.put(1, 100L);
		parts.put(2, 0L);
		dao.save(link, parts);
		// Changing one part's value and calling update must overwrite the saved rows, so getData
		// returns a map equal to this one.
		parts.put(2, 50L);
		dao.update(link, parts);
		assertEquals(parts, dao.getData(link));

		dao.delete(link);
		// After delete, update finds no record for the link and must not create one, so getData
		// comes back empty.
		dao.update(link, parts);
		assertTrue(dao.getData(link).isEmpty());
	}
}
