/*
 * Shows a hint line and an optional download or update button for the installed package
 * "com.mojang.minecraftpe". The constructors read the XML attributes and then build the layout,
 * and initView wires the button before initData picks the text, button background and visibility.
 * The choice compares the installed version with the GameVO given to setGameInfo, and setGameInfo
 * re-runs that choice. A click opens the GameVO's download URL with ACTION_VIEW, or shows a toast
 * when there is no network.
 */
package com.renvanex.gamebox.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvanex.gamebox.R;
import com.renvanex.gamebox.util.Utils;
import com.renvanex.gamebox.vo.GameVO;

public class GameHintView extends LinearLayout {

    private Context mContext;
    private PackageInfo mPackageInfo; //mc游戏的包信息
    private View mHintView;
    private LayoutInflater mLayoutInflater;
    private TextView mHintTextView;
    private Button mButton;
    private boolean mHasButton;
    private String mHintStr;
    private GameVO mGameVO;
    
    /**
     * Created from code, hasButton stays false and no hint text is set, so the button starts
     * hidden.
     */
    public GameHintView(Context context) {
        super(context);
        mContext = context;
        initLayout();
    }
    
    public GameHintView(Context context,AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GameHintView);
        // hasButton defaults to false when the attribute is absent.
        mHasButton = typedArray.getBoolean(R.styleable.GameHintView_hasButton, false);
        mHintStr = typedArray.getString(R.styleable.GameHintView_hinttext);
        typedArray.recycle();
        initLayout();
    }
    
    public void initLayout(){
        mLayoutInflater = LayoutInflater.from(mContext);
        // Inflated without a parent, so the layout params are supplied explicitly in addView
        // below.
        mHintView = mLayoutInflater.inflate(R.layout.game_hint_layout, null);
        initView(mHintView);
        addView(mHintView,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
    
    public void initView(View view){
        mHintTextView = (TextView) view.findViewById(R.id.game_hint_textview);
        mButton = (Button) view.findViewById(R.id.game_hint_btn);
        mButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                // Clicks do nothing until setGameInfo has supplied a GameVO.
                if (mGameVO != null) {
                    if (!Utils.isNetWorkAvaiable(mContext)) {
                        Toast.makeText(mContext, R.string.loading_neterror_tip, Toast.LENGTH_SHORT).show();
                    }else {
                        Uri uri = Uri.parse(mGameVO.getDown_url());
                        Intent downloadIntent = new Intent(Intent.ACTION_VIEW, uri);
                        mContext.startActivity(downloadIntent);
                    }
                }
            }
        });
        if (mHasButton) {
            initData();
        }else {
            mButton.setVisibility(View.GONE);
        }
        // Runs after initData, so an XML hint text replaces whatever initData wrote at
        // construction time.
        if (mHintStr != null) {
            mHintTextView.setText(mHintStr);
        }
    }
    
    /**
     * Four cases: not installed (download look, visible only with a GameVO), installed with no
     * GameVO (version shown, button hidden), installed older than the GameVO (update button
     * visible), installed same or newer (button hidden).
     */
    public void initData(){
        /**
         * 判断mc是否安装，提示用户升级
         */
        mPackageInfo = Utils.getPackageInfoByPackageName(mContext,"com.mojang.minecraftpe");
        if (mPackageInfo == null) { //如果当前mc包信息为空，则代表没有安装mc
            mHintTextView.setText(R.string.hint_noinstall_tip);
            mButton.setBackgroundResource(R.drawable.btn_download_bg);
            if (mGameVO == null) {
                mButton.setVisibility(View.GONE);
            }else {
                mButton.setVisibility(View.VISIBLE);
            }
        }else {
            if (mGameVO == null) {
                mButton.setBackgroundResource(R.drawable.btn_update_bg);
                mButton.setVisibility(View.GONE);
                mHintTextView.setText(String.format(mContext.getString(R.string.hint_versioncode_other_tip), mPackageInfo.versionName));
            } else {
                // For example, an installed versionCode of 10 against a GameVO version_code of 12
                // shows the update button, while 12 against 12 hides it.
                if (mPackageInfo.versionCode < mGameVO.getVersion_code()) {
                    mButton.setBackgroundResource(R.drawable.btn_update_bg);
                    mButton.setVisibility(View.GONE);
                    mHintTextView.setText(String.format(mContext.getString(R.string.hint_versioncode_tip), mPackageInfo.versionName,mGameVO.getVersion_name()));
                    mButton.setVisibility(View.VISIBLE);
                }else { //安装了最新的mc
                    mButton.setVisibility(View.GONE);
                    mHintTextView.setText(String.format(mContext.getString(R.string.hint_versioncode_tip), mPackageInfo.versionName,mGameVO.getVersion_name()));
                    mButton.setVisibility(View.GONE);
                }
            }
        }
    }
    
    /**
     * initData runs here even when hasButton was false, so a view built without a button can still
     * show one.
     */
    public void setGameInfo(GameVO gamevo){
        this.mGameVO = gamevo;
        initData();
    }
    
    
}
