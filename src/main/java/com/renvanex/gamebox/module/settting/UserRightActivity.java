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
 * 版权声明;
 * 
 */
public class UserRightActivity extends BaseActivity implements View.OnClickListener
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
        mWebView.loadUrl("http://app.example/api/help/copyright");
        // Returning true after loading the URL in this view keeps link navigation inside this
        // WebView rather than opening another app.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                view.loadUrl(url);
                return true;
            }
        });
        // The header image view comes from the shared help_layout, so this screen relies on that
        // layout providing top_flag_imageview.
        mTopImageView = (ImageView) findViewById(R.id.top_flag_imageview);
        mTopImageView.setImageResource(R.drawable.pic_right_top_icon);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key is consumed only while there is WebView history to step back through;
        // otherwise super handles it.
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
