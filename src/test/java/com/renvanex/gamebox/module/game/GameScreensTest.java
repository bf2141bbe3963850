/*
 * Checks the single-game page and the game hint view inside a bare FragmentActivity, with the game
 * package registered in Robolectric's package manager by ServerTestSupport.installGame, so no
 * server is involved.
 */
package com.renvanex.gamebox.module.game;

import static com.renvanex.gamebox.ServerTestSupport.installGame;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.renvanex.gamebox.R;
import com.renvanex.gamebox.util.JSONUtil;
import com.renvanex.gamebox.view.GameHintView;
import com.renvanex.gamebox.vo.GameVO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameScreensTest {

	@Test
	public void singleGamePageLaunchesTheInstalledGame() {
		FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
		installGame(activity, 100);
		// Adds the fragment to the activity's content view and runs the transaction at once, so
		// its views exist for findViewById.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SingleGameFrament()).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		activity.findViewById(R.id.game_start_game).performClick();
		assertEquals("com.mojang.minecraftpe", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void hintOffersInstallThenUpdateAndOpensTheDownload() throws Exception {
		FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
		// Builds the hint view with the hasButton attribute true, as a layout would set it; the
		// button starts GONE before any game info is set.
		GameHintView hint = new GameHintView(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.hasButton, "true").build());
		TextView text = (TextView) hint.findViewById(R.id.game_hint_textview);
		View button = hint.findViewById(R.id.game_hint_btn);
		assertEquals(View.GONE, button.getVisibility());
		// The game info gives a download link and version 200 named 0.200; installGame with n
		// names its version 0.n, so version 100 shows as 0.100.
		GameVO game = JSONUtil.parseJSONObject(new JSONObject(
				"{\"down_url\":\"http://app.example/game.apk\",\"version_code\":200,\"version_name\":\"0.200\"}"), GameVO.class);
		hint.setGameInfo(game);
		assertEquals(activity.getString(R.string.hint_noinstall_tip), text.getText().toString());
		assertEquals(View.VISIBLE, button.getVisibility());
		assertEquals(R.drawable.btn_download_bg, shadowOf(button.getBackground()).getCreatedFromResId());

		// Installed at 100 against 200, the hint offers an update whose button opens the download
		// URL in a view intent; at 200 the versions match and the button hides again.
		installGame(activity, 100);
		hint.setGameInfo(game);
		assertEquals(activity.getString(R.string.hint_versioncode_tip, "0.100", "0.200"), text.getText().toString());
		assertEquals(View.VISIBLE, button.getVisibility());
		assertEquals(R.drawable.btn_update_bg, shadowOf(button.getBackground()).getCreatedFromResId());
		button.performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://app.example/game.apk", opened.getDataString());

		installGame(activity, 200);
		hint.setGameInfo(game);
		assertEquals(View.GONE, button.getVisibility());
	}
}
