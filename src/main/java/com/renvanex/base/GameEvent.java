/*
 * Turns game analytics calls into custom events: each public on/user method copies an info
 * object's fields into a HashMap and hands it to BaseSdk.onEvent under a fixed numeric id that
 * also serves as the label. The nested info classes carry those fields, and the ones extending
 * BaseInfo start with new-user, new-game and new-area flags copied from static state that
 * BaseSdk.init fills through BaseInfo.init. A successful onLogin records the session start and
 * schedules onOverTime for 23:59:59 local time on a Handler. onLoginOut and onOverTime report a
 * duration and restart the session clock, and onLoginOut also cancels the pending task.
 */
package com.renvanex.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class GameEvent {

	/**
	 * Milliseconds from the last onLogin to 23:59:59 that day. Every onLogin sets it whatever its
	 * type, and onOverTime reads it when it runs, so a later login changes the duration a pending
	 * task reports.
	 */
	private static long overTimeMillis;
	/**
	 * Handler and Runnable of the one pending overtime callback; postOverTime replaces both and
	 * onLoginOut uses them to cancel it.
	 */
	private static Handler overTimeHandler;
	private static Runnable overTimeTask;
	/**
	 * Wall-clock start of the current session, reset by onLogin, onLoginOut and onOverTime; it is
	 * 0 until then, so a logout before any login reports the seconds since the epoch.
	 */
	private static long sessionStartTime;

	/**
	 * Milliseconds from time until 23:59:59 local time on the same day. For example, time at 23:59:00
	 * gives 59000. The deprecated Date fields use the default time zone.
	 */
	private static long diffTimeForOverTime(long time) {
		Date nowTime = new Date(time);
		Date over = new Date(nowTime.getYear(), nowTime.getMonth(),
				nowTime.getDate(), 23, 59, 59);
		return over.getTime() - nowTime.getTime();
	}

	/**
	 * Whole seconds elapsed since time, clamped to 0 when time is in the future. The int cast
	 * truncates durations longer than about 68 years.
	 */
	private static int diffTimeFormCurrentTime(long time) {
		Date nowTime = new Date(System.currentTimeMillis());
		Date beginTime = new Date(time);
		long diffTime = nowTime.getTime() - beginTime.getTime();
		if (diffTime < 0) {
			diffTime = 0;
		}
		return (int) (diffTime / 1000);
	}

	/**
	 * Walks every network interface and returns the host address of the first non-loopback address
	 * met, which may be IPv4 or IPv6 depending on enumeration order, or null when there is none. A
	 * SocketException propagates, and the info constructors replace it with a fallback string.
	 */
	public static String getIpAddress() throws Exception {
		for (Enumeration<NetworkInterface> en = NetworkInterface
				.getNetworkInterfaces(); en.hasMoreElements();) {
			NetworkInterface intf = en.nextElement();
			for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
					.hasMoreElements();) {
				InetAddress inetAddress = enumIpAddr.nextElement();
				if (!inetAddress.isLoopbackAddress()) {
					return inetAddress.getHostAddress();
				}
			}
		}
		return null;
	}

	/**
	 * Event id and label are both 60. Primitives such as price and itemNum are boxed into the map,
	 * and the three new flags go in as 1 or 0 through toInt; a null info throws
	 * NullPointerException before anything is sent.
	 */
	public static void onBuyItem(Context cxt, ItemInfo info) {
		Map<String, Object> eventParams = new HashMap<String, Object>();
		eventParams.put("type", info.buyType);
		eventParams.put("price", info.price);
		eventParams.put("itemType", info.itemType);
		eventParams.put("itemId", info.itemId);
		eventParams.put("itemName", info.itemName);
		eventParams.put("itemNum", info.itemNum);
		eventParams.put("userName", info.userName);
		eventParams.put("userId", info.userId);
		eventParams.put("userType", info.userType);
		eventParams.put("areaId", info.areaId);
		eventParams.put("areaName", info.areaName);
		eventParams.put("serverId", info.serverId);
		eventParams.put("serverName", info.serverName);
		eventParams.put("isUserNew", info.toInt(info.isUserNew));
		eventParams.put("isGameNew", info.toInt(info.isGameNew));
		eventParams.put("isAreaNew", info.toInt(info.isAreaNew));
		eventParams.put("roomName", info.roomName);
		eventParams.put("clientIp", info.clientIp);
		BaseSdk.onEvent(cxt, "60", "60", eventParams);
	}

	/**
	 * Same field set as onBuyItem except that consume replaces price, sent under id 66.
	 */
	public static void onCostCoin(Context cxt, ItemInfo info) {
		Map<String, Object> eventParams = new HashMap<String, Object>();
		eventParams.put("type", info.buyType);
		eventParams.put("consume", info.consume);
		eventParams.put("itemType", info.itemType);
		eventParams.put("itemId", info.itemId);
		eventParams.put("itemName", info.itemName);
		eventParams.put("itemNum", info.itemNum);
		eventParams.put("userName", info.userName);
		eventParams.put("userId", info.userId);
		eventParams.put("userType", info.userType);
		eventParams.put("areaId", info.areaId);
		eventParams.put("areaName", info.areaName);
		eventParams.put("serverId", info.serverId);
		eventParams.put("serverName", info.serverName);
		eventParams.put("isUserNew", info.toInt(info.isUserNew));
		eventParams.put("isGameNew", info.toInt(info.isGameNew));
		eventParams.put("isAreaNew", info.toInt(info.isAreaNew));
		eventParams.put("roomName", info.roomName);
		eventParams.put("clientIp", info.clientIp);
		BaseSdk.onEvent(cxt, "66", "66", eventParams);
	}

	/**
	 * Same map as onCostCoin, differing only in the event id.
	 */
	public static void onCostItem(Context cxt, ItemInfo info) {
		Map<String, Object> eventParams = new HashMap<String, Object>();
		eventParams.put("type", info.buyType);
		eventParams.put("consume", info.consume);
		eventParams.put("itemType", info.itemType);
		eventParams.put("itemId", info.itemId);
		eventParams.put("itemName", info.itemName);
		eventParams.put("itemNum", info.itemNum);
		eventParams.put("userName", info.userName);
		eventParams.put("userId", info.userId);
		eventParams.put("userType", info.userType);
		eventParams.put("areaId", info.areaId);
		eventParams.put("areaName", info.areaName);
		eventParams.put("serverId", info.serverId);
		eventParams.put("serverName", info.serverName);
		eventParams.put("isUserNew", info.toInt(info.isUserNew));
		eventParams.put("isGameNew", info.toInt(info.isGameNew));
		eventParams.put("isAreaNew", info.toInt(info.isAreaNew));
		eventParams.put("roomName", info.roomName);
		eventParams.put("clientIp", info.clientIp);
		BaseSdk.onEvent(cxt, "61", "61", eventParams);
	}

	/**
	 * Same map as onCostCoin, differing only in the event id.
	 */
	public static void onCostSilver(Context cxt, ItemInfo info) {
		Map<String, Object> eventParams = new HashMap<String, Object>();
		eventParams.put("type", info.buyType);
		eventParams.put("consume", info.consume);
		eventParams.put("itemType", info.itemType);
		eventParams.put("itemId", info.itemId);
		eventParams.put("itemName", info.itemName);
		eventParams.put("itemNum", info.itemNum);
		eventParams.put("userName", info.userName);
		eventParams.put("userId", info.userId);
		eventParams.put("userType", info.userType);
		eventParams.put("areaId", info.areaId);
		eventParams.put("areaName", info.areaName);
		eventParams.put("serverId", info.serverId);
		eventParams.put("serverName", info.serverName);
		eventParams.put("isUserNew", info.toInt(info.isUserNew));
		eventParams.put("isGameNew", info.toInt(info.isGameNew));
		eventParams.put("isAreaNew", info.toInt(info.isAreaNew));
		eventParams.put("roomName", info.roomName);
		eventParams.put("clientIp", info.clientIp);
		BaseSdk.onEvent(cxt, "62", "62", eventParams);
	}

	/**
	 * LaunchInfo 均可空
	 * 
	 * @param cxt
	 * @param info
	 */
	public static void onLaunch(Context cxt, LaunchInfo info) {
		// HashMap accepts null values, so unset fields are sent as null entries rather than
		// dropped.
		Map<String, Object> eventParams = new HashMap<String, Object>();
		eventParams.put("isUserNew", info.toInt(info.isUserNew));
		eventParams.put("isGameNew", info.toInt(info.isGameNew));
		eventParams.put("isAreaNew", info.toInt(info.isAreaNew));
		eventParams.put("areaId", info.areaId);
		eventParams.put("areaName", info.areaName);
		eventParams.put("serverId", info.serverId);
		eventParams.put("serverName", info.serverName);
		eventParams.put("channelName", info.channelName);
		BaseSdk.onEvent(cxt, "53", "53", eventParams);
	}

	/**
	 * Removes any earlier overtime task first so that at most one stays pending across repeated
	 * logins.
	 */
	private static void postOverTime(final Context context, final LoginInfo info) {
		try {
			if (overTimeHandler != null) {
				overTimeHandler.removeCallbacks(overTimeTask);
			}
			// new Handler() binds to the calling thread's Looper; on a thread without one it
			// throws, the catch swallows it, and nothing is scheduled.
			overTimeHandler = new Handler();
			// The Runnable is stored inline so that onLoginOut and the next postOverTime can
			// remove exactly this task.
			overTimeHandler.postDelayed(overTimeTask = new Runnable() {

				@Override
				public void run() {
					GameEvent.onOverTime(context, info);
				}
			}, overTimeMillis);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * login以type区分 分三类 成功的为0 开始为1 失败的为-1
	 * 
	 * @param cxt
	 * @param info
	 */
	public static void onLogin(Context cxt, LoginInfo info) {
		// Sent under id 4 for every login type; the session clock and overTimeMillis are then
		// reset, e.g. a login at 22:30:00 gives 5400000 ms.
		Map<String, Object> eventParams = new HashMap<String, Object>();
		eventParams.put("type", info.type);
		eventParams.put("isUserNew", info.toInt(info.isUserNew));
		eventParams.put("isGameNew", info.toInt(info.isGameNew));
		eventParams.put("isAreaNew", info.toInt(info.isAreaNew));
		eventParams.put("userName", info.userName);
		eventParams.put("userId", info.userId);
		eventParams.put("userType", info.userType);
		eventParams.put("areaId", info.areaId);
		eventParams.put("areaName", info.areaName);
		eventParams.put("serverId", info.serverId);
		eventParams.put("serverName", info.serverName);
		eventParams.put("reason", info.failReason);
		eventParams.put("channelName", info.channelName);
		eventParams.put("roomName", info.roomName);
		eventParams.put("userLev", info.userLevel);
		BaseSdk.onEvent(cxt, "4", "4", eventParams);
		sessionStartTime = System.currentTimeMillis();
		overTimeMillis = diffTimeForOverTime(sessionStartTime);
		// Only LOGIN_TYPE_SUCCESS schedules the overtime event; start and failure logins still
		// reset sessionStartTime and overTimeMillis.
		if (info.type == 0) {
			postOverTime(cxt, info);
		}
	}

	public static void onLoginOut(Context cxt, LoginInfo info) {
		Map<String, Object> eventParams = new HashMap<String, Object>();
		eventParams.put("userName", info.userName);
		eventParams.put("userId", info.userId);
		eventParams.put("userType", info.userType);
		eventParams.put("areaId", info.areaId);
		eventParams.put("areaName", info.areaName);
		eventParams.put("serverId", info.serverId);
		eventParams.put("serverName", info.serverName);
		// Whole seconds since the last session start, e.g. a login at 10:00:00 and a logout at
		// 10:05:30 send 330.
		eventParams.put("duration", diffTimeFormCurrentTime(sessionStartTime));
		eventParams.put("isUserNew", info.toInt(info.isUserNew));
		eventParams.put("isGameNew", info.toInt(info.isGameNew));
		eventParams.put("isAreaNew", info.toInt(info.isAreaNew));
		eventParams.put("channelName", info.channelName);
		eventParams.put("roomName", info.roomName);
		BaseSdk.onEvent(cxt, "55", "55", eventParams);
		// Resets the session start and removes the pending overtime task of the ended session.
		sessionStartTime = System.currentTimeMillis();
		if (overTimeHandler != null) {
			overTimeHandler.removeCallbacks(overTimeTask);
		}
	}

	public static void onOverTime(Context cxt, LoginInfo info) {
		// A login after 23:59:59 in the last second, e.g. at 23:59:59.400, gives -400 ms; the task
		// runs at once and this clamp sends 0.
		if (overTimeMillis <= 0) {
			overTimeMillis = 0;
		}
		Map<String, Object> eventParams = new HashMap<String, Object>();
		eventParams.put("userName", info.userName);
		eventParams.put("userId", info.userId);
		eventParams.put("userType", info.userType);
		eventParams.put("areaId", info.areaId);
		eventParams.put("areaName", info.areaName);
		eventParams.put("serverId", info.serverId);
		eventParams.put("serverName", info.serverName);
		// Duration is the login-to-23:59:59 span computed at login, not the time measured now; a
		// login at 23:00:00 reports 3599.
		eventParams.put("duration", (int) (overTimeMillis / 1000));
		eventParams.put("isUserNew", info.toInt(info.isUserNew));
		eventParams.put("isGameNew", info.toInt(info.isGameNew));
		eventParams.put("isAreaNew", info.toInt(info.isAreaNew));
		eventParams.put("channelName", info.channelName);
		eventParams.put("roomName", info.roomName);
		BaseSdk.onEvent(cxt, "54", "54", eventParams);
		// Restarting the clock here makes a later onLoginOut count only the time after the
		// overtime event.
		sessionStartTime = System.currentTimeMillis();
	}

	/**
	 * RechargeInfo cardId必填、其他可空
	 * 
	 * @param cxt
	 * @param info
	 */
	public static void onRecharge(Context cxt, RechargeInfo info) {
		// Unassigned double fields are sent as 0.0, boxed as Double, while cardId comes from the
		// constructor.
		Map<String, Object> eventParams = new HashMap<String, Object>();
		eventParams.put("cardPrice", info.cardPrice);
		eventParams.put("sellPrice", info.sellPrice);
		eventParams.put("cardValue", info.cardValue);
		eventParams.put("cardType", info.cardType);
		eventParams.put("cardId", info.cardId);
		eventParams.put("orderId", info.orderId);
		eventParams.put("cardRebate", info.cardRebate);
		eventParams.put("rechargeType", info.rechargeType);
		eventParams.put("userName", info.userName);
		eventParams.put("userId", info.userId);
		eventParams.put("userType", info.userType);
		eventParams.put("areaId", info.areaId);
		eventParams.put("areaName", info.areaName);
		eventParams.put("serverId", info.serverId);
		eventParams.put("serverName", info.serverName);
		eventParams.put("isUserNew", info.toInt(info.isUserNew));
		eventParams.put("isGameNew", info.toInt(info.isGameNew));
		eventParams.put("isAreaNew", info.toInt(info.isAreaNew));
		eventParams.put("roomName", info.roomName);
		eventParams.put("clientIp", info.clientIp);
		BaseSdk.onEvent(cxt, "14", "14", eventParams);
	}

	/**
	 * RegisterInfo 无强制属性
	 * 
	 * @param cxt
	 * @param info
	 */
	public static void onRegister(Context cxt, RegisterInfo info) {
		// RegisterInfo does not extend BaseInfo, so no new flags or area fields are sent; clientIp
		// is the address found when the object was built.
		Map<String, Object> eventParams = new HashMap<String, Object>();
		eventParams.put("type", info.type);
		eventParams.put("userName", info.userName);
		eventParams.put("userId", info.userId);
		eventParams.put("userType", info.userType);
		eventParams.put("channelName", info.channelName);
		eventParams.put("clientIp", info.clientIp);
		BaseSdk.onEvent(cxt, "6", "6", eventParams);
	}

	public static void userLevel(Context cxt, LevelInfo info) {
		// LevelInfo carries user and area fields inherited from LoginInfo; playerId and level come
		// from its constructor.
		Map<String, Object> eventParams = new HashMap<String, Object>();
		eventParams.put("userName", info.userName);
		eventParams.put("userId", info.userId);
		eventParams.put("userType", info.userType);
		eventParams.put("areaId", info.areaId);
		eventParams.put("areaName", info.areaName);
		eventParams.put("serverId", info.serverId);
		eventParams.put("serverName", info.serverName);
		eventParams.put("playerId", info.playerId);
		eventParams.put("playerName", info.playerName);
		eventParams.put("level", info.level);
		BaseSdk.onEvent(cxt, "59", "59", eventParams);
	}

	public static void userOnline(Context cxt, OnlineInfo info) {
		// Only area, server, room and the count given to the OnlineInfo constructor are sent; the
		// inherited flags and channelName are not.
		Map<String, Object> eventParams = new HashMap<String, Object>();
		eventParams.put("areaId", info.areaId);
		eventParams.put("areaName", info.areaName);
		eventParams.put("serverId", info.serverId);
		eventParams.put("serverName", info.serverName);
		eventParams.put("roomName", info.roomName);
		eventParams.put("count", info.userCount);
		BaseSdk.onEvent(cxt, "56", "56", eventParams);
	}

	/**
	 * Shared area, server and channel fields plus the three new flags for the info classes
	 * extending it; RegisterInfo does not.
	 */
	public static class BaseInfo {
		/**
		 * Filled once per process by init and left false if init never runs.
		 */
		protected static boolean userNewFlag;
		protected static boolean gameNewFlag;
		protected static boolean areaNewFlag;
		public String areaId;
		public String areaName;
		public String channelName;
		public String serverId;
		public String serverName;
		/**
		 * Initializers run at construction, so objects built before BaseSdk.init carry false, and
		 * later flag changes never reach existing instances.
		 */
		public boolean isUserNew = userNewFlag;
		public boolean isGameNew = gameNewFlag;
		public boolean isAreaNew = areaNewFlag;

		protected BaseInfo() {
		}

		/**
		 * Returns true only the first time a given key is seen, then persists "notNew"+key =
		 * true. Errors give false. commit() writes synchronously on the calling thread.
		 */
		static boolean isNew(Context context, String key) {
			boolean newState = false;
			try {
				SharedPreferences preferences = context.getSharedPreferences(
						"inaccuracy_cfg", 0);
				// Each suffix gets its own key, so User, Game and Area are tracked separately in
				// one preferences file; mode 0 is MODE_PRIVATE.
				boolean flag = preferences.getBoolean("notNew" + key, false);
				if (!flag) {
					preferences.edit()
							.putBoolean("notNew" + key, true).commit();
					newState = true;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return newState;
		}

		/**
		 * Since isNew marks each key on its first call, all three flags are true only on the first
		 * call after the preferences are empty, and false after that.
		 */
		static void init(Context cxt) {
			userNewFlag = isNew(cxt, "User");
			gameNewFlag = isNew(cxt, "Game");
			areaNewFlag = isNew(cxt, "Area");
		}

		int toInt(boolean b) {
			return b ? 1 : 0;
		}
	}

	/**
	 * Adds no fields; onLaunch reads only the inherited ones.
	 */
	public static class LaunchInfo extends BaseInfo {
	}

	/**
	 * LevelInfo, RechargeInfo and ItemInfo extend it, so they carry type, user and failure fields
	 * even where their events ignore them.
	 */
	public static class LoginInfo extends BaseInfo {
		/**
		 * 登录成功
		 */
		public static final int LOGIN_TYPE_SUCCESS = 0;
		
		/**
		 * 登录开始
		 */
		public static final int LOGIN_TYPE_START = 1;
		
		/**
		 * 登录失败
		 */
		public static final int LOGIN_TYPE_FAILURE = -1;
		
		
		/**
		 * 用户名密码登陆
		 */
		public static final String USER_TYPE_NORMAL = "normal";
		/**
		 * 手机短信登陆
		 */
		public static final String USER_TYPE_SMS_TOKEN = "smsToken";
		/**
		 * Login failure:-1,success:0,start:1;
		 */
		public int type;
		/**
		 * 用户名，可空
		 */
		public String userName;
		/**
		 * 用户Id，可空
		 */
		public long userId;
		/**
		 * Normal/SmsToken，可空
		 */
		public String userType;
		/**
		 * 登录失败原因，可空
		 */
		public String failReason;
		/**
		 * 房间号 可空
		 */
		public String roomName;
		/**
		 * 玩家等级 可空
		 */
		public String userLevel;
	}

	/**
	 * Standalone class whose constructor resolves the client IP and stores a fallback string when
	 * the lookup throws.
	 */
	public static class RegisterInfo {
		/**
		 * 用户名密码注册
		 */
		public static final String USER_TYPE_NORMAL = "normal";
		/**
		 * 手机短信注册
		 */
		public static final String USER_TYPE_SMS_TOKEN = "smsToken";
		/**
		 * 手机快速注册
		 */
		public static final String USER_TYPE_QUICK_REG = "quickReg";
		
		/**
		 * 注册成功
		 */
		public static final int REG_TYPE_SUCCESS = 0;
		/**
		 * 注册开始
		 */
		public static final int REG_TYPE_START = 1;
		/**
		 * 注册失败
		 */
		public static final int REG_TYPE_FAILURE = -1;

		/**
		 * Register failure:-1,success:0,start:1;
		 */
		public int type;
		/**
		 * 用户名，可空
		 */
		public String userName;
		/**
		 * 用户Id，可空
		 */
		public long userId;
		/**
		 * quickReg/smsToken/normal，可空
		 */
		public String userType;
		/**
		 * 渠道名 可空
		 */
		public String channelName;
		/**
		 * 客户端IP
		 */
		public String clientIp;

		public RegisterInfo() {
			try {

				this.clientIp = GameEvent.getIpAddress();
			} catch (Exception e) {
				e.printStackTrace();
				this.clientIp = "unknow";
			}
		}
	}

	public static class OnlineInfo extends BaseInfo {
		/**
		 * 角色数
		 */
		public int userCount;
		/**
		 * 房间号 可空
		 */
		public String roomName;

		public OnlineInfo(int userCount) {
			this.userCount = userCount;
		}
	}

	/**
	 * Its int level is what userLevel sends; the inherited String userLevel is separate and not
	 * sent there.
	 */
	public static class LevelInfo extends LoginInfo {
		/**
		 * 玩家角色名
		 */
		public String playerName;
		/**
		 * 玩家角色ID
		 */
		public int playerId;
		/**
		 * 玩家等级
		 */
		public int level;

		public LevelInfo(int pid, int level) {
			this.playerId = pid;
			this.level = level;
		}
	}

	/**
	 * Declares its own clientIp, as ItemInfo does; each constructor fills it from getIpAddress.
	 */
	public static class RechargeInfo extends LoginInfo {
		/**
		 * 卡面值
		 */
		public double cardPrice;
		/**
		 * 售价
		 */
		public double sellPrice;
		/**
		 * 股卡数
		 */
		public double cardValue;
		/**
		 * 卡类型
		 */
		public String cardType;
		/**
		 * 卡 ID 必传
		 */
		public String cardId;
		/**
		 * 订单Id 可空
		 */
		public String orderId;
		/**
		 * 卡点卡折扣 可空
		 */
		public double cardRebate;
		/**
		 * 充值支付方式 可空
		 */
		public String rechargeType;
		/**
		 * 客户端IP
		 */
		public String clientIp;

		public RechargeInfo(String cardId) {
			try {
				// Assigned before the IP lookup, so cardId is kept even when that lookup throws.
				this.cardId = cardId;
				this.clientIp = GameEvent.getIpAddress();// get ip
			} catch (Exception e) {
				e.printStackTrace();
				this.clientIp = "unknow";
			}
		}
	}

	public static class ItemInfo extends LoginInfo {
		/**
		 * 购买/消耗的类型 购买、消耗、赠送
		 */
		public String buyType;
		/**
		 * 物品类型 表现礼、动作等
		 */
		public String itemType;
		/**
		 * 道具类别 金币1/金币2/贡献
		 */
		public String itemName;
		/**
		 * 数量
		 */
		public int itemNum;
		/**
		 * 物品Id 必传
		 */

		public int itemId;
		/**
		 * 消耗
		 */
		public double consume;

		/**
		 * 客户端IP
		 */
		public String clientIp;
		/**
		 * 价格 可空
		 */
		public double price;

		public ItemInfo(int itemId, double consume) {
			try {
				this.itemId = itemId;
				// itemNum is consume truncated toward zero, e.g. 2.7 gives 2 and -1.5 gives -1;
				// callers may overwrite the public field afterwards.
				this.itemNum = (int) consume;
				this.consume = consume;
				this.clientIp = GameEvent.getIpAddress();
			} catch (Exception e) {
				e.printStackTrace();
				this.clientIp = "unknow";
			}
		}
	}
}
