/*
 * Receives the device id requested through BaseSdk.getDeviceId.
 */
package com.renvanex.base;

public interface ObtainDeviceidCallback {

	void onReceived(String deviceId);
	
}
