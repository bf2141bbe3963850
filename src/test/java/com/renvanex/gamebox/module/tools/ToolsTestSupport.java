/*
 * Shared helpers for the tools tests: the game's worlds folder on external storage, unpacking map
 * zips from stubs/data/maps, reading a world's level.dat back, and starting the tools tab in a
 * bare FragmentActivity. startTools must run before a test touches the tab, because it clears the
 * static loaded level and sets up mounted storage with free space.
 */
package com.renvanex.gamebox.module.tools;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.renvanex.gamebox.pocketinveditor.Level;
import com.renvanex.gamebox.pocketinveditor.io.LevelDataConverter;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The tools tab in an activity, and worlds unpacked from the stand-in server's map zips into the
 * game's worlds folder.
 */
class ToolsTestSupport {

	static File worlds() {
		return new File(Environment.getExternalStorageDirectory(), "games/com.mojang/minecraftWorlds");
	}

	/** Unpacks stubs/data/maps/NAME.zip into DIR/NAME. */
	static File unzipMap(String name, File dir) throws Exception {
		// Only the top folder is created here; each entry is read whole into memory and written to
		// DIR/NAME under its entry name.
		File folder = new File(dir, name);
		folder.mkdirs();
		ZipFile zip = new ZipFile(new File("stubs/data/maps", name + ".zip"));
		for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
			InputStream in = zip.getInputStream(entry);
			FileOutputStream out = new FileOutputStream(new File(folder, entry.getName()));
			out.write(in.readAllBytes());
			out.close();
		}
		zip.close();
		return folder;
	}

	static Level levelOnDisk(String name) throws Exception {
		return LevelDataConverter.read(new File(new File(worlds(), name), "level.dat"));
	}

	/** Starts the tools tab as in a new process, where no world is loaded yet. */
	static FragmentActivity startTools() {
		// The level field is static and survives between tests in one JVM, so it is cleared so
		// that each test starts with no world loaded.
		MapToolsFrament.level = null;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers 100000 total, free and available blocks for the storage root, so code that
		// asks StatFs about it sees room rather than zero.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ToolsFrament()).commit();
		// Runs the add now so the fragment's views exist when this returns; idling the looper then
		// runs anything the fragment posted while it started.
		activity.getSupportFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}
}
