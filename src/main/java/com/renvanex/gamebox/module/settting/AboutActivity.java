package com.renvanex.gamebox.module.settting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvanex.gamebox.R;
import com.renvanex.gamebox.module.BaseActivity;
import com.renvanex.gamebox.util.Utils;

/**
 * 关于界面;
 * 
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener
{

    private Button mLeftButton;

    private Button mRightButton;

    private ImageView mTitleImageView;

    private TextView mVersionTextView;

    private TextView mUpdateTimeTextView;

    private TextView mProtocolTextView;

    private TextView mRightTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_layout);
        initView();
        initData();
    }

    public void initView()
    {
        mLeftButton = (Button) findViewById(R.id.top_left_btn);
        mRightButton = (Button) findViewById(R.id.top_right_btn);
        mTitleImageView = (ImageView) findViewById(R.id.top_title);
        mLeftButton.setOnClickListener(this);
        // The header's right button has no role on this screen, so it is set to GONE, which also
        // removes the space it would take in the layout.
        mRightButton.setVisibility(View.GONE);
        mTitleImageView.setImageResource(R.drawable.pic_about_top_icon);

        mVersionTextView = ((TextView) findViewById(R.id.about_version_text));
        mUpdateTimeTextView = ((TextView) findViewById(R.id.about_updatetime_text));
        mProtocolTextView = ((TextView) findViewById(R.id.about__protocol_text));
        mRightTextView = ((TextView) findViewById(R.id.about_right_text));
        mRightTextView.setOnClickListener(this);
        mProtocolTextView.setOnClickListener(this);
    }

    public void initData()
    {
        // The version label is built by putting the name from Utils.getVersionName into the
        // about_version_tip format resource. The update-time label fills its format resource the
        // same way, but from a fixed literal.
        mVersionTextView.setText(String.format(getString(R.string.about_version_tip),
                Utils.getVersionName(getApplicationContext())));
        mUpdateTimeTextView.setText(String.format(getString(R.string.about_updatetime_tip), "2015年7月10号"));
    }

    @Override
    public void onClick(View v)
    {
        // Only the three ids wired in initView reach this method; any other id matches no case and
        // does nothing.
        switch (v.getId())
        {
            case R.id.top_left_btn:
                finish();
                break;
            case R.id.about__protocol_text:
                Intent userProtocolIntent = new Intent(this, UserProtocolActivity.class);
                startActivity(userProtocolIntent);
                break;
            case R.id.about_right_text:
                Intent rightIntent = new Intent(this, UserRightActivity.class);
                startActivity(rightIntent);
                break;
        }
    }
}
