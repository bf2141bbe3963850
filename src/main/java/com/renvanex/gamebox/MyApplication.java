/*
 * Holds process-wide state for the app. On creation it registers itself as the static instance,
 * initializes the two SDKs, adds a shortcut and, when Material.materials is still null, starts
 * background loaders for item data and icons. Other code reaches it through getInstance() to share
 * one lazily built Volley request queue, the session id, user, game and service data, and the
 * update-prompt flags. Static helpers that read mInstance need onCreate to have run first.
 */
package com.renvanex.gamebox;

import android.app.Application;
import android.os.Environment;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.renvanex.base.BaseSdk;
import com.renvanex.gamebox.pocketinveditor.io.xml.MaterialIconLoader;
import com.renvanex.gamebox.pocketinveditor.io.xml.MaterialLoader;
import com.renvanex.gamebox.pocketinveditor.material.Material;
import com.renvanex.gamebox.util.Utils;
import com.renvanex.gamebox.vo.GameVO;
import com.renvanex.gamebox.vo.ServicesVO;
import com.renvanex.gamebox.vo.UserVO;
import com.renvanex.woa.WoaSdk;

import java.io.File;
import java.util.List;

public class MyApplication extends Application {
	
	public static final String TAG = MyApplication.class.getSimpleName();
	
	/**
	 * Set in onCreate, so getInstance returns null and getAppCacheDir cannot work before the
	 * application is created.
	 */
	private static MyApplication mInstance;
	
	/** 用户信息            **/
	private UserVO mUserVO;
	/**  本游戏信息                 **/
	private GameVO mGameVO;
	
	/**
	 * SessionId
	 */
	private String mSessionId;
	
	private RequestQueue mRequestQueue;
	
	/** 更新数据*/
	private List<ServicesVO> mServiceList;
	
	/** 是否显示了更新窗口**/
	public static boolean hasShow=false;
	
	/** 更新检测时间**/
	private  long mCheckUpdateTime;
	
	private boolean mUpdateShow;
	
	/** 我们的文件目录              **/
	public static final String OUR_SD_DIR = "/renvanex/worldbox/";
	
	//手机唯一标示
	public static  String UUID;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so that getInstance already returns this object during the calls below.
		mInstance = this;
		BaseSdk.init(this);
		WoaSdk.init(this);
		Utils.addShortcut(getApplicationContext());
		// The loaders run only when no material data exists yet.
		if(Material.materials == null) {
			loadMaterials();
		}
	}
	
	private void loadMaterials() {
		// The item-data parser and the icon loader each start on their own thread with no ordering
		// between them, and onCreate returns without waiting for either.
		new Thread(new MaterialLoader(getResources().getXml(R.xml.item_data)))
				.start();
		new Thread(new MaterialIconLoader(getApplicationContext())).start();
	}
	
	/**
	 *  从薇托到现在是否超过10分钟,返回值是true代表应该去跟新数据
	 * @return
	 */
	public  boolean getCheckUopdateTimeShowTip(){
		// The first call stores the current time and returns true. Later calls return true only
		// once more than 600000 ms (10 × 60 × 1000) have passed since that stored time. Example:
		// stored at t, a call at t + 5 min gives false and a call at t + 11 min gives true. The
		// stored time is written only while it is zero.
		boolean st=false;
		long current=System.currentTimeMillis();
		if(mCheckUpdateTime==0){
			mCheckUpdateTime=current;
			st=true;
		}else{
			if((System.currentTimeMillis()-mCheckUpdateTime)>10*60*1000){
				st=true;
			}
		}
		return st;
	}
	
	/**
	 * 获取应用程序专有目录
	 * @return
	 */
	public static File getAppCacheDir() {
		File cacheDir = null;
		String sdPath = getSDPath();
		// With mounted external storage the result is the storage root plus OUR_SD_DIR; otherwise
		// it is the app's internal cache directory.
		if (!TextUtils.isEmpty(sdPath)) {
			sdPath += OUR_SD_DIR;
			cacheDir = new File(sdPath);
		} else {
			cacheDir = mInstance.getCacheDir();
		} 
		return cacheDir;
	}
	
	public static String getSDPath() { 
		// Returns null unless the storage state is MEDIA_MOUNTED.
		boolean sdCardExist = Environment.getExternalStorageState().equals(    
		        android.os.Environment.MEDIA_MOUNTED);  //判断sd卡是否存在  
		String file = null;
		if (sdCardExist) {     
			file = Environment.getExternalStorageDirectory().getAbsolutePath();
		}     
		return file;
	}  
	
	public static synchronized MyApplication getInstance() {
		return mInstance;
	}
	
	
	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return mRequestQueue;
	}
	
	/**
	 * 添加请求到队列中
	 * @param req
	 * 			{@link Request}
	 * @param tag
	 */
	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// A null or empty tag falls back to TAG, the same tag the one-argument overload uses, so
		// cancelPendingRequests(TAG) cancels both kinds.
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		getRequestQueue().add(req);
	}
	
	public <T> void addToRequestQueue(Request<T> req) {
		req.setTag(TAG);
		getRequestQueue().add(req);
	}
	
	public void cancelPendingRequests(Object tag) {
		// If no request was ever added, the queue was never built and there is nothing to cancel.
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(tag);
		}
	}
	
	public void setSessionId(String sessionId) {
		this.mSessionId = sessionId;
	}
	
	public String getSessionId() {
		return mSessionId;
	}
	
	public static boolean hasShowUpdate(){
		return hasShow;
	}
	
	public static void setShowUpdate(boolean st){
		hasShow=st;
	}
	
	public UserVO getUserVO() {
		return mUserVO;
	}

	public void setUserVO(UserVO userVO) {
		this.mUserVO = userVO;
	}

	
	public List<ServicesVO> getServiceList() {
		return mServiceList;
	}

	
	public void setServiceList(List<ServicesVO> mServiceList) {
		this.mServiceList = mServiceList;
	}

	
	public GameVO getGameVO() {
		return mGameVO;
	}

	
	public void setGameVO(GameVO mGameVO) {
		this.mGameVO = mGameVO;
	}

	
	
}
