package com.renvanex.woa;

/**
 * Stand-in for the sign-in SDK's token: the session of the last login or SMS registration.
 */
public class TokenInfo {

	private String mSessionId;

	public TokenInfo(String sessionId) {
		mSessionId = sessionId;
	}

	public String getSessionId() {
		return mSessionId;
	}
}
