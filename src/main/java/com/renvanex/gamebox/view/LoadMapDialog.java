/*
 * Modal progress dialog for a map download. It cannot be dismissed with back, and its progress bar
 * takes a 0–100 value through setProgress.
 */
package com.renvanex.gamebox.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.renvanex.gamebox.R;
import com.renvanex.gamebox.util.DisplayUtil;

public class LoadMapDialog extends Dialog {

    private Context mContext;
    private View mView;
    ProgressBar mProgressBar;
    
    public LoadMapDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        this.setCancelable(false);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_download_map_layout, null);
        mProgressBar = (ProgressBar) mView.findViewById(R.id.apk_download_progress);
        // A maximum of 100 lets callers pass a percentage directly.
        mProgressBar.setMax(100);
        // Width is the window width less the dialog margin dimension on the sides.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)(DisplayUtil.Winwidth - mContext.getResources().getDimension(R.dimen.dialog_window_margin)), RelativeLayout.LayoutParams.WRAP_CONTENT);
        this.setContentView(mView, layoutParams);
    }
    
    /**
     * mProgressBar exists only after onCreate, so this must not be called before the dialog is
     * first shown.
     */
    public void setProgress(int persent){
        mProgressBar.setProgress(persent);
    }
}
