/*
 * Tests the forum screens against the server in ServerTestSupport.Running, which stays up for the
 * whole class. It covers thread lists by section id, paging on a pull-up, opening a thread into
 * its detail page and web view, the image viewer opened through the page's JavaScript bridge, and
 * the toast shown with no network. Sections are opened by building DiscuzListActivity with a theme
 * parsed from JSON and put in the info extra.
 */
package com.renvanex.gamebox.module.discuz;

import static com.renvanex.gamebox.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvanex.gamebox.R;
import com.renvanex.gamebox.ServerTestSupport;
import com.renvanex.gamebox.listview.PullToRefreshListView;
import com.renvanex.gamebox.util.JSONUtil;
import com.renvanex.gamebox.util.Utils;
import com.renvanex.gamebox.view.NavigationView;
import com.renvanex.gamebox.vo.DiscuzThemeVO;
import com.renvanex.gamebox.vo.DiscuzVO;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class ForumScreensTest {

	@ClassRule
	public static final ServerTestSupport.Running running = new ServerTestSupport.Running();

	/**
	 * The theme is parsed by JSONUtil from a JSON object with the cid and a name; the cid decides
	 * which thread list the server sends, and setup runs the activity to resumed.
	 */
	private static DiscuzListActivity section(String cid) throws Exception {
		DiscuzThemeVO theme = JSONUtil.parseJSONObject(new JSONObject("{\"cid\":\"" + cid + "\",\"name\":\"新手入门\"}"),
				DiscuzThemeVO.class);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiscuzListActivity.class).putExtra("info", theme);
		return Robolectric.buildActivity(DiscuzListActivity.class, intent).setup().get();
	}

	@Test
	public void threadListPagesToTheLastWithTitleDateAndTypeIcon() throws Exception {
		DiscuzListActivity activity = section("1");
		final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.discuz_list_listview)).getRefreshableView();
		// Section 1's first page gives ten rows; the adapter count later also includes the footer
		// the list adds while paging.
		waitFor(() -> list.getAdapter().getCount() == 10);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("第一个夜晚怎么过", ((TextView) row.findViewById(R.id.discuz_list_title_textview)).getText().toString());
		assertEquals(Utils.dateFormat(1436586400L), ((TextView) row.findViewById(R.id.discuz_list_date_textview)).getText().toString());
		ImageView icon = (ImageView) row.findViewById(R.id.discuz_list_icon_imageview);
		// getCreatedFromResId tells which drawable resource the icon was set from, here the
		// text-type icon for this thread.
		assertEquals(R.drawable.discuz_list_icon_text, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals(0, list.getFooterViewsCount());

		// Scrolls to the last row, then fakes a drag from y=300 up to y=100, a pull-up at the end
		// of the list that is expected to load the next page and add one footer.
		list.setSelection(9);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, 100, 0));
		waitFor(() -> list.getFooterViewsCount() == 1);
		// Twelve threads plus the one footer view, so item 11 is the last thread of the second
		// page.
		assertEquals(12 + 1, list.getAdapter().getCount());
		assertEquals("钻石在哪里", ((DiscuzVO) list.getAdapter().getItem(11)).getTitle());
	}

	@Test
	public void threadOpensWithTitleDateAndItsGuidePage() throws Exception {
		DiscuzListActivity list = section("2");
		final ListView rows = ((PullToRefreshListView) list.findViewById(R.id.discuz_list_listview)).getRefreshableView();
		waitFor(() -> rows.getAdapter().getCount() == 2);
		// Clicks position 1 and takes the intent it records; Robolectric records started
		// activities without running them, so the detail screen is built from that intent by hand.
		rows.performItemClick(null, 1, 1);
		Intent open = shadowOf(list).getNextStartedActivity();
		DiscuzDetailActivity detail = Robolectric.buildActivity(DiscuzDetailActivity.class, open).setup().get();
		assertEquals("活塞门", ((TextView) detail.findViewById(R.id.detail_ttitle_textview)).getText().toString());
		assertEquals(Utils.dateFormat(1436586400L), ((TextView) detail.findViewById(R.id.detail_date_textview)).getText().toString());
		String url = shadowOf((android.webkit.WebView) detail.findViewById(R.id.discuz_webview)).getLastLoadedUrl();
		assertEquals("http://guide.example/api/help/guide?gid=114", url);
		// Opens the same URL from the test itself to check that it serves a page with the thread's
		// title as a heading.
		InputStream page = new URL(url).openStream();
		assertTrue(new String(page.readAllBytes(), "UTF-8").contains("<h3>活塞门</h3>"));
		page.close();
	}

	@Test
	public void showImageOpensTheImagesAtThePositionWithDotsFollowing() throws Exception {
		DiscuzVO thread = JSONUtil.parseJSONObject(new JSONObject("{\"gid\":\"101\",\"title\":\"t\",\"ctime\":0}"), DiscuzVO.class);
		DiscuzDetailActivity detail = Robolectric.buildActivity(DiscuzDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DiscuzDetailActivity.class).putExtra("info", thread)).setup().get();
		// Gets the object the detail page registered on its WebView under the name bfcweb, so the
		// test can call showImage the way page script would.
		DiscuzDetailActivity.JavaScriptInterface bridge = (DiscuzDetailActivity.JavaScriptInterface) shadowOf(
				(android.webkit.WebView) detail.findViewById(R.id.discuz_webview)).getJavascriptInterface("bfcweb");
		// Three image URLs with index 1 should open the viewer on the second image, with one dot
		// per image and just that dot selected.
		bridge.showImage(new String[] { "http://guide.example/img/shot1.png", "http://guide.example/img/shot2.png",
				"http://guide.example/img/section1.png" }, 1);
		Intent open = shadowOf(detail).getNextStartedActivity();
		ImageDetailsActivity images = Robolectric.buildActivity(ImageDetailsActivity.class, open).setup().get();
		ViewPager pager = (ViewPager) images.findViewById(R.id.view_pager);
		NavigationView dots = (NavigationView) images.findViewById(R.id.images_nav);
		assertEquals(3, dots.getChildCount());
		assertEquals(1, pager.getCurrentItem());
		assertTrue(dots.getChildAt(1).isSelected() && !dots.getChildAt(0).isSelected());
		// Moving the pager must move the selected dot, so the dots follow page changes and not
		// only the starting position.
		pager.setCurrentItem(2);
		assertTrue(dots.getChildAt(2).isSelected() && !dots.getChildAt(1).isSelected());
	}

	@Test
	public void withoutNetworkTheListSaysSo() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection, and the toast is expected as soon
		// as the section opens.
		shadowOf(cm).setActiveNetworkInfo(null);
		PullToRefreshListView pull = (PullToRefreshListView) section("1").findViewById(R.id.discuz_list_listview);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.net_work_connect_fail_text),
				ShadowToast.getTextOfLatestToast());
		// pulling up for more says so again and stops waiting
		long now = SystemClock.uptimeMillis();
		pull.getRefreshableView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 300, 0));
		pull.getRefreshableView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, 100, 0));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The count covers every toast since the test began, so two means the pull-up added
		// exactly one; child 1 of the pull view must end up GONE.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(View.GONE, pull.getChildAt(1).getVisibility());
	}
}
