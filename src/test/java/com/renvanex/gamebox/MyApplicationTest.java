/*
 * Checks what the Robolectric application has done by the time a test runs: the SDK singleton
 * exists, one install-shortcut broadcast is sent, material names and icons fill in while the test
 * waits, and the database holds its tables.
 */
package com.renvanex.gamebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.renvanex.base.SdkCore;
import com.renvanex.gamebox.dao.Dao;
import com.renvanex.gamebox.dao.DBHelper;
import com.renvanex.gamebox.pocketinveditor.material.Material;
import com.renvanex.gamebox.pocketinveditor.material.MaterialKey;
import com.renvanex.gamebox.pocketinveditor.material.icon.MaterialIcon;
import com.renvanex.gamebox.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

	@Test
	public void bootLaunchesSdkAddsShortcutOnceAndLoadsMaterials() throws Exception {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		assertNotNull(SdkCore.getInstance());
		Utils.addShortcut(app);
		// Counts install-shortcut broadcasts among every broadcast the app has sent, including any
		// from startup, so exactly one must exist after this extra call.
		int shortcuts = 0;
		for (Intent intent : Shadows.shadowOf(app).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
				shortcuts++;
				assertEquals("游戏盒子", intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
			}
		}
		assertEquals(1, shortcuts);
		MaterialKey diamond = new MaterialKey((short) 264, (short) 0);
		// Polls up to 100 times at 50 ms, about five seconds, until both maps hold at least 11
		// entries, because they are still filling while the test runs.
		for (int i = 0; i < 100 && (MaterialIcon.icons.size() < 11 || Material.materials.size() < 11); i++) {
			Thread.sleep(50);
		}
		assertEquals("钻石", Material.materials.get(diamond).getName());
		assertEquals("红色羊毛", Material.materials.get(new MaterialKey((short) 35, (short) 14)).getName());
		assertNotNull(MaterialIcon.icons.get(diamond).bitmap);
	}

	@Test
	public void freshDatabaseHasTheSchemaTables() {
		new Dao(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = DBHelper.getHelper(null, null, null, 4).getReadableDatabase();
		// Lists the tables from sqlite_master in name order; containsAll allows further tables,
		// and the message shows the full list when the assert fails.
		Cursor cursor = db.rawQuery("select name from sqlite_master where type='table' order by name", null);
		List<String> tables = new ArrayList<String>();
		while (cursor.moveToNext()) {
			tables.add(cursor.getString(0));
		}
		cursor.close();
		assertTrue(tables.toString(), tables.containsAll(java.util.Arrays.asList("filedownlog", "log_cache", "map_info")));
	}
}
