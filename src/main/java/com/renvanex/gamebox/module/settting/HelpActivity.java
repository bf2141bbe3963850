/*
 * Shows the help page in a WebView with JavaScript enabled, and hides the header's right button.
 * Links tapped in the page load inside the same WebView. The back key steps back through the
 * WebView's history and passes to the activity's default key handling only when no earlier page is
 * left.
 */
package com.renvanex.gamebox.module.settting;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import com.renvanex.gamebox.R;
import com.renvanex.gamebox.module.BaseActivity;

/**
 * 帮助界面;
 * 
 */
public class HelpActivity extends BaseActivity implements View.OnClickListener
{

    private Button mLeftButton;

    private Button mRightButton;

    private ImageView mTitleImageView;

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_layout);
        initView();

    }

    public void initView()
    {
        mLeftButton = (Button) findViewById(R.id.top_left_btn);
        mRightButton = (Button) findViewById(R.id.top_right_btn);
        mTitleImageView = (ImageView) findViewById(R.id.top_title);

        mLeftButton.setOnClickListener(this);
        mRightButton.setVisibility(View.GONE);
        mWebView = (WebView) findViewById(R.id.hlep_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl("http://app.example/api/help");
        // Loading the URL here and returning true keeps each link inside this WebView instead of
        // handing it to another app.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                view.loadUrl(url);
                return true;
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // canGoBack becomes true only after at least one navigation inside the WebView, so a back
        // press on the first page reaches super.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack())
        {
            mWebView.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.top_left_btn:
                finish();
                break;
        }
    }
}
