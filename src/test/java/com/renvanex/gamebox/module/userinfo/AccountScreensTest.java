package com.renvanex.gamebox.module.userinfo;

import static com.renvanex.gamebox.ServerTestSupport.register;
import static com.renvanex.gamebox.ServerTestSupport.waitFor;
import static com.renvanex.gamebox.ServerTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvanex.gamebox.MyApplication;
import com.renvanex.gamebox.R;
import com.renvanex.gamebox.ServerTestSupport;
import com.renvanex.gamebox.http.RenvanexAccountUtils;
import com.renvanex.gamebox.util.PreferenceUtil;
import com.renvanex.gamebox.vo.UserVO;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;

import org.json.JSONObject;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

	@ClassRule
	public static final ServerTestSupport.Running running = new ServerTestSupport.Running();

	private MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private String getUser(String userId) throws Exception {
		final String[] reply = new String[1];
		RenvanexAccountUtils.getUserInfo(app(), userId, (state, data) -> reply[0] = data);
		waitFor(() -> reply[0] != null);
		return new JSONObject(URLDecoder.decode(reply[0], "UTF-8")).getJSONObject("data").toString();
	}

	private Boolean login(String phone, String pwd, final String[] message) throws Exception {
		final Boolean[] ok = new Boolean[1];
		RenvanexAccountUtils.loginBf(app(), phone, pwd, (state, data) -> {
			ok[0] = state;
			message[0] = data;
		});
		waitFor(() -> ok[0] != null);
		return ok[0];
	}

	@Test
	public void registeringByCodeCreatesLogsInAndSetsTheUser() throws Exception {
		register(running.server, "13800000001", "abc123");
		UserVO user = app().getUserVO();
		assertNotNull(user);
		assertTrue(user.getAvatar_index().matches("0[0-3][0-9]"));
		assertEquals(user.getUser_id(), user.getUser_nick());
		assertTrue(shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> "com.login.success".equals(i.getAction())));
		assertTrue(getUser(user.getUser_id()).contains("13800000001"));
		assertTrue(login("13800000001", "abc123", new String[1]));
	}

	@Test
	public void registerFormRulesAndServerAnswers() throws Exception {
		register(running.server, "13800000002", "abc123");
		RegisterActivity activity = Robolectric.setupActivity(RegisterActivity.class);
		click(activity, R.id.register_sendcode_btn);
		assertEquals(activity.getString(R.string.register_phone_null_tip), ShadowToast.getTextOfLatestToast());
		type(activity, R.id.register_phone_edit, "1380000");
		click(activity, R.id.register_sendcode_btn);
		assertEquals(activity.getString(R.string.register_phone_error_tip), ShadowToast.getTextOfLatestToast());
		type(activity, R.id.register_phone_edit, "13800000002");
		click(activity, R.id.register_sendcode_btn);
		assertEquals(activity.getString(R.string.register_pwd_null_tip), ShadowToast.getTextOfLatestToast());
		type(activity, R.id.register_pwd_edit, "abc123");
		click(activity, R.id.register_sendcode_btn);
		waitForToast(activity.getString(R.string.register_phone_exists_tip));

		type(activity, R.id.register_phone_edit, "13800000003");
		click(activity, R.id.register_sendcode_btn);
		waitForToast(activity.getString(R.string.register_code_success_tip));
		click(activity, R.id.top_right_btn);
		assertEquals(activity.getString(R.string.register_code_null_tip), ShadowToast.getTextOfLatestToast());
		type(activity, R.id.register_code_edit, "wrong");
		click(activity, R.id.top_right_btn);
		waitForToast("验证码错误");
		assertFalse(activity.isFinishing());
	}

	@Test
	public void forgottenPasswordIsResetByCode() throws Exception {
		register(running.server, "13800000004", "abc123");
		PreferenceUtil.getInstance(app()).setPrefrence("user_name", null); // a phone with no saved login
		final ForgetPwdActivity activity = Robolectric.setupActivity(ForgetPwdActivity.class);
		type(activity, R.id.register_phone_edit, "13800000009");
		click(activity, R.id.register_sendcode_btn);
		waitForToast(activity.getString(R.string.register_phone_noexists_tip));
		type(activity, R.id.register_phone_edit, "13800000004");
		click(activity, R.id.register_sendcode_btn);
		waitForToast(activity.getString(R.string.register_code_success_tip));
		type(activity, R.id.register_code_edit, running.server.lastSmsCode("13800000004"));
		type(activity, R.id.register_pwd_edit, "new456");
		click(activity, R.id.top_right_btn);
		waitForToast(activity.getString(R.string.changepwd_success_tip));
		assertTrue(activity.isFinishing());
		String[] message = new String[1];
		assertFalse(login("13800000004", "abc123", message));
		assertEquals(activity.getString(R.string.login_pwd_error_str), message[0]);
		assertTrue(login("13800000004", "new456", message));

		ShadowToast.reset();
		ChanegPwdActivity pwd = Robolectric.setupActivity(ChanegPwdActivity.class);
		type(pwd, R.id.chang_now_pwd_edit, "new456");
		type(pwd, R.id.chang_new_pwd_edit, "xyz789");
		click(pwd, R.id.top_right_btn);
		waitForToast(pwd.getString(R.string.changepwd_success_tip));
	}

	@Test
	public void passwordNicknameAndAvatarChangesAreKeptAndShown() throws Exception {
		register(running.server, "13800000005", "abc123");
		ChanegPwdActivity pwd = Robolectric.setupActivity(ChanegPwdActivity.class);
		type(pwd, R.id.chang_now_pwd_edit, "abc123");
		type(pwd, R.id.chang_new_pwd_edit, "x");
		click(pwd, R.id.top_right_btn);
		assertEquals(pwd.getString(R.string.register_psd_tip_str), ShadowToast.getTextOfLatestToast());
		type(pwd, R.id.chang_new_pwd_edit, "xyz789");
		click(pwd, R.id.top_right_btn);
		waitForToast(pwd.getString(R.string.changepwd_success_tip));
		assertTrue(login("13800000005", "xyz789", new String[1]));

		String userId = app().getUserVO().getUser_id();
		ChanegNickNameActivity nick = Robolectric.setupActivity(ChanegNickNameActivity.class);
		type(nick, R.id.chang_nickname_edit, "小明+同学");
		click(nick, R.id.top_right_btn);
		waitFor(nick::isFinishing);
		assertTrue(getUser(userId).contains("\"user_nick\":\"小明+同学\""));

		ChanegHeadActivity head = Robolectric.setupActivity(ChanegHeadActivity.class);
		GridView grid = (GridView) head.findViewById(R.id.changhead_gridview);
		grid.performItemClick(null, 3, 3);
		waitFor(head::isFinishing);
		assertTrue(getUser(userId).contains("\"avatar_index\":\"003\""));

		AccountInfoActivity info = Robolectric.setupActivity(AccountInfoActivity.class);
		assertEquals("小明+同学", ((TextView) info.findViewById(R.id.info_nickname_view)).getText().toString());
		ImageView icon = (ImageView) info.findViewById(R.id.info_icon_view);
		assertEquals(R.drawable.h_003, shadowOf(icon.getDrawable()).getCreatedFromResId());
		click(info, R.id.account_pwd_layout);
		Intent next = shadowOf(info).getNextStartedActivity();
		assertEquals(ChanegPwdActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void failedSessionValidationIsReportedAsFailure() throws Exception {
		final Boolean[] ok = new Boolean[1];
		final String[] message = new String[1];
		RenvanexAccountUtils.getUserId("no-such-session", (state, data) -> {
			ok[0] = state;
			message[0] = data;
		});
		waitFor(() -> ok[0] != null);
		assertFalse(ok[0]);
		assertEquals("会话无效", message[0]);
	}
}
