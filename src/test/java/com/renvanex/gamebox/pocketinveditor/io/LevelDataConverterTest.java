package com.renvanex.gamebox.pocketinveditor.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.flowpowered.nbt.LongTag;
import com.flowpowered.nbt.ShortTag;
import com.renvanex.gamebox.pocketinveditor.Level;
import com.renvanex.gamebox.pocketinveditor.ItemStack;
import com.renvanex.gamebox.util.WorldListDateComparator;
import com.renvanex.gamebox.vo.WorldListItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipInputStream;

public class LevelDataConverterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File world(String name) throws Exception {
		File folder = tmp.newFolder(name);
		ZipInputStream zip = new ZipInputStream(new FileInputStream("stubs/data/maps/" + name + ".zip"));
		while (zip.getNextEntry() != null) {
			// the first entry is level.dat
			Files.write(new File(folder, "level.dat").toPath(), zip.readAllBytes());
			break;
		}
		zip.close();
		return folder;
	}

	@Test
	public void writeKeepsUntouchedTagsTypesAndUnsignedCounts() throws Exception {
		File levelDat = new File(world("Castle"), "level.dat");
		byte[] original = Files.readAllBytes(levelDat.toPath());
		Level level = LevelDataConverter.read(levelDat);
		LevelDataConverter.write(level, levelDat);
		assertArrayEquals(original, Files.readAllBytes(levelDat.toPath()));

		ItemStack wool = level.getPlayer().getInventory().get(1).getContents();
		assertEquals(200, wool.getAmount());
		wool.setAmount(255);
		level.setTime(42);
		LevelDataConverter.write(level, levelDat);
		Level again = LevelDataConverter.read(levelDat);
		assertEquals(255, again.getPlayer().getInventory().get(1).getContents().getAmount());
		assertTrue(again.getRoot().getValue().get("Time") instanceof LongTag);
		assertTrue(again.getRoot().getValue().get("Player") != null);
		assertTrue(((com.flowpowered.nbt.CompoundTag) again.getRoot().getValue().get("Player")).getValue().get("Air") instanceof ShortTag);
		assertEquals(12345L, Level.getNumber(again.getRoot().getValue(), "RandomSeed"));
		assertEquals(3, again.getStorageVersion());
		assertEquals(original.length, Files.size(levelDat.toPath()));
	}

	@Test
	public void comparatorPutsTheLastPlayedWorldFirstAndUnreadableOnesByFolderDate() throws Exception {
		File broken = tmp.newFolder("Broken");
		Files.write(new File(broken, "level.dat").toPath(), new byte[] { 1, 2 });
		broken.setLastModified(0);
		List<WorldListItem> items = new ArrayList<WorldListItem>(Arrays.asList(new WorldListItem(world("Skyblock")),
				new WorldListItem(broken), new WorldListItem(world("Parkour")), new WorldListItem(world("Castle"))));
		Collections.sort(items, new WorldListDateComparator());
		assertEquals(Arrays.asList("Parkour", "Castle", "Skyblock", "加载地图失败"), Arrays.asList(items.get(0).toString(),
				items.get(1).toString(), items.get(2).toString(), items.get(3).toString()));
	}
}
