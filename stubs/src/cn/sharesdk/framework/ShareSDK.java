package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * Stand-in for the share SDK (not served anywhere): its platforms hand the content to Android's
 * share chooser.
 */
public class ShareSDK {

	private static Context mContext;

	public static void initSDK(Context context) {
		mContext = context;
	}

	public static Platform getPlatform(String name) {
		return getPlatform(mContext, name);
	}

	public static Platform getPlatform(Context context, String name) {
		return QZone.NAME.equals(name) ? new QZone(context) : new WechatMoments(context);
	}
}
