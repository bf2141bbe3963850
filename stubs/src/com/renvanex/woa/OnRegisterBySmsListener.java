package com.renvanex.woa;

/**
 * Stand-in for the sign-in SDK's listener; called on the main thread.
 */
public interface OnRegisterBySmsListener {
	void onSuccess(String result);

	void onFailure(int code, String msg);
}
