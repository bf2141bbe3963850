package com.renvanex.gamebox.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renvanex.gamebox.vo.MapVO;
import com.renvanex.gamebox.vo.ServicesVO;
import com.renvanex.gamebox.vo.UserVO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JSONUtilTest {

	@Test
	public void fillsNestedAreaLists() throws Exception {
		List<ServicesVO> services = JSONUtil.parseJSONArray(new JSONArray(
				"[{\"servername\":\"一区\",\"areas\":[{\"areaid\":3,\"areaname\":\"华东\"},{\"areaid\":\"4\",\"areaname\":\"华南\"}]}]"),
				ServicesVO.class);
		assertEquals("一区", services.get(0).getServername());
		assertEquals(2, services.get(0).getAreas().size());
		assertEquals("3", services.get(0).getAreas().get(0).getAreaid());
		assertEquals("华南", services.get(0).getAreas().get(1).getAreaname());
	}

	@Test
	public void convertsNumbersAndIgnoresUnknownKeys() throws Exception {
		UserVO user = JSONUtil.parseJSONObject(new JSONObject(
				"{\"user_id\":10086,\"avatar_index\":\"003\",\"user_nick\":\"小明\",\"extra\":1}"), UserVO.class);
		assertEquals("10086", user.getUser_id());
		assertEquals("003", user.getAvatar_index());
		MapVO map = JSONUtil.parseJSONObject(new JSONObject("{\"id\":\"12\",\"size\":5000000000,\"ctime\":\"1400000000\"}"),
				MapVO.class);
		assertEquals(12, map.getId());
		assertEquals(5000000000L, map.getSize());
		assertEquals(1400000000L, map.getCtime());
	}

	@Test
	public void badInputGivesNullEmptyOrParseError() throws Exception {
		assertNull(JSONUtil.parseJSONObject(new JSONObject("{\"id\":\"abc\"}"), MapVO.class));
		assertNull(JSONUtil.parseJSONObject(null, MapVO.class));
		assertTrue(JSONUtil.parseJSONArray(null, MapVO.class).isEmpty());
		assertEquals(0, JSONUtil.getJSONCode("{\"code\":0,\"data\":[]}"));
		assertEquals(-2, JSONUtil.getJSONCode(null));
		assertEquals(-2, JSONUtil.getJSONCode("<html>"));
	}
}
