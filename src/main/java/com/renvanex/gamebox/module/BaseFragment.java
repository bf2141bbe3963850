/*
 * Gives every fragment shared setup and helpers. onCreate records the host activity and the
 * application and turns on Umeng error capture. onResume and onPause report page start and end to
 * Umeng under mTag, which this class never assigns. The class also offers toast helpers and a
 * single loading dialog that is created once and then reused.
 */
package com.renvanex.gamebox.module;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.renvanex.gamebox.MyApplication;
import com.renvanex.gamebox.R;
import com.renvanex.gamebox.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * Fragment的基类 提供Fragment的创建和destroy时的方法
 */
public class BaseFragment extends Fragment {
    private LoadingDialog mLoadingDialog;

    /**
     * Application
     */
    protected MyApplication mApplication;

    /**
     * FragmentActivity
     */
    protected FragmentActivity mActivity;

    /**
     * 标识当前Fragment是否已经初始化完成
     */
    protected boolean mIsInit;

    /**
     * Umeng的tag
     */
    protected String mTag;

    /**
     * Umeng中文的Tag name
     */
    protected String mChineseTag;

    public BaseFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = getActivity();
        // 自动获取异常
        MobclickAgent.onError(mActivity);
        // The cast means the app's Application class must be MyApplication, or onCreate throws
        // ClassCastException.
        mApplication = (MyApplication) mActivity.getApplication();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * 做一些初始化的工作
     */
    public void initData() {
        // Only sets the flag that isInit reports; nothing in this class clears it.
        mIsInit = true;
    }

    /**
     * 返回当前Fragment是否已经初始化完成
     */
    public boolean isInit() {
        return mIsInit;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mTag);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mTag);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * toast消息
     * 
     * @param msg
     */
    public void showToast(String msg) {
        // Uses the application context stored in onCreate, so call this only after onCreate has
        // run.
        Toast.makeText(mApplication, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * toast消息
     * 
     * @param resourId
     */
    public void showToast(int resourId) {
        // getString can throw, for example when the fragment is detached or the id is missing; the
        // exception is swallowed and no toast is shown.
        try {
            showToast(getString(resourId));
        } catch (Exception e) {
        }
    }

    /* 进度提示框 */
    public void showLoadingDialog(String text) {

        // The first call builds the dialog on the current activity with the given text; later
        // calls only swap the message on that same dialog.
        if (mLoadingDialog == null)
            mLoadingDialog = new LoadingDialog(getActivity(), text, R.style.dialog);
        else {
            mLoadingDialog.setMessage(text);
        }
        mLoadingDialog.show();

    }

    public void cancelLoadingDialog() {
        // Does nothing if showLoadingDialog was never called.
        if (mLoadingDialog != null)
            mLoadingDialog.dismiss();
    }
}
