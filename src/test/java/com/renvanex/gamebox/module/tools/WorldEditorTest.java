package com.renvanex.gamebox.module.tools;

import static com.renvanex.gamebox.ServerTestSupport.waitFor;
import static com.renvanex.gamebox.module.tools.ToolsTestSupport.levelOnDisk;
import static com.renvanex.gamebox.module.tools.ToolsTestSupport.startTools;
import static com.renvanex.gamebox.module.tools.ToolsTestSupport.unzipMap;
import static com.renvanex.gamebox.module.tools.ToolsTestSupport.worlds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.flowpowered.nbt.CompoundMap;
import com.flowpowered.nbt.CompoundTag;
import com.renvanex.gamebox.R;
import com.renvanex.gamebox.pocketinveditor.Level;
import com.renvanex.gamebox.pocketinveditor.entity.PlayerAbilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WorldEditorTest {

	private static TextView text(FragmentActivity activity, int id) {
		return (TextView) activity.findViewById(id);
	}

	private FragmentActivity toolsWithWorlds(String... names) throws Exception {
		for (String name : names) {
			unzipMap(name, worlds());
		}
		final FragmentActivity activity = startTools();
		waitFor(() -> MapToolsFrament.level != null && text(activity, R.id.map_sizeandtime_textview).length() > 0);
		return activity;
	}

	@Test
	public void worldsListNewestFirstWithSizeAndTimeAndThePickerSwitches() throws Exception {
		final FragmentActivity activity = toolsWithWorlds("Skyblock", "Castle", "Parkour");
		assertEquals("Parkour", text(activity, R.id.map_name_text).getText().toString());
		assertTrue(text(activity, R.id.map_sizeandtime_textview).getText().toString().contains("2015-07-10"));
		activity.findViewById(R.id.map_select_layout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.map_list);
		ListAdapter rows = list.getAdapter();
		assertEquals(3, rows.getCount());
		assertEquals("Castle", ((TextView) rows.getView(1, null, list).findViewById(R.id.map_name_text)).getText().toString());
		assertEquals("Skyblock", ((TextView) rows.getView(2, null, list).findViewById(R.id.map_name_text)).getText().toString());
		list.performItemClick(null, 2, 2);
		// a tap before Skyblock has loaded writes nothing, least of all Parkour's level, into it
		activity.findViewById(R.id.tools_tip_mode_create_btton).performClick();
		waitFor(() -> MapToolsFrament.level != null && "Skyblock".equals(MapToolsFrament.level.getLevelName()));
		assertEquals("Skyblock", text(activity, R.id.map_name_text).getText().toString());
		Thread.sleep(200);
		assertEquals("Skyblock", levelOnDisk("Skyblock").getLevelName());
	}

	@Test
	public void aWorldsFolderThatCannotBeListedShowsNone() throws Exception {
		worlds().getParentFile().mkdirs();
		worlds().createNewFile();
		final FragmentActivity activity = startTools();
		waitFor(() -> "无".equals(text(activity, R.id.map_name_text).getText().toString()));
	}

	@Test
	public void modeAndDayNightButtonsRewriteLevelDat() throws Exception {
		FragmentActivity activity = toolsWithWorlds("Castle");
		activity.findViewById(R.id.tools_tip_mode_create_btton).performClick();
		waitFor(() -> levelOnDisk("Castle").getGameType() == 1);
		PlayerAbilities abilities = levelOnDisk("Castle").getPlayer().getAbilities();
		assertTrue(abilities.mayFly && abilities.instabuild && abilities.invulnerable);
		activity.findViewById(R.id.tools_tip_mode_survival_btton).performClick();
		waitFor(() -> levelOnDisk("Castle").getGameType() == 0);
		abilities = levelOnDisk("Castle").getPlayer().getAbilities();
		assertFalse(abilities.mayFly || abilities.instabuild || abilities.invulnerable);

		activity.findViewById(R.id.tools_tip_daynight_night_button).performClick();
		waitFor(() -> levelOnDisk("Castle").getTime() == MapToolsFrament.DAY_LENGTH / 2);
		activity.findViewById(R.id.tools_tip_daynight_day_button).performClick();
		waitFor(() -> levelOnDisk("Castle").getTime() == 0);
	}

	@Test
	public void attributePageEditsHealthFlyInvulnerableAndThirdPerson() throws Exception {
		File options = new File(Environment.getExternalStorageDirectory(), "games/com.mojang/minecraftpe/options.txt");
		options.getParentFile().mkdirs();
		Files.write(options.toPath(), "mp_username:Steve\r\ngame_thirdperson:0\r\ngfx_fancygraphics:1\r\n".getBytes());
		FragmentActivity activity = toolsWithWorlds("Castle");
		activity.findViewById(R.id.attribute_radio_btn).performClick();
		SeekBar life = (SeekBar) activity.findViewById(R.id.tools_tip_life_seekbar);
		assertEquals(20, life.getProgress());
		life.setProgress(35);
		shadowOf(life).getOnSeekBarChangeListener().onStopTrackingTouch(life);
		waitFor(() -> levelOnDisk("Castle").getPlayer().getHealth() == 35);
		assertEquals("35", text(activity, R.id.tools_tip_life_num_text).getText().toString());

		activity.findViewById(R.id.tools_tip_attribute_air_text).performClick();
		waitFor(() -> levelOnDisk("Castle").getPlayer().getAbilities().mayFly);
		activity.findViewById(R.id.tools_tip_attribute_invincibility_text).performClick();
		waitFor(() -> levelOnDisk("Castle").getPlayer().getAbilities().invulnerable);

		CheckBox third = (CheckBox) activity.findViewById(R.id.tools_tip_attribute_thirdpersion_text);
		assertFalse(third.isChecked());
		third.performClick();
		String written = new String(Files.readAllBytes(options.toPath()));
		assertTrue(written.contains("game_thirdperson:1\r\n"));
		assertTrue(written.contains("mp_username:Steve\r\n") && written.contains("gfx_fancygraphics:1\r\n"));
		assertFalse(written.contains("null"));

		// a level without a player keeps its health bar to itself
		MapToolsFrament.level = new Level(MapToolsFrament.level.getStorageVersion(), new CompoundTag("", new CompoundMap()));
		shadowOf(life).getOnSeekBarChangeListener().onStopTrackingTouch(life);
		assertEquals("35", text(activity, R.id.tools_tip_life_num_text).getText().toString());
	}

	@Test
	public void inventoryPageListsNamedSlotsAndChangesCounts() throws Exception {
		FragmentActivity activity = toolsWithWorlds("Castle");
		activity.findViewById(R.id.attribute_radio_btn).performClick();
		activity.findViewById(R.id.tools_inventory_layout).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		GridView grid = (GridView) activity.findViewById(R.id.tools_inventory_gridview);
		ListAdapter slots = grid.getAdapter();
		assertEquals(3, slots.getCount());
		android.view.View wool = slots.getView(1, null, grid);
		assertEquals("红色羊毛", ((TextView) wool.findViewById(R.id.inventory_name_textview)).getText().toString());
		assertEquals("200", ((TextView) wool.findViewById(R.id.inventory_num_textview)).getText().toString());
		assertEquals("钻石", ((TextView) slots.getView(2, null, grid).findViewById(R.id.inventory_name_textview)).getText().toString());
		wool.findViewById(R.id.inventory_add_btn).performClick();
		waitFor(() -> levelOnDisk("Castle").getPlayer().getInventory().get(1).getContents().getAmount() == 201);
		android.view.View stone = slots.getView(0, null, grid);
		stone.findViewById(R.id.inventory_minus_btn).performClick();
		waitFor(() -> levelOnDisk("Castle").getPlayer().getInventory().get(0).getContents().getAmount() == 63);
	}

	@Test
	public void withoutWorldsThePickerShowsNoneAndNothingIsWritten() throws Exception {
		unzipMap("Castle", new File(Environment.getExternalStorageDirectory(), "elsewhere"));
		final FragmentActivity activity = startTools();
		waitFor(() -> "无".equals(text(activity, R.id.map_name_text).getText().toString()));
		assertNull(MapToolsFrament.level);
		activity.findViewById(R.id.tools_tip_mode_create_btton).performClick();
		activity.findViewById(R.id.tools_tip_daynight_night_button).performClick();
		Thread.sleep(200);
		assertFalse(worlds().exists());
	}
}
