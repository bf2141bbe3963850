/*
 * Drives the app from LoadingActivity through MainActivity against the class-wide server. launch
 * builds the main screen from the intent the loading screen starts, click and shown act on its
 * views, register and registeredAndLoggedOut make accounts through the real register screen, and
 * recorded scans the statistics events the server has received. Static fields and server data
 * outlast a single test, so @Before and @After reset storage, the loaded level and the main
 * screen. Tests cover tabs, login and logout, the saved account, server selection, the game hint,
 * the forum, settings and updates, notifications, the back key and the device id file.
 */
package com.renvanex.gamebox.module.main;

import static com.renvanex.gamebox.ServerTestSupport.installGame;
import static com.renvanex.gamebox.ServerTestSupport.register;
import static com.renvanex.gamebox.ServerTestSupport.waitFor;
import static com.renvanex.gamebox.ServerTestSupport.waitForToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvanex.gamebox.MyApplication;
import com.renvanex.gamebox.R;
import com.renvanex.gamebox.ServerTestSupport;
import com.renvanex.gamebox.module.LoadingActivity;
import com.renvanex.gamebox.module.discuz.DiscuzListActivity;
import com.renvanex.gamebox.module.gold.HangHoldActivity;
import com.renvanex.gamebox.module.settting.SettingActivity;
import com.renvanex.gamebox.module.tools.MapToolsFrament;
import com.renvanex.gamebox.module.tools.ToolsFrament;
import com.renvanex.gamebox.module.userinfo.AccountInfoActivity;
import com.renvanex.gamebox.service.MainServer;
import com.renvanex.gamebox.service.MinecraftService;
import com.renvanex.gamebox.util.CommParams;
import com.renvanex.gamebox.util.FileUtils;
import com.renvanex.gamebox.util.PreferenceUtil;
import com.renvanex.gamebox.util.Utils;
import com.renvanex.gamebox.view.RegisterMCNickNameDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The app from its launcher: the main screen, its tabs, login, servers, forum, settings, messages. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@ClassRule
	public static final ServerTestSupport.Running running = new ServerTestSupport.Running();
	private ActivityController<MainActivity> main;

	/** The device's storage as the app finds it, with no world loaded yet. */
	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// level is static and so outlives a test; clearing it keeps a world loaded by one test out
		// of the next.
		MapToolsFrament.level = null;
	}

	/** Closes the main screen as the system would, so its fragments let go of their receivers. */
	@After
	public void closeMain() {
		if (main != null) {
			main.pause().stop().destroy();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	/** Runs the launcher screen until it hands on. */
	private static ActivityController<LoadingActivity> load() throws Exception {
		ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class).setup();
		// waitFor idles the main looper, so the loading screen's delayed hand-off and any network
		// replies run until it finishes.
		waitFor(loading.get()::isFinishing);
		return loading;
	}

	/** Launches the app as its icon does and opens the main screen the launcher hands on to. */
	private MainActivity launch() throws Exception {
		Intent next = shadowOf(load().get()).getNextStartedActivity();
		// Checks that the loading screen went straight to the main screen; building from that
		// intent keeps any extras it set.
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		main = Robolectric.buildActivity(MainActivity.class, next).setup();
		return main.get();
	}

	private static int tab(MainActivity activity) {
		return ((FragmentTabHost) activity.findViewById(R.id.fragmentTabhost)).getCurrentTab();
	}

	/**
	 * Idling after the click lets posted work, such as a fragment tab switch, finish before the
	 * caller asserts.
	 */
	private static void click(MainActivity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean shown(MainActivity activity, int id) {
		View view = activity.findViewById(id);
		// isShown is false when the view or any ancestor is hidden, so a view in an inactive tab
		// counts as not shown; a missing id also gives false.
		return view != null && view.isShown();
	}

	private static void back(MainActivity activity) {
		// Calls onKeyDown directly and not through the window, so the test exercises the
		// activity's own handling of the key.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** A registered account, logged out again, as a new install that knows the server has it. */
	private static void registeredAndLoggedOut(String phone, String pwd) throws Exception {
		register(running.server, phone, pwd);
		// Clearing the in-memory user and the saved user_name and user_pwd preferences keeps the
		// server account but leaves nothing that would log it in at start.
		app().setUserVO(null);
		PreferenceUtil.getInstance(app()).setPrefrence("user_name", null);
		PreferenceUtil.getInstance(app()).setPrefrence("user_pwd", null);
	}

	private static boolean recorded(String action) {
		// Looks for an event whose action field matches; an event with no action field cannot
		// match, since optString then returns its default instead of throwing.
		for (JSONObject event : running.server.statistics()) {
			if (action.equals(event.optString("action"))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void launcherShowsTheGameTabAndEachButtonItsTabBackAndForth() throws Exception {
		MainActivity activity = launch();
		assertEquals(0, tab(activity));
		assertTrue(shown(activity, R.id.login_login_btn));
		// Three rounds check that each tab button keeps working after the others were used, and
		// that the game and personal tabs both show the login button while nobody is logged in.
		for (int round = 0; round < 3; round++) {
			click(activity, R.id.main_tools_btn);
			assertEquals(1, tab(activity));
			assertTrue(shown(activity, R.id.map_select_layout));
			click(activity, R.id.main_discuz_btn);
			assertEquals(2, tab(activity));
			// The forum list fills once its data arrives from the server, so this waits instead of
			// asserting at once.
			waitFor(() -> shown(activity, R.id.discuz_listview));
			click(activity, R.id.main_persional_btn);
			assertEquals(3, tab(activity));
			assertTrue(shown(activity, R.id.login_login_btn));
			click(activity, R.id.main_game_btn);
			assertEquals(0, tab(activity));
			assertTrue(shown(activity, R.id.login_login_btn));
		}
		waitFor(() -> recorded("first_start") && recorded("page_start"));
	}

	@Test
	public void loginOnTheGameTabShowsServersAndPersonalPageAndLogoutReturns() throws Exception {
		registeredAndLoggedOut("13900000001", "abc123");
		MainActivity activity = launch();
		((EditText) activity.findViewById(R.id.login_username_edit)).setText("13900000001");
		((EditText) activity.findViewById(R.id.login_pwd_edit)).setText("wrong1");
		// A wrong password must keep the login form and show the password-error toast before the
		// right one is tried.
		click(activity, R.id.login_login_btn);
		waitForToast(activity.getString(R.string.login_pwd_error_str));

		((EditText) activity.findViewById(R.id.login_pwd_edit)).setText("abc123");
		click(activity, R.id.login_login_btn);
		// After login the game tab swaps the form for the server list, and this server's list has
		// two entries.
		waitFor(() -> shown(activity, R.id.servic_listview)
				&& ((ListView) activity.findViewById(R.id.servic_listview)).getAdapter().getCount() == 2);
		assertFalse(shown(activity, R.id.login_login_btn));
		waitFor(() -> recorded("user_login"));

		click(activity, R.id.main_persional_btn);
		String nick = app().getUserVO().getUser_nick();
		assertEquals(nick, ((TextView) activity.findViewById(R.id.info_username_view)).getText().toString());
		// The avatar is checked by the drawable resource it was created from, which
		// Utils.getResource picks from the user's avatar index.
		assertEquals(Utils.getResource(activity, app().getUserVO().getAvatar_index()),
				shadowOf(((ImageView) activity.findViewById(R.id.info_icon_view)).getDrawable()).getCreatedFromResId());

		// Logging out from the personal tab must bring the login form back both there and on the
		// game tab.
		click(activity, R.id.center_loginout_layout);
		assertTrue(shown(activity, R.id.login_login_btn));
		click(activity, R.id.main_game_btn);
		assertTrue(shown(activity, R.id.login_login_btn));
	}

	@Test
	public void theSavedAccountIsLoggedInOnTheNextStart() throws Exception {
		register(running.server, "13900000002", "abc123");
		app().setUserVO(null);
		MainActivity activity = launch();
		// register leaves the account saved in preferences; with the in-memory user cleared,
		// start-up must log in from the saved account, so the user is set again by the time setup
		// returns.
		assertEquals("13900000002", PreferenceUtil.getInstance(app()).getString("user_name", null));
		assertTrue(app().getUserVO() != null);
		waitFor(() -> shown(activity, R.id.servic_listview));
	}

	@Test
	public void selectingAServerStoresItOnceAndTheNicknameGoesToIt() throws Exception {
		register(running.server, "13900000003", "abc123");
		installGame(app(), 871000);
		MainActivity activity = launch();
		waitFor(() -> shown(activity, R.id.servic_listview)
				&& ((ListView) activity.findViewById(R.id.servic_listview)).getAdapter().getCount() == 2);
		ListView list = (ListView) activity.findViewById(R.id.servic_listview);
		// Clicking the same server twice must write it to the game's external_servers.txt once;
		// the line ends with the server's name, host and port.
		shadowOf(list).performItemClick(0);
		shadowOf(list).performItemClick(0);
		File servers = new File(Environment.getExternalStorageDirectory(), "games/com.mojang/minecraftpe/external_servers.txt");
		List<String> lines = Files.readAllLines(servers.toPath());
		assertEquals(1, lines.size());
		assertTrue(lines.get(0).endsWith(":空岛生存服:127.0.0.1:19132"));

		waitFor(() -> ShadowDialog.getLatestDialog() instanceof RegisterMCNickNameDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText nickname = (EditText) dialog.findViewById(R.id.chang_nickname_edit);
		nickname.setText("Steve 3");
		dialog.findViewById(R.id.button_save).performClick();
		// A nickname with a space is refused with the length-error toast; the second try without
		// the space is accepted.
		assertEquals(activity.getString(R.string.mc_nicknamelengtherror_tip), ShadowToast.getTextOfLatestToast());
		nickname.setText("Steve3");
		dialog.findViewById(R.id.button_save).performClick();
		Intent start;
		// Skips recorded service starts until the MinecraftService one; the loop has no body
		// because its condition takes each intent. If there is none, start is null and the next
		// line throws.
		while ((start = shadowOf(app()).getNextStartedService()) != null
				&& !start.getComponent().getClassName().equals(MinecraftService.class.getName())) {
		}
		// The port extra is 29132, which differs from the listed server's 19132; the service is
		// then run by hand, and the success toast comes from it.
		assertEquals(29132, start.getIntExtra("port", 0));
		Robolectric.buildService(MinecraftService.class, start).create().startCommand(0, 1);
		waitForToast(activity.getString(R.string.mc_nickname_settingsuccess_tip));
		assertFalse(dialog.isShowing());

		activity.findViewById(R.id.game_start_game).performClick();
		assertEquals("com.mojang.minecraftpe", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void gameHintFollowsTheServersVersionAndTheGameBeingInstalled() throws Exception {
		MainActivity activity = launch();
		TextView hint = (TextView) activity.findViewById(R.id.game_hint_textview);
		// With the game absent the hint asks for an install; once the package is registered and
		// the package-added broadcast is sent, it compares installed 0.100 with the server's
		// 0.87.1.
		waitFor(() -> activity.getString(R.string.hint_noinstall_tip).equals(hint.getText().toString()));
		installGame(app(), 100);
		activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.mojang.minecraftpe")));
		waitFor(() -> activity.getString(R.string.hint_versioncode_tip, "0.100", "0.87.1").equals(hint.getText().toString()));
	}

	@Test
	public void forumTabListsSectionsAndOpensOne() throws Exception {
		MainActivity activity = launch();
		click(activity, R.id.main_discuz_btn);
		waitFor(() -> shown(activity, R.id.discuz_listview));
		ListView sections = (ListView) activity.findViewById(R.id.discuz_listview);
		assertEquals(2, sections.getAdapter().getCount());
		shadowOf(sections).performItemClick(1);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(DiscuzListActivity.class.getName(), opened.getComponent().getClassName());
		waitFor(() -> recorded("page_start"));
	}

	@Test
	public void personalTabOpensAccountSettingsAndHangGold() throws Exception {
		register(running.server, "13900000004", "abc123");
		MainActivity activity = launch();
		click(activity, R.id.main_persional_btn);
		click(activity, R.id.center_username_layout);
		// Each click records one started activity and getNextStartedActivity takes the oldest, so
		// each assert checks the click just before it.
		assertEquals(AccountInfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		click(activity, R.id.top_right_btn);
		assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		click(activity, R.id.center_hanggold_layout);
		assertEquals(HangHoldActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void updateCheckOffersTheNewerReleaseAndInstallsItOrSaysThereIsNone() throws Exception {
		SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
		settings.findViewById(R.id.setting_checkupdate_btn).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The update dialog names release v1.1; the download must end in an install intent whose
		// file has the same bytes as the release file on disk.
		assertTrue(((TextView) dialog.findViewById(R.id.update_content_textView)).getText().toString().contains("v1.1"));
		dialog.findViewById(R.id.button_download).performClick();
		waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
		Intent install = shadowOf(settings).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/release/gamebox-1.1.apk").toPath()),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));

		// Raising the installed versionName to 1.1 makes the same check find nothing newer, which
		// it reports with a toast.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "1.1";
		SettingActivity current = Robolectric.setupActivity(SettingActivity.class);
		current.findViewById(R.id.setting_checkupdate_btn).performClick();
		waitForToast("亲，暂无新版本哦。");
	}

	@Test
	public void aServerMessageBecomesANotificationThatOpensItsTab() throws Exception {
		MainActivity activity = launch();
		Robolectric.buildService(MainServer.class).create();
		NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Two notifications are expected once MainServer is created; each one's tap intent is then
		// delivered to the running main screen as a new intent.
		waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 2);
		for (Notification notification : shadowOf(notifications).getAllNotifications()) {
			Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
			main.newIntent(tap);
			// The extra guide selects the forum tab, index 2; the other notification selects
			// tools, index 1.
			if ("guide".equals(tap.getStringExtra("extra"))) {
				assertEquals(2, tab(activity));
				waitFor(() -> shown(activity, R.id.discuz_listview));
			} else {
				assertEquals(1, tab(activity));
			}
		}
	}

	@Test
	public void theExtraNamesTheTabAndAnUnknownOneKeepsIt() {
		// center opens the personal tab, 3; an unknown extra leaves the tab as it is, and index
		// returns to the game tab, 0.
		main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("extra", "center")).setup();
		assertEquals(3, tab(main.get()));
		main.newIntent(new Intent().putExtra("extra", "elsewhere"));
		assertEquals(3, tab(main.get()));
		main.newIntent(new Intent().putExtra("extra", "index"));
		assertEquals(0, tab(main.get()));
	}

	@Test
	public void backOnTheGameTabExitsOnlyWhenPressedTwiceWithinTwoSeconds() throws Exception {
		MainActivity activity = launch();
		// other keys, such as volume, are left to their default handling
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		String again = activity.getString(R.string.press_again_exit);
		// The first back toasts without finishing; after more than two seconds the next back
		// counts as a first press again and toasts, and the press right after it finishes the
		// activity.
		back(activity);
		assertEquals(again, ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		Thread.sleep(2100);
		back(activity);
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(activity.isFinishing());
		back(activity);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backOnAnotherTabReturnsToTheGameTabOrTheToolsFirstPage() throws Exception {
		MainActivity activity = launch();
		click(activity, R.id.main_discuz_btn);
		// From the forum tab, back returns to the game tab; from tools with the more-maps page
		// open, back closes that page and stays on tools.
		back(activity);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, tab(activity));
		click(activity, R.id.main_tools_btn);
		click(activity, R.id.map_more_btn);
		// mMoreMapState is a static field on ToolsFrament, read directly to see whether the
		// more-maps page is open.
		assertTrue(ToolsFrament.mMoreMapState);
		back(activity);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ToolsFrament.mMoreMapState);
		assertEquals(1, tab(activity));
		assertTrue(shown(activity, R.id.map_select_layout));
	}

	@Test
	public void theDeviceIdAndChannelFileIsWrittenAndReadBackOnTheNextStart() throws Exception {
		// worldtmp under the app cache dir holds the device uuid and channel as JSON, and the
		// first start writes the current values there.
		File saved = new File(MyApplication.getAppCacheDir(), "worldtmp");
		load();
		waitFor(saved::exists);
		JSONObject written = new JSONObject(FileUtils.readSdCard("worldtmp"));
		assertEquals(CommParams.UUID, written.getString("uuid"));
		assertEquals("gamebox", written.getString("channel"));

		// Given a saved file with another uuid and channel, the uuid is taken into CommParams.UUID
		// while the channel is rewritten, so waitFor watches for gamebox to reappear.
		FileUtils.writeToSdCard("worldtmp", "{\"uuid\":\"kept-uuid\",\"channel\":\"store7\"}");
		load();
		waitFor(() -> FileUtils.readSdCard("worldtmp").contains("gamebox"));
		assertEquals("kept-uuid", CommParams.UUID);
		assertEquals("gamebox", CommParams.UMENG_CHANNEL);
	}

	@Test
	public void anUpdateChannelBuildKeepsTheSavedChannelOrSavesItsOwn() throws Exception {
		// With this build's UMENG_CHANNEL meta-data set to updateChannel, a channel already saved
		// in worldtmp is kept as it is.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
				.applicationInfo.metaData.putString("UMENG_CHANNEL", "updateChannel");
		FileUtils.writeToSdCard("worldtmp", "{\"channel\":\"store7\"}");
		load();
		waitFor(() -> FileUtils.readSdCard("worldtmp").contains("uuid"));
		assertEquals("store7", new JSONObject(FileUtils.readSdCard("worldtmp")).getString("channel"));

		// A file with a uuid but no channel gets the build's own channel, written both to the file
		// and to the worldbox_channel preference.
		FileUtils.writeToSdCard("worldtmp", "{\"uuid\":\"kept-uuid\"}");
		load();
		waitFor(() -> FileUtils.readSdCard("worldtmp").contains("channel"));
		assertEquals("updateChannel", new JSONObject(FileUtils.readSdCard("worldtmp")).getString("channel"));
		assertEquals("updateChannel", PreferenceUtil.getInstance(app()).getString("worldbox_channel", null));
	}
}
