package com.renvanex.gamebox.module;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.renvanex.gamebox.MyApplication;
import com.renvanex.gamebox.R;
import com.renvanex.gamebox.view.LoadingDialog;
import com.renvanex.gamebox.vo.UserVO;

/**
 * Activity的基类: the application, the logged-in user (the application's own instance), toasts
 * and one reused loading dialog, as BaseFragment does for fragments.
 */
public class BaseActivity extends Activity {
	private LoadingDialog mLoadingDialog;

	protected MyApplication mApplication;

	protected UserVO mUserVO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (MyApplication) getApplication();
		mUserVO = mApplication.getUserVO();
	}

	/**
	 * toast消息, on the application context so it outlives a finishing activity.
	 */
	public void showToast(String msg) {
		Toast.makeText(mApplication, msg, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int resourId) {
		showToast(getString(resourId));
	}

	/* 进度提示框 */
	public void showLoadingDialog(String text) {
		if (mLoadingDialog == null)
			mLoadingDialog = new LoadingDialog(this, text, R.style.dialog);
		else {
			mLoadingDialog.setMessage(text);
		}
		mLoadingDialog.show();
	}

	public void cancelLoadingDialog() {
		if (mLoadingDialog != null)
			mLoadingDialog.dismiss();
	}
}
