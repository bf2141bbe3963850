/*
 * Dialog that shows an animated image beside a message. The message given to the constructor, or
 * to setMessage before the dialog is first shown, is applied in onCreate. A later setMessage
 * updates the visible text directly.
 */
package com.renvanex.gamebox.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvanex.gamebox.R;

public class LoadingDialog extends Dialog {

    private View mView;
    private Context mContext;
    private String mMessage;
    private TextView mTipTextView;
    
    public LoadingDialog(Context context, String msg,int theme) {
        super(context, theme);
        mContext = context;
        // Stored rather than applied, because the text view does not exist until onCreate.
        mMessage = msg;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mView = LayoutInflater.from(mContext).inflate(R.layout.loading_dialog, null);
        LinearLayout layout = (LinearLayout) mView.findViewById(R.id.dialog_view);
        ImageView spaceshipImage = (ImageView) mView.findViewById(R.id.img);
        mTipTextView = (TextView) mView.findViewById(R.id.tipTextView);

        // Load the animation defined in loading_animation.xml
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
                mContext, R.anim.loading_animation);

        spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        // Applies the latest message, including any set through setMessage before the dialog was
        // shown.
        mTipTextView.setText(mMessage);
        // The content is the dialog_view layout found inside the inflated view, sized to fill the
        // dialog.
        setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }
    
    /**
     * 设置dialog显示信息
     */
    public void setMessage(String str){
        mMessage = str;
        // Before onCreate the text view is null, so only the stored message changes.
        if (mTipTextView != null) {
            mTipTextView.setText(mMessage);
        }
    }
}
