package com.renvanex.base;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Build;

import com.renvanex.gamebox.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseSdkTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void informationComesFromTheDevice() {
		Information info = BaseSdk.getInformation(context);
		assertEquals(Build.MODEL, info.getDeviceType());
		assertEquals(Build.VERSION.RELEASE, info.getDeviceOsVer());
		assertEquals("1.0", info.getAppVersionName());
		assertEquals(Utils.getUUID(context).toString(), info.getDeviceId());
		final String[] deviceId = new String[1];
		BaseSdk.getDeviceId(context, new ObtainDeviceidCallback() {
			@Override
			public void onReceived(String id) {
				deviceId[0] = id;
			}
		});
		assertEquals(info.getDeviceId(), deviceId[0]);
	}

	@Test
	public void loadPluginWithoutPluginReportsNoPlugin() {
		final int[] code = { -1 };
		BaseSdk.loadPlugin(context, "missing", new OnLoadPluginListener() {
			@Override
			public void onSuccess(Class<?> mClass, int version) {
			}

			@Override
			public void onFailure(int errorCode, String message) {
				code[0] = errorCode;
			}
		});
		assertEquals(OnLoadPluginListener.ERROR_CODE_NO_PLUGIN, code[0]);
	}
}
