/*
 * Row of small indicator images, one per page, with one image marked selected at a time.
 * addNavigationView builds the images and selects the first. setSelected(int) then moves the mark,
 * using the stored index of the previously selected image.
 */
package com.renvanex.gamebox.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvanex.gamebox.R;

public class NavigationView extends LinearLayout {

    private Context mContext;

    /**
     * Index of the currently marked image, 0 after addNavigationView selects the first one.
     */
    private int selected=0;
    
    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    /**
     * Appends images without removing existing ones, so calling it twice doubles the row.
     */
    public void addNavigationView(int size) {
        for (int i = 0; i < size; i++) {
            ImageView navView = new ImageView(mContext);
            navView.setImageResource(R.drawable.images_nav);
            if (i == 0) {
                navView.setSelected(true);
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.rightMargin = 2;
            this.addView(navView, lp);
        }
    }

    /**
     * Overloads View.setSelected(boolean). With three images, setSelected(2) moves the mark from 0
     * to 2, while setSelected(5) is ignored because no child exists at that index.
     */
    public void setSelected(int selected) {
        //先判断2个图标是否是同时存在的，保证ViewGroup中的元素已经装入完成
        if (this.getChildAt(selected) != null && this.getChildAt(this.selected) != null) {
            this.getChildAt(this.selected).setSelected(false);
            this.getChildAt(selected).setSelected(true);
            this.selected = selected;
        }
    }
}
