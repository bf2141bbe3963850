package com.renvanex.woa;

/**
 * Stand-in for the sign-in SDK's listener; called on the main thread.
 */
public interface OnCheckAccountExistListener {
	void onSuccess(boolean exist, String msg);

	void onFailure(int code, String msg);
}
