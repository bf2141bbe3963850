package com.renvanex.gamebox.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilsTest {

	@Test
	public void requestUrlEncodesMethodAndPositionalParameters() {
		assertEquals("method=Feedback-add&p1=%E5%A5%BD+%E7%94%A8%26%3D%3F&p2=",
				Utils.requestUrl("Feedback-add", "好 用&=?", null));
		assertEquals("method=Msg-get", Utils.requestUrl("Msg-get"));
	}
}
