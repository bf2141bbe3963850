/*
 * Acts as the hub of the settings screen: each image button opens the About, Share, Feedback or
 * Help screen, and the check-update button starts an UpdateManager check. mIsCheckUpdate blocks
 * repeated checks. It is set before checkUpdate runs and is cleared only when the UpdateBrocast
 * receiver gets a "Release-update" broadcast. The receiver is registered in onCreate and
 * unregistered in onDestroy, so the flag can be cleared only while this activity is alive.
 */
package com.renvanex.gamebox.module.settting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.renvanex.gamebox.R;
import com.renvanex.gamebox.module.BaseActivity;
import com.renvanex.gamebox.util.UpdateManager;

/**
 * 设置界面
 * 
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener
{

    private Button mLeftButton;

    private Button mRightButton;

    /**
     * Starts false; it is true from a check-update tap until the "Release-update" broadcast
     * arrives.
     */
    private boolean mIsCheckUpdate;

    private ImageButton mAboutButton;

    private ImageButton mCheckUpdateButton;

    private ImageButton mFeedbackButton;

    private ImageButton mShareButton;

    private ImageButton mHelpButton;

    /**
     * Created once with the activity, so the same instance goes to both registerReceiver and
     * unregisterReceiver, as the unregister call requires.
     */
    private UpdateBrocast mUpdateBrocast = new UpdateBrocast();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);
        initView();
        // The filter matches only the "Release-update" action, the same string that onReceive
        // tests.
        registerReceiver(mUpdateBrocast, new IntentFilter("Release-update"));
    }

    @Override
    protected void onDestroy()
    {
        // Pairs with the registration in onCreate, so the receiver does not stay registered after
        // the activity is gone.
        unregisterReceiver(mUpdateBrocast);
        super.onDestroy();
    }

    public void initView()
    {
        mLeftButton = (Button) findViewById(R.id.top_left_btn);
        mRightButton = (Button) findViewById(R.id.top_right_btn);

        mLeftButton.setOnClickListener(this);
        mRightButton.setVisibility(View.GONE);
        mAboutButton = (ImageButton) findViewById(R.id.setting_about_btn);
        mAboutButton.setOnClickListener(this);
        mShareButton = (ImageButton) findViewById(R.id.setting_share_btn);
        mShareButton.setOnClickListener(this);
        mFeedbackButton = (ImageButton) findViewById(R.id.setting_feedback_btn);
        mFeedbackButton.setOnClickListener(this);
        mHelpButton = (ImageButton) findViewById(R.id.setting_help_btn);
        mHelpButton.setOnClickListener(this);
        mCheckUpdateButton = (ImageButton) findViewById(R.id.setting_checkupdate_btn);
        mCheckUpdateButton.setOnClickListener(this);
    }

    public void checkUpdate()
    {
        UpdateManager updateManager = UpdateManager.getInstance();
        // Uses the shared UpdateManager instance and passes this activity as the context for the
        // check.
        updateManager.checkUpdate(this, true);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.top_left_btn:
                finish();
                break;
            case R.id.setting_about_btn:
                Intent aboutIntent = new Intent(this, AboutActivity.class);
                startActivity(aboutIntent);
                break;
            case R.id.setting_feedback_btn:
                Intent feedbackIntent = new Intent(this, FeedBackActivity.class);
                startActivity(feedbackIntent);
                break;
            case R.id.setting_help_btn:
                Intent helpIntent = new Intent(this, HelpActivity.class);
                startActivity(helpIntent);
                break;
            case R.id.setting_share_btn:
                Intent shareIntent = new Intent(this, ShareActivity.class);
                startActivity(shareIntent);
                break;
            case R.id.setting_checkupdate_btn:
                // Example: two quick taps run checkUpdate once; a later tap works only after the
                // broadcast has cleared the flag.
                if (!mIsCheckUpdate)
                {
                    mIsCheckUpdate = true;
                    checkUpdate();
                }
                break;
        }
    }

    public class UpdateBrocast extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // The filter already limits deliveries to this action; the string check also ignores
            // any other intent that reaches onReceive.
            if ("Release-update".equals(action))
            {
                // As a non-static inner class, the receiver writes the outer activity's flag
                // directly, which enables the check-update button again.
                mIsCheckUpdate = false;
            }
        }
    }
}
