/*
 * Tests the tools tab's map features under Robolectric with a local server kept up for the class.
 * It covers importing a world zip found by browsing external storage, paging the more-maps list,
 * downloading through DownloadService, resuming a download from its saved record, and opening a
 * downloaded map. A download goes from a row's button to a started-service intent, which
 * runStartedServices feeds to one service instance. The test then polls the map database until
 * each map is recorded. Downloaded files are compared byte for byte against the zips in
 * stubs/data/maps.
 */
package com.renvanex.gamebox.module.tools;

import static com.renvanex.gamebox.ServerTestSupport.installGame;
import static com.renvanex.gamebox.ServerTestSupport.waitFor;
import static com.renvanex.gamebox.ServerTestSupport.waitForToast;
import static com.renvanex.gamebox.module.tools.ToolsTestSupport.startTools;
import static com.renvanex.gamebox.module.tools.ToolsTestSupport.worlds;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renvanex.gamebox.R;
import com.renvanex.gamebox.ServerTestSupport;
import com.renvanex.gamebox.dao.DownloadDao;
import com.renvanex.gamebox.dao.MapDao;
import com.renvanex.gamebox.download.DownloadService;
import com.renvanex.gamebox.listview.PullToRefreshListView;
import com.renvanex.gamebox.vo.MapVO;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MapsTest {

	@ClassRule
	public static final ServerTestSupport.Running running = new ServerTestSupport.Running();
	/**
	 * Built on the first started-service intent and kept for the rest of the test, so later
	 * intents reach the same instance as further startCommand calls.
	 */
	private ServiceController<DownloadService> service;

	private static byte[] mapZip(String name) throws Exception {
		return Files.readAllBytes(new File("stubs/data/maps", name + ".zip").toPath());
	}

	/**
	 * Where a map's finished download is expected on external storage; the resume test also places
	 * the part file beside it.
	 */
	private static File downloaded(String name) {
		return new File(Environment.getExternalStorageDirectory(), "bf/gamebox/downloads/" + name + ".zip");
	}

	/** Runs the download service on each intent the app started it with, as the system would. */
	private void runStartedServices() {
		// Robolectric only records startService calls. This loop drains that record and delivers
		// each intent with flags 0 and start id 1.
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (service == null) {
				service = Robolectric.buildService(DownloadService.class, intent).create();
			}
			service.withIntent(intent).startCommand(0, 1);
		}
	}

	/**
	 * Taps the more-maps button and returns the inner list of the pull-to-refresh view once its
	 * adapter holds at least one row.
	 */
	private ListView morMapsList(final FragmentActivity activity) throws Exception {
		activity.findViewById(R.id.map_more_btn).performClick();
		final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.downmap_list_listview)).getRefreshableView();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	/** Until the download service has recorded the map as downloaded. */
	private static void waitForDownloaded(final ListView list, final int... positions) throws Exception {
		// A map counts as done once getMapInfo finds its id, and the wait ends only when every
		// given position does. Positions index the adapter, so the rows must stay in place while
		// the test waits.
		final MapDao dao = new MapDao(list.getContext());
		waitFor(() -> {
			for (int position : positions) {
				if (dao.getMapInfo(map(list, position).getId()) == null) {
					return false;
				}
			}
			return true;
		});
	}

	private static View row(ListView list, int position) {
		// The row view is made anew on each call with no recycled view, so it reflects the item's
		// state at that moment.
		return list.getAdapter().getView(position, null, list);
	}

	private static MapVO map(ListView list, int position) {
		return (MapVO) list.getAdapter().getItem(position);
	}

	// The database outlives each test, as it outlives the app's runs, so each test downloads maps of
	// its own.

	@Test
	public void importBrowsesStorageAndUnpacksOnlyWorldZips() throws Exception {
		// The Download folder gets three files: a world zip, a zip whose only entry is a text
		// file, and a non-zip. The browser must list only the two zips and refuse the text-only
		// one on import.
		File folder = new File(Environment.getExternalStorageDirectory(), "Download");
		folder.mkdirs();
		Files.write(new File(folder, "Castle.zip").toPath(), mapZip("Castle"));
		ZipOutputStream notMap = new ZipOutputStream(Files.newOutputStream(new File(folder, "notes.zip").toPath()));
		notMap.putNextEntry(new ZipEntry("readme.txt"));
		notMap.write("hello".getBytes());
		notMap.close();
		Files.write(new File(folder, "photo.jpg").toPath(), new byte[] { 1 });

		final FragmentActivity activity = startTools();
		activity.findViewById(R.id.map_inclde_btn).performClick();
		// Lets the storage listing posted to the main thread reach the list before any names are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) activity.findViewById(R.id.listview);
		assertTrue(names(list).contains("Download"));
		// The test opens the folder, goes back with back_btn and opens it again, which shows the
		// browser returns to the listing that holds Download.
		list.performItemClick(null, names(list).indexOf("Download"), 0);
		assertEquals(Arrays.asList("Castle.zip", "notes.zip"), names(list));
		((View) list.getParent()).findViewById(R.id.back_btn).performClick();
		assertTrue(names(list).contains("Download"));
		list.performItemClick(null, names(list).indexOf("Download"), 0);

		// The listing asserted above has Castle.zip at 0 and notes.zip at 1; importing notes.zip
		// must fail because it holds no world.
		row(list, 1).findViewById(R.id.input_btn).performClick();
		waitForToast("不是正确的地图文件");
		row(list, 0).findViewById(R.id.input_btn).performClick();
		waitForToast("成功导入地图");
		// A successful import unpacks into the game's worlds folder under the zip's name, and the
		// tools tab then shows that world as its current map.
		assertTrue(new File(worlds(), "Castle/level.dat").exists());
		waitFor(() -> "Castle".equals(((TextView) activity.findViewById(R.id.map_name_text)).getText().toString()));
	}

	private static java.util.List<String> names(ListView list) {
		java.util.List<String> names = new java.util.ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((TextView) row(list, i).findViewById(R.id.file_name)).getText().toString());
		}
		return names;
	}

	@Test
	public void moreMapsListsTwentyAPageAndPullingUpLoadsTheLastPage() throws Exception {
		FragmentActivity activity = startTools();
		final ListView list = morMapsList(activity);
		// The first page holds twenty maps. The first is Arena, and its listed size must equal the
		// byte length of Arena.zip.
		assertEquals(20, list.getAdapter().getCount());
		assertEquals("Arena", map(list, 0).getName());
		assertEquals(mapZip("Arena").length, map(list, 0).getSize());
		// Scrolling to the last row and dragging from y 300 up to y 100 is the pull-up gesture
		// that asks for the next page.
		list.setSelection(19);
		shadowOf(Looper.getMainLooper()).idle();
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, 100, 0));
		// The second page adds two maps, making 22. The adapter count also includes footer views,
		// hence the added footer count, which the next line pins to one, so Volcano sits at
		// position 21.
		waitFor(() -> list.getAdapter().getCount() == 22 + list.getFooterViewsCount());
		assertEquals(1, list.getFooterViewsCount());
		assertEquals("Volcano", map(list, 21).getName());
	}

	@Test
	public void downloadsWriteEachMapAndQueueTheThird() throws Exception {
		FragmentActivity activity = startTools();
		final ListView list = morMapsList(activity);
		// All three taps come before the service runs, so the three requests are pending together.
		for (int i = 0; i < 3; i++) {
			row(list, i).findViewById(R.id.map_down_button).performClick();
		}
		runStartedServices();
		// Right after the service starts and before any download finishes, the third row must
		// already hold status 5.
		assertEquals(5, map(list, 2).getStatus());
		waitForDownloaded(list, 0, 1, 2);
		for (String name : new String[] { "Arena", "Bridge", "Canyon" }) {
			assertArrayEquals(mapZip(name), Files.readAllBytes(downloaded(name).toPath()));
		}
		// A finished row built afresh hides its progress bar.
		View done = row(list, 0);
		assertEquals(View.GONE, done.findViewById(R.id.download_progress).getVisibility());
	}

	@Test
	public void aStoppedDownloadResumesFromItsRecord() throws Exception {
		FragmentActivity activity = startTools();
		final ListView list = morMapsList(activity);
		MapVO forest = map(list, 5);
		byte[] whole = mapZip("Forest");
		// The first half of Forest's bytes is overwritten with X. The service resumes at byte
		// half, so the finished file keeps the X bytes, which shows the first half was not fetched
		// again. Example: a 1000-byte zip gives half 500, so bytes 0 to 499 stay X and bytes 500
		// to 999 come from the server.
		int half = whole.length / 2;
		byte[] partial = whole.clone();
		Arrays.fill(partial, 0, half, (byte) 'X');
		File tmp = new File(downloaded("Forest").getParentFile(), "Forest.tmp");
		tmp.getParentFile().mkdirs();
		Files.write(tmp.toPath(), Arrays.copyOf(partial, whole.length));
		// as a download cut off earlier leaves it: a paused row, the part file and its record
		forest.setStatus(2);
		new MapDao(activity).insertMap(forest);
		forest.setStatus(0);
		// The download record is keyed by the map's link and holds the single entry 1 mapped to
		// half, from which the service picks up.
		new DownloadDao(activity).save(forest.getLink(), Collections.singletonMap(1, (long) half));

		row(list, 5).findViewById(R.id.map_down_button).performClick();
		runStartedServices();
		waitForDownloaded(list, 5);
		// The expected content is the part file's bytes, not the server's, because only the second
		// half is fetched.
		assertArrayEquals(partial, Files.readAllBytes(downloaded("Forest").toPath()));
	}

	@Test
	public void openingADownloadedMapUnpacksItAndLaunchesTheGame() throws Exception {
		FragmentActivity activity = startTools();
		final ListView list = morMapsList(activity);
		// The same button first downloads the map, then opens it once the map is recorded.
		row(list, 4).findViewById(R.id.map_down_button).performClick();
		runStartedServices();
		waitForDownloaded(list, 4);

		// Without the game installed, opening still unpacks the world into the worlds folder but
		// ends with the not-installed tip.
		row(list, 4).findViewById(R.id.map_down_button).performClick();
		waitForToast(activity.getString(R.string.hint_noinstall_tip));
		assertTrue(new File(worlds(), "Desert/level.dat").exists());

		// Once the game is registered through installGame, the same tap must start an activity in
		// the game's package.
		installGame(activity, 100);
		row(list, 4).findViewById(R.id.map_down_button).performClick();
		Intent launched = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.mojang.minecraftpe", launched.getComponent().getPackageName());
	}
}
