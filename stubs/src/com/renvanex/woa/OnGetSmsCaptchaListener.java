package com.renvanex.woa;

/**
 * Stand-in for the sign-in SDK's listener; called on the main thread.
 */
public interface OnGetSmsCaptchaListener {
	void onSuccess(String result);

	void onFailure(int code, String msg);
}
