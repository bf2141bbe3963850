/*
 * Drives hang-gold sessions against the class-wide server. logIn sets the user and takes the zone
 * list from the server config, startHanging picks a zone on HangHoldActivity and builds
 * GoldingActivity from the intent it starts, and runHeartbeat runs BackService for each start the
 * app records. Tests read the shown time and gold, the history of a stopped session, the close on
 * a server-side logout or a second login, and BackService's handling of raw replies. Each test
 * uses its own user id.
 */
package com.renvanex.gamebox.module.gold;

import static com.renvanex.gamebox.ServerTestSupport.waitFor;
import static com.renvanex.gamebox.ServerTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvanex.gamebox.MyApplication;
import com.renvanex.gamebox.R;
import com.renvanex.gamebox.ServerTestSupport;
import com.renvanex.gamebox.http.RenvanexAccountUtils;
import com.renvanex.gamebox.service.BackService;
import com.renvanex.gamebox.util.JSONUtil;
import com.renvanex.gamebox.vo.HistoryVO;
import com.renvanex.gamebox.vo.ServicesVO;
import com.renvanex.gamebox.vo.UserVO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GoldTest {

	@ClassRule
	public static final ServerTestSupport.Running running = new ServerTestSupport.Running();
	/**
	 * The one BackService in play, created on its first recorded start and kept so later starts
	 * reach the same instance; null until a session starts or a test resets it.
	 */
	private ServiceController<BackService> heartbeat;

	/** Stops the heartbeat and delivers what it still had to say, so no test hears another's. */
	@After
	public void stopHeartbeat() {
		if (heartbeat != null) {
			heartbeat.destroy();
		}
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	/** Logged in as the account screens leave it, with the zones as the main screen loads them. */
	private void logIn(String userId) throws Exception {
		app().setUserVO(JSONUtil.parseJSONObject(new JSONObject("{\"user_id\":\"" + userId + "\"}"), UserVO.class));
		final String[] config = new String[1];
		// The callback stores the raw reply in a one-slot array; waitFor keeps idling the main
		// looper until it is set, then the services array under data becomes the zone list.
		RenvanexAccountUtils.getConfig(app(), (state, data) -> config[0] = data);
		waitFor(() -> config[0] != null);
		app().setServiceList(JSONUtil.parseJSONArray(new JSONObject(config[0]).getJSONObject("data").getJSONArray("services"),
				ServicesVO.class));
	}

	/** Picks a zone and area on the hang-gold screen and starts; returns the golding screen. */
	private ActivityController<GoldingActivity> startHanging(int zone) throws Exception {
		final HangHoldActivity hang = Robolectric.setupActivity(HangHoldActivity.class);
		Spinner zones = (Spinner) hang.findViewById(R.id.gole_area_spinner);
		// The zones come from the config loaded in logIn; zone 0's first area is 华东 and zone 1's
		// is 华北, so the area spinner must refill after the selection.
		assertEquals("网通二区", zones.getAdapter().getItem(1));
		zones.setSelection(zone);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Spinner areas = (Spinner) hang.findViewById(R.id.gole_server_spinner);
		assertEquals(zone == 0 ? "华东" : "华北", areas.getAdapter().getItem(0));
		hang.findViewById(R.id.gold_ok_btn).performClick();
		waitFor(hang::isFinishing);
		Intent golding = shadowOf(hang).getNextStartedActivity();
		ActivityController<GoldingActivity> controller = Robolectric.buildActivity(GoldingActivity.class, golding).setup();
		runHeartbeat();
		return controller;
	}

	/** Runs the heartbeat service each time the app starts it, as the system would. */
	private void runHeartbeat() {
		Intent intent;
		// Drains every service start recorded so far; the first one builds and creates
		// BackService, and each start, that one included, is delivered through startCommand.
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			if (heartbeat == null) {
				heartbeat = Robolectric.buildService(BackService.class, intent).create();
			}
			heartbeat.withIntent(intent).startCommand(0, 1);
		}
	}

	private static String text(GoldingActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The hanging time shown, 挂机时间：HH:mm:ss, in seconds; -1 before the first heartbeat's answer. */
	private static int seconds(GoldingActivity activity) {
		// substring(5) drops the five-character label 挂机时间： before the clock; with fewer than
		// three fields there is no time yet. For example, 01:01:01 gives 3600 + 60 + 1 = 3661.
		String[] time = text(activity, R.id.gold_time_edit).substring(5).split(":");
		return time.length < 3 ? -1
				: Integer.parseInt(time[0]) * 3600 + Integer.parseInt(time[1]) * 60 + Integer.parseInt(time[2]);
	}

	@Test
	public void hangingShowsRisingTimeAndGoldAndTheStoppedSessionIsInTheHistory() throws Exception {
		logIn("200001");
		ActivityController<GoldingActivity> controller = startHanging(0);
		final GoldingActivity golding = controller.get();
		waitFor(() -> seconds(golding) >= 0);
		final int first = seconds(golding);
		// Sleeps just over two real seconds so the time in the next heartbeat reply has moved by
		// at least two; going from pause through resume makes the screen start the service again.
		Thread.sleep(2100);
		controller.pause().stop().restart().resume(); // restart() starts it again
		runHeartbeat();
		waitFor(() -> seconds(golding) >= first + 2);
		// This server's replies make the gold equal the seconds shown, so at 3 seconds the text
		// reads 已获得金币：0000003.
		assertEquals(String.format("已获得金币：%07d", seconds(golding)), text(golding, R.id.gold_gold_edit));

		golding.findViewById(R.id.gold_stop_btn).performClick();
		assertTrue(golding.isFinishing());
		Thread.sleep(1000); // the logout goes out without waiting for its reply, as a person would wait
		final GoldHistoryActivity history = Robolectric.setupActivity(GoldHistoryActivity.class);
		final ListView rows = (ListView) history.findViewById(R.id.history_listview);
		waitFor(() -> rows.getAdapter().getCount() == 1);
		HistoryVO row = (HistoryVO) rows.getAdapter().getItem(0);
		assertEquals("电信一区 华东", row.getServer());
		assertEquals("0分", row.getDruing());
	}

	@Test
	public void aSessionTheServerEndsOrReplacesShowsTheCodesTextAndClosesTheScreen() throws Exception {
		logIn("200002");
		final GoldingActivity golding = startHanging(1).get();
		waitFor(() -> seconds(golding) >= 0);
		// Logs the user out on the server directly, then forces a heartbeat instead of waiting for
		// the next one; its reply should close the screen with the timeout text.
		RenvanexAccountUtils.loginOutHaofang(app(), "200002", null);
		Thread.sleep(500);
		heartbeat.get().checkSendHeart();
		waitFor(golding::isFinishing);
		assertEquals(golding.getString(R.string.gold_login_timeout_tip), ShadowToast.getTextOfLatestToast());

		heartbeat.destroy();
		heartbeat = null;
		logIn("200003");
		final GoldingActivity again = startHanging(0).get();
		waitFor(() -> seconds(again) >= 0);
		// A login with the same user id from elsewhere replaces the session; the next heartbeat's
		// reply should close the screen with the other-login text.
		RenvanexAccountUtils.loginHaofang(app(), "200003", "102", null);
		Thread.sleep(500);
		heartbeat.get().checkSendHeart();
		waitFor(again::isFinishing);
		assertEquals(golding.getString(R.string.gold_other_login_tip), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void startWithoutAZoneOrAnAreaSaysSoAndStaysOpen() throws Exception {
		app().setUserVO(JSONUtil.parseJSONObject(new JSONObject("{\"user_id\":\"200004\"}"), UserVO.class));
		// With no zone list the start button just toasts; a zone with no areas, from the JSON
		// below, must give the same toast and leave the screen open with the button clickable.
		app().setServiceList(null);
		HangHoldActivity hang = Robolectric.setupActivity(HangHoldActivity.class);
		hang.findViewById(R.id.gold_ok_btn).performClick();
		assertEquals("请选择服务器和分区", ShadowToast.getTextOfLatestToast());
		app().setServiceList(JSONUtil.parseJSONArray(new org.json.JSONArray("[{\"servername\":\"电信一区\"}]"), ServicesVO.class));
		hang = Robolectric.setupActivity(HangHoldActivity.class);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		hang.findViewById(R.id.gold_ok_btn).performClick();
		assertEquals("请选择服务器和分区", ShadowToast.getTextOfLatestToast());
		assertTrue(hang.findViewById(R.id.gold_ok_btn).isClickable() && !hang.isFinishing());
	}

	@Test
	public void heartbeatRepliesNeedFiveFieldsAndAStatusOfZero() throws Exception {
		final BackService service = Robolectric.buildService(BackService.class).create().get();
		// Waits for the toast the service shows once created here, so it cannot be mistaken for
		// one caused by the messages below.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		final Intent[] beat = new Intent[1];
		android.support.v4.content.LocalBroadcastManager.getInstance(service).registerReceiver(new android.content.BroadcastReceiver() {
			@Override
			public void onReceive(android.content.Context context, Intent intent) {
				beat[0] = intent;
			}
		}, new android.content.IntentFilter(BackService.HEART_BEAT_ACTION));
		// A reply of five comma-separated fields with status 0 second: the third, 3661 seconds,
		// becomes 01:01:01, and the fourth, 1234, becomes gold 0001234.
		service.dealMsg("hfmc01,0,3661,1234,0");
		waitFor(() -> beat[0] != null);
		assertEquals("0001234", beat[0].getStringExtra("gold"));
		assertEquals("01:01:01", beat[0].getStringExtra("time"));
		// A reply with four fields and one whose status is 1 must each end the session with the
		// timeout toast; reset clears the last toast, so each one is seen fresh.
		for (String bad : new String[] { "hfmc01,0,1,2", "hfmc01,1,5,5,0" }) {
			ShadowToast.reset();
			service.dealMsg(bad);
			waitForToast(app().getString(R.string.gold_login_timeout_tip));
		}
	}
}
