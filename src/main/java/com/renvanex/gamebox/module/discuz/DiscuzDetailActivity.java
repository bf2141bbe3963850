/*
 * Shows one guide entry: initData reads the DiscuzVO from the "info" extra and records a
 * page-start stat. initView then loads GUIDE_URL plus the entry's gid into a JavaScript-enabled
 * WebView and fills in the title and formatted date. Links on the guide host stay in the WebView
 * and other links go to an outside viewer. Page script can open ImageDetailsActivity through the
 * "bfcweb" object, and Back steps through the WebView history before leaving.
 */
package com.renvanex.gamebox.module.discuz;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvanex.gamebox.R;
import com.renvanex.gamebox.module.BaseActivity;
import com.renvanex.gamebox.stats.MobileStats;
import com.renvanex.gamebox.util.Utils;
import com.renvanex.gamebox.vo.DiscuzVO;

/**
 * 攻略详情页面 .
 */
public class DiscuzDetailActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * The gid is appended as text, so gid 12 loads ...?gid=12. The host part also decides in
	 * MyWebViewClient which links stay inside.
	 */
	private static final String GUIDE_URL = "http://guide.example/api/help/guide?gid=";
	private Button mLeftButton;
	private Button mRightButton;
	private ImageView mTitleImageView;
	private DiscuzVO mDiscuzVO;
	private WebView mWebView;
	private TextView mTitleTextView;
	private TextView mDateTextView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discuz_detail_layout);
		initData();
		// initData has already called finish() when the extra is missing, and returning here keeps
		// initView from reading the null entry.
		if (mDiscuzVO == null) {
			return;
		}
		initView();
	}
	
	public void initView(){
		mLeftButton = (Button) findViewById(R.id.top_left_btn);
		mRightButton = (Button) findViewById(R.id.top_right_btn);
		mTitleImageView = (ImageView) findViewById(R.id.top_title);
		mLeftButton.setOnClickListener(this);
		mRightButton.setVisibility(View.GONE);
		mTitleImageView.setImageResource(R.drawable.pic_discuz_center_icon);
		
		mWebView = (WebView) findViewById(R.id.discuz_webview);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);// 允许JavaScript
		
		mWebView.loadUrl(GUIDE_URL + mDiscuzVO.getGid());
		mWebView.setWebViewClient(new MyWebViewClient());
		// Script in the page sees this object as bfcweb and can call only its @JavascriptInterface
		// methods.
		mWebView.addJavascriptInterface(new JavaScriptInterface(), "bfcweb");
		
		mTitleTextView = (TextView) findViewById(R.id.detail_ttitle_textview);
		mDateTextView = (TextView) findViewById(R.id.detail_date_textview);
		
		mTitleTextView.setText(mDiscuzVO.getTitle());
		mDateTextView.setText(Utils.dateFormat(mDiscuzVO.getCtime()));
	}
	
	public void initData(){
		mDiscuzVO = (DiscuzVO) getIntent().getSerializableExtra("info");
		if(mDiscuzVO == null){
			// The visit is still counted, with an empty title, before the screen closes.
			MobileStats.onPageStart(this, "攻略详情页", "");
			finish();
			return;
		}
		MobileStats.onPageStart(this, "攻略详情页", mDiscuzVO.getTitle());
	}
	final class JavaScriptInterface {
		
		@JavascriptInterface
		public void showImage(String[] str, int position){
			Intent intent = new Intent(DiscuzDetailActivity.this, ImageDetailsActivity.class);
			intent.putExtra("image", str);
			intent.putExtra("position", position);
			startActivity(intent);
		}
		
	}
	
	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			//页面重定向
			Uri uri = Uri.parse(url);
			// Hosts are compared ignoring case, so a link to GUIDE.EXAMPLE stays in the WebView.
			// Any other host, or a link with none, goes to ACTION_VIEW, and if no app takes it the
			// error is only logged.
			String guideHost = Uri.parse(GUIDE_URL).getHost();
			if (guideHost != null && guideHost.equalsIgnoreCase(uri.getHost())) {
				view.loadUrl(url);
				return true;
			}
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			return true;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mWebView.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mWebView.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history; only when there is none does the default handling
		// close the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack(); 
			return true;
		} else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_btn:
			finish();
			break;

		default:
			break;
		}
	}
}
