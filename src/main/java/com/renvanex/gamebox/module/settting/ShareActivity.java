/*
 * Lets the user share the app to QQ Zone or WeChat Moments through ShareSDK, which is initialised
 * in onCreate before the buttons are wired. Each platform has its own busy flag, isShareQzone or
 * isSharePY, which is set when a share starts so that repeated taps do not launch it twice. The
 * callbacks onComplete, onCancel and onError all end in setShareFlag, which clears the flag of
 * whichever platform reported back. onResume clears both flags, so returning to this screen allows
 * sharing again even if no callback arrived.
 */
package com.renvanex.gamebox.module.settting;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.renvanex.gamebox.R;
import com.renvanex.gamebox.module.BaseActivity;
import com.renvanex.gamebox.util.LogManager;
import com.renvanex.gamebox.util.Utils;

import java.util.HashMap;

/**
 * 分享界面;
 * 
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener, PlatformActionListener
{

    private Button mLeftButton;

    private Button mRightButton;

    private ImageView mTitleImageView;

    private Button mShareQzoneBtn;

    private Button mShareFriendBtn;

    private boolean isShareQzone; // QQ空间分享状态

    private boolean isSharePY; // 微信朋友圈分享状态

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_layout);
        // ShareSDK is initialised here, before any ShareSDK.getPlatform call that the share
        // buttons can trigger.
        ShareSDK.initSDK(this);
        initView();

    }

    public void initView()
    {
        mLeftButton = (Button) findViewById(R.id.top_left_btn);
        mRightButton = (Button) findViewById(R.id.top_right_btn);
        mTitleImageView = (ImageView) findViewById(R.id.top_title);

        mLeftButton.setOnClickListener(this);
        mRightButton.setVisibility(View.GONE);

        mShareQzoneBtn = (Button) findViewById(R.id.share_qzone_btn);
        mShareFriendBtn = (Button) findViewById(R.id.share_wxpy_btn);
        mShareQzoneBtn.setOnClickListener(this);
        mShareFriendBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.top_left_btn:
                finish();
                break;
            case R.id.share_qzone_btn:
                shareQzone();
                break;
            case R.id.share_wxpy_btn:
                shareWX();
                break;
            default:
                break;
        }
    }

    /**
     * 分享QQ空间
     */
    public void shareQzone()
    {
        // The flag is set before the network check and reset if the check fails, so a tap with no
        // network leaves Qzone sharing available.
        if (!isShareQzone)
        {
            isShareQzone = true;
            if (!Utils.isNetWorkAvaiable(this))
            {
                showToast(R.string.net_work_connect_fail);
                isShareQzone = false;
            }
            else
            {
                // The Qzone share is a link share with a title, text, title URL, image URL and
                // site fields. The image URL gets the current time appended as a query, so each
                // share uses a distinct URL.
                QZone.ShareParams sp = new QZone.ShareParams();
                sp.setTitle("我的世界盒子");
                sp.setText("这次你再错过就不要找我了，我的世界盒子，让你的世界不只是你，快来试试吧！"
                        + "http://app.example/down?app=1&type=2&channel=1001");
                sp.setTitleUrl("http://app.example/down?app=1&type=2&channel=1001");
                sp.setImageUrl("http://static.app.example/img/share_dicode.png?"
                        + System.currentTimeMillis());

                sp.setSite("我的世界盒子");
                sp.setSiteUrl("http://app.example/down?app=1&type=2&channel=1001");

                Platform qzone = ShareSDK.getPlatform(QZone.NAME);
                qzone.setPlatformActionListener(this); // 设置分享事件回调
                qzone.share(sp);
            }
        }

    }

    /**
     * 分享微信朋友圈;
     */
    public void shareWX()
    {
        // Unlike shareQzone, this checks the network before the busy flag, so a tap with no
        // network never sets isSharePY.
        if (!Utils.isNetWorkAvaiable(this))
        {
            showToast(R.string.net_work_connect_fail);
        }
        else if (!isSharePY)
        {
            isSharePY = true;
            Platform wxpy = ShareSDK.getPlatform(this, WechatMoments.NAME);
            wxpy.setPlatformActionListener(this); // 设置分享事件回调
            WechatMoments.ShareParams wsp = new WechatMoments.ShareParams();
            // The Moments share is an image share: a bitmap decoded from a drawable goes in as
            // imageData, with no link or text.
            wsp.shareType = Platform.SHARE_IMAGE;
            wsp.imageData = BitmapFactory
                    .decodeResource(getResources(), R.drawable.share_erweima_bg);
            wxpy.share(wsp);
        }
    }

    /**
     * 分享取消操作;
     */
    @Override
    public void onCancel(Platform platform, int action)
    {
        setShareFlag(platform);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> arg2)
    {
        // Any platform that completes gets the same toast; setShareFlag then picks which flag to
        // clear by the platform's name.
        showToast("分享成功了~");
        setShareFlag(platform);
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable)
    {
        // Errors are sorted by the exception's simple class name: the three WeChat names give the
        // client-missing toast, and every other error gives the generic failure toast.
        String expName = throwable.getClass().getSimpleName();
        LogManager.e("share error:" + expName);
        if ("WechatClientNotExistException".equals(expName)
                || "WechatTimelineNotSupportedException".equals(expName)
                || "WechatFavoriteNotSupportedException".equals(expName))
        {
            showToast("没有安装微信客户端或者客户端版本低");
        }
        else
        {
            showToast("分享失败了~");
        }
        setShareFlag(platform);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Both flags are cleared on every resume, including the first one after onCreate, when
        // they are already false.
        isShareQzone = false;
        isSharePY = false;
    }

    private void setShareFlag(Platform platform)
    {
        // A platform whose name matches neither QZone nor WechatMoments leaves both flags
        // unchanged.
        String name = platform.getName();
        if (name.equals(QZone.NAME))
        {
            isShareQzone = false;
        }
        else if (name.equals(WechatMoments.NAME))
        {
            isSharePY = false;
        }
    }
}
