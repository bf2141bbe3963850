/*
 * Shows the software usage agreement in a WebView with JavaScript enabled. It reuses help_layout
 * and its hlep_webview and sets its own header image in top_flag_imageview. Links open inside the
 * same WebView, and the back key steps back through its history before passing to the activity's
 * default key handling.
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
 * 软件使用协议;
 * 
 */
public class UserProtocolActivity extends BaseActivity implements View.OnClickListener
{

    private Button mLeftButton;

    private Button mRightButton;

    private WebView mWebView;

    private ImageView mTopImageView;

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

        mLeftButton.setOnClickListener(this);
        mRightButton.setBackgroundResource(R.drawable.btn_histroy_bg);
        mRightButton.setVisibility(View.GONE);
        mWebView = (WebView) findViewById(R.id.hlep_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl("http://app.example/api/help/agreement");
        // Loading the URL in this view and returning true keeps link navigation inside this
        // WebView instead of leaving it to the system.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                view.loadUrl(url);
                return true;
            }
        });
        // The header image view is looked up from the shared help_layout, so this screen depends
        // on that layout containing top_flag_imageview.
        mTopImageView = (ImageView) findViewById(R.id.top_flag_imageview);
        mTopImageView.setImageResource(R.drawable.pic_protocol_top_icon);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key is consumed only while the WebView has history; with none left, super
        // handles it.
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
