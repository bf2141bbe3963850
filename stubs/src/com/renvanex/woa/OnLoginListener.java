package com.renvanex.woa;

/**
 * Stand-in for the sign-in SDK's listener; called on the main thread.
 */
public interface OnLoginListener {
	void onSuccess(String sessionId, String sndaId, String ext);

	void onFailure(int code, String msg);
}
