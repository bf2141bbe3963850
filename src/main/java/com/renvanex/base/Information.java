/*
 * Wraps a string map of device and app details. Each getter reads one fixed key and returns null
 * when it is absent, and putData adds or replaces an entry, returning the previous value.
 * getDataMap hands out the live map itself, so edits through it show in the getters.
 */
package com.renvanex.base;

import java.util.HashMap;
import java.util.Map;

public class Information {

	private Map<String, String> values = new HashMap<String, String>();

	public String getDeviceId() {
		return values.get("deviceId");
	}

	public String getDeviceOS() {
		return values.get("deviceOS");
	}

	public String getDeviceOsVer() {
		return values.get("deviceOsVer");
	}
	
	public String getDeviceType() {
		return values.get("deviceType");
	}
	
	public String getDeviceVersionCode() {
		return values.get("deviceVersionCode");
	}
	
	public String getDeviceNetwork() {
		return values.get("deviceNetwork");
	}
	
	public String getDeviceCarrier() {
		return values.get("deviceCarrier");
	}
	
	public String getDevicePixel() {
		return values.get("devicePixel");
	}
	
	public String getDeviceMobile() {
		return values.get("deviceMobile");
	}
	
	public String getAppVersionName() {
		return values.get("appVersionName");
	}
	
	public String getAppVersionCode() {
		return values.get("appVersionCode");
	}
	
	public String getData(String key) {
		return values.get(key);
	}
	
	public String putData(String key, String value) {
		return values.put(key, value);
	}

	public Map<String, String> getDataMap() {
		return values;
	}
}
