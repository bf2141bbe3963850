package com.renvanex.gamebox.module.settting;

import static com.renvanex.gamebox.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.renvanex.gamebox.R;
import com.renvanex.gamebox.ServerTestSupport;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {

	/**
	 * A class rule, so the server starts once before the first test and is shared by all four; the
	 * feedback test reads the server's stored submissions through this field.
	 */
	@ClassRule
	public static final ServerTestSupport.Running running = new ServerTestSupport.Running();

	/**
	 * Fetches the web view's last loaded URL from the running server and asserts that the HTML
	 * holds an h3 with the given title. It returns the URL so callers can also check which page
	 * the screen chose.
	 */
	private static String page(Activity activity, String title) throws Exception {
		String url = shadowOf((WebView) activity.findViewById(R.id.hlep_webview)).getLastLoadedUrl();
		InputStream in = new URL(url).openStream();
		String html = new String(in.readAllBytes(), "UTF-8");
		in.close();
		assertTrue(html, html.contains("<h3>" + title + "</h3>"));
		return url;
	}

	@Test
	public void aboutShowsTheVersionAndHelpProtocolAndCopyrightLoadTheirPages() throws Exception {
		AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
		assertEquals("版本：1.0", ((TextView) about.findViewById(R.id.about_version_text)).getText().toString());
		// Clicking only records the intent in the shadow; the next line takes it, and the target
		// screen is built from that intent so any extras the about screen set reach it.
		about.findViewById(R.id.about__protocol_text).performClick();
		Intent protocol = shadowOf(about).getNextStartedActivity();
		assertEquals("http://app.example/api/help/agreement",
				page(Robolectric.buildActivity(UserProtocolActivity.class, protocol).setup().get(), "用户协议"));
		about.findViewById(R.id.about_right_text).performClick();
		Intent right = shadowOf(about).getNextStartedActivity();
		assertEquals("http://app.example/api/help/copyright",
				page(Robolectric.buildActivity(UserRightActivity.class, right).setup().get(), "版权声明"));
		// The help screen is started directly, with no intent, and is expected on the base help
		// path.
		assertEquals("http://app.example/api/help", page(Robolectric.setupActivity(HelpActivity.class), "使用帮助"));
	}

	@Test
	public void feedbackNeedsTextAndIsKeptByTheServer() throws Exception {
		final FeedBackActivity feedback = Robolectric.setupActivity(FeedBackActivity.class);
		// The first tap comes with the edit box empty, so the expected toast is the empty-content
		// tip.
		feedback.findViewById(R.id.top_right_btn).performClick();
		assertEquals(feedback.getString(R.string.feedback_content_null_tip), ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.feedback_edit)).setText("地图下载 很快&好用");
		((EditText) feedback.findViewById(R.id.feedback_qq_edit)).setText("10086");
		feedback.findViewById(R.id.top_right_btn).performClick();
		// The send finishes asynchronously, so this polls until the screen is finishing; only then
		// are the toast and the server's record checked.
		waitFor(feedback::isFinishing);
		assertEquals(feedback.getString(R.string.feedback_send_success_tip), ShadowToast.getTextOfLatestToast());
		// The message holds a space and an ampersand, so a match shows both reached the server
		// unaltered.
		assertEquals("地图下载 很快&好用", running.server.feedback().get(0).getString("message"));
		assertEquals("10086", running.server.feedback().get(0).getString("contact"));
	}

	@Test
	public void shareHandsTheContentToTheChooserAndReportsTheResult() throws Exception {
		ShareActivity share = Robolectric.setupActivity(ShareActivity.class);
		share.findViewById(R.id.share_qzone_btn).performClick();
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real send intent in EXTRA_INTENT, and the checks below are made on
		// that inner intent.
		Intent text = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains("http://app.example/down?app=1&type=2&channel=1001"));
		assertEquals("我的世界盒子", text.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("分享成功了~", ShadowToast.getTextOfLatestToast());

		// Resetting means the next toast check sees only what the second share shows, not the
		// toast left over from the first.
		ShadowToast.reset();
		share.findViewById(R.id.share_wxpy_btn).performClick();
		Intent image = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/png", image.getType());
		assertTrue(image.getParcelableExtra(Intent.EXTRA_STREAM) != null);
		assertEquals("分享成功了~", ShadowToast.getTextOfLatestToast());

		// The shared download link must also resolve on the running server to a non-empty body.
		InputStream link = new URL("http://app.example/down?app=1&type=2&channel=1001").openStream();
		assertTrue(link.readAllBytes().length > 0);
		link.close();
	}

	@Test
	public void aSecondUpdateTapWaitsForTheOpenCheckAndATapAfterItChecksAgain() throws Exception {
		SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
		// The second tap comes while the first check is still open, and the test expects it to add
		// no dialog.
		settings.findViewById(R.id.setting_checkupdate_btn).performClick();
		settings.findViewById(R.id.setting_checkupdate_btn).performClick();
		waitFor(() -> ShadowDialog.getShownDialogs().size() == 1);
		Thread.sleep(1000); // time for a second check's reply, were one sent
		// Idling the main looper runs any reply callbacks queued during the sleep, so a second
		// dialog would already be shown before the count is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		// Closing the dialog ends the open check. The next tap must start a new check, which
		// raises the count to two because getShownDialogs keeps dialogs that were shown earlier.
		ShadowDialog.getLatestDialog().findViewById(R.id.update_close_btn).performClick();
		settings.findViewById(R.id.setting_checkupdate_btn).performClick();
		waitFor(() -> ShadowDialog.getShownDialogs().size() == 2);
	}
}
