/*
 * Dialog for entering a nickname, with a save button and a close button whose listeners come from
 * the caller. onCreate inflates the layout and finds the text field and buttons, so the setters
 * and getNickName depend on the dialog having been created first.
 */
package com.renvanex.gamebox.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.renvanex.gamebox.R;
import com.renvanex.gamebox.util.DisplayUtil;

public class RegisterMCNickNameDialog extends Dialog {

    private EditText mEditText;
    private Button mButton;
    private Button mCloseButton;
    private Context mContext;
    private View mView;
    private View.OnClickListener mClickListener;
    
    public RegisterMCNickNameDialog(Context context,int theme) {
        super(context, theme);
        this.mContext = context;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_changenickname_layout, null);
        // Same sizing as the other dialogs: window width minus the dialog margin dimension.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)(DisplayUtil.Winwidth - mContext.getResources().getDimension(R.dimen.dialog_window_margin)), RelativeLayout.LayoutParams.WRAP_CONTENT);
        mButton = (Button) mView.findViewById(R.id.button_save);
        mEditText = (EditText) mView.findViewById(R.id.chang_nickname_edit);
        mCloseButton = (Button) mView.findViewById(R.id.download_close_btn);
        this.setContentView(mView, layoutParams);
    }
    
    /**
     * mButton is set in onCreate, so this needs the dialog created first; a null listener leaves
     * any earlier listener in place.
     */
    public void setOnClickListener(View.OnClickListener onClickListener){
        mClickListener = onClickListener;
        if (mClickListener != null) {
            mButton.setOnClickListener(mClickListener);
        }

    }
    
    /**
     * Before onCreate the close button is null and the listener is dropped, not kept for later.
     */
    public void setCloseClickListener(View.OnClickListener onClickListener){
        if (mCloseButton!=null) {
            mCloseButton.setOnClickListener(onClickListener);
        }
    }
    
    /**
     * Returns the raw text, which may be empty, and needs onCreate to have run.
     */
    public String getNickName(){
       return mEditText.getText().toString();
    }
}
