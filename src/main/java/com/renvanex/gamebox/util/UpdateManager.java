/*
 * Runs the app's self-update. checkUpdate sends a "Release-update" request, onRequest parses the
 * reply into a version name, change text, download link and force flag, and showNewVersionDialog
 * offers the update. The download button starts UpdateTask, which fetches the file in the
 * background and reports progress through showPercent to an ongoing notification. It then writes
 * install.apk and passes it to Utils.installApk. One static instance carries the activity, the
 * parsed fields, flag and prePercent across these steps, so checkUpdate has to run first to set
 * mActivity; cancelDialog clears the activity, the dialog and the instance.
 */
package com.renvanex.gamebox.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.renvanex.gamebox.MyApplication;
import com.renvanex.gamebox.R;
import com.renvanex.gamebox.http.NetWorkAsyn;
import com.renvanex.gamebox.http.OnRequestResult;
import com.renvanex.gamebox.module.main.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager implements OnRequestResult, View.OnClickListener {

	/**
	 * Last percent drawn in the notification; onClick resets it to 0 before each download.
	 */
	int prePercent = 0;

	private Handler mHandle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			}
		};
	};

	static final int APK_DOWNLOADING = 101;

	static final String TAG = "UpdateManager";

	Dialog mDialog;
	RemoteViews mRemoteView;
	/**
	 * Set from the reply's force field; when that field is missing or not a number, flag keeps its
	 * earlier value.
	 */
	int flag; // 1 = forced update

	private String newVersionName;
	private String newVersionUrl;
	private String newVersionChanges;
	private Activity mActivity;
	private static UpdateManager instance = null;
	/**
	 * When true, a reply without usable update data shows a toast; when false, such replies stay
	 * silent.
	 */
	boolean mShowTip;

	private UpdateManager() {
	}

	public static UpdateManager getInstance() {
		if (instance == null)
			instance = new UpdateManager();
		return instance;
	}

	/**
	 * Removes pending handler messages and drops the static instance, so the next getInstance
	 * starts with a default flag and empty fields.
	 */
	public void cancelDialog() {
		if (mHandle != null)
			mHandle.removeCallbacksAndMessages(null);
		mActivity = null;
		mDialog = null;
		instance = null;
	}

	public void checkUpdate(Activity activity, boolean showTip) {
		if (null == activity)
			return;
		mActivity = activity;
		mShowTip = showTip;
		// This object is the result listener, so the reply to the request (arguments "1", "2" and
		// the current version name) arrives in onRequest.
		NetWorkAsyn asyn = new NetWorkAsyn(activity);
		asyn.setmResult(this);
		asyn.setMethod("Release-update");

		if (Utils.isChangeMethod()) {
			asyn.execute("1", "2", Utils.getVersionName(mActivity));
		} else {
			asyn.executeOnExecutor(ExecutorServiceUtil.getInstance(), "1", "2",
					Utils.getVersionName(mActivity));
		}
	}

	private void setUpNotification(String fileName) {
		NotificationManager nm = (NotificationManager) mActivity
				.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = android.R.drawable.stat_sys_download;
		long when = System.currentTimeMillis();
		// Uses notification id 1; updateUpNotification and cancelNotification use the same id, so
		// each progress update replaces this notification.
		Notification mNotification = new Notification(icon, "", when);
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;
		mRemoteView = new RemoteViews(mActivity.getPackageName(),
				R.layout.download_notification_layout);
		mRemoteView.setTextViewText(R.id.fileName, fileName);
		mNotification.contentView = mRemoteView;
		Intent intent = new Intent(mActivity, MainActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(mActivity, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.contentIntent = contentIntent;
		nm.notify(1, mNotification);
	}

	private void updateUpNotification(String fileName, int rate) {
		NotificationManager nm = (NotificationManager) mActivity
				.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = android.R.drawable.stat_sys_download;
		long when = System.currentTimeMillis();
		Notification mNotification = new Notification(icon, "", when);
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;
		mRemoteView = new RemoteViews(mActivity.getPackageName(),
				R.layout.download_notification_layout);
		mRemoteView.setTextViewText(R.id.fileName, fileName);
		mRemoteView.setTextViewText(R.id.rate, rate + "%");
		// The progress bar's maximum is 100, so rate is read as a percent.
		mRemoteView.setProgressBar(R.id.progress, 100, rate, false);
		mNotification.contentView = mRemoteView;
		Intent intent = new Intent(mActivity, MainActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(mActivity, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.contentIntent = contentIntent;
		nm.notify(1, mNotification);
	}

	private void cancelNotification() {
		NotificationManager nm = (NotificationManager) mActivity
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(1);
	}

	public void showPercent(int percent) {
		LogManager.e("down load percent:" + percent);
		// At 100 the notification is removed instead of redrawn; below that it is redrawn only
		// when the percent has risen by more than 2. UpdateTask publishes 2, 4, 6, 8 and so on: 2
		// is skipped (2-0 is not above 2), 4 is drawn, 6 is skipped and 8 is drawn, so the bar
		// moves in steps of 4.
		if (percent == 100) {
			cancelNotification();
		} else if (percent - prePercent > 2) {
			Log.v(TAG, "down load percent:" + percent);
			prePercent = percent;
			updateUpNotification(mActivity.getString(R.string.app_name),
					percent);
		}
	}

	private void download() {
		// The notification is posted before the task starts, so progress updates have one to
		// replace.
		setUpNotification(mActivity.getString(R.string.app_name));
		UpdateTask task = new UpdateTask(this);

		if (Utils.isChangeMethod()) {
			task.execute(newVersionUrl);
		} else {
			task.executeOnExecutor(ExecutorServiceUtil.getInstance(),
					newVersionUrl);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_download:
			if (null != mDialog) {
				prePercent = 0;
				download();
				mDialog.dismiss();
			}
			break;
		case R.id.button_cancel:
			if (null != mDialog) {
				mDialog.dismiss();
				// With a forced update, declining also closes the activity.
				if (flag == 1) {
					mActivity.finish();
				}
			}
			break;
		case R.id.update_close_btn:
			if (null != mDialog) {
				mDialog.dismiss();
				if (flag == 1) {
					mActivity.finish();
				}
			}
			break;

		}
	}

	private void showNewVersionDialog() {
		mDialog = new Dialog(mActivity, R.style.dialog);
		View view = LayoutInflater.from(mActivity).inflate(
				R.layout.dialog_update_layout, null);
		// Screen metrics are measured and cached only while DisplayUtil has no width; the dialog
		// width is that width minus the dialog_window_margin dimension.
		if (DisplayUtil.Winwidth == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			DisplayUtil.setDensity(dm.density);
			DisplayUtil.setScaledDensity(dm.scaledDensity);
			DisplayUtil.setWinSize(dm.widthPixels, dm.heightPixels);

		}
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				(int) (DisplayUtil.Winwidth - mActivity.getResources()
						.getDimension(R.dimen.dialog_window_margin)),

				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mDialog.setContentView(view, layoutParams);

		TextView showTextView = (TextView) view
				.findViewById(R.id.update_content_textView);
		showTextView.setText("\u68c0\u67e5\u5230\u6700\u65b0\u7248\u672cv" + newVersionName
				+ ",\u66f4\u65b0\u5185\u5bb9\u4e3a:");

		TextView detailView = (TextView) view
				.findViewById(R.id.update_change_textView);
		detailView.setVisibility(View.VISIBLE);
		detailView.setText(newVersionChanges);
		detailView.setMovementMethod(new ScrollingMovementMethod());

		Button cancelBtn = (Button) view.findViewById(R.id.button_cancel);
		cancelBtn.setOnClickListener(this);
		Button downloadBtn = (Button) view.findViewById(R.id.button_download);
		downloadBtn.setOnClickListener(this);
		Button closeButton = (Button) view.findViewById(R.id.update_close_btn);
		closeButton.setOnClickListener(this);
		// A forced update hides the cancel button and blocks back-button dismissal; the close
		// button stays visible and, through onClick, finishes the activity.
		if (flag == 1) {
			mDialog.setCancelable(false);
			cancelBtn.setVisibility(View.GONE);
		} else {
			mDialog.setCancelable(true);
			cancelBtn.setVisibility(View.VISIBLE);
		}
		mDialog.setTitle(null);
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
	}

	@Override
	public void onRequest(String method, int code, String json) {
		
		LogManager.e("json:" + json);
		// The broadcast goes out for every reply, before the method name or code is checked.
		if (mActivity != null)
			mActivity.sendBroadcast(new Intent(
					"Release-update"));
		if (method.equals("Release-update")) {

			if (code == 0) {

				try {

					JSONObject obj = new JSONObject(json);
					JSONObject dataObj = obj
							.getJSONObject("data");
					if (dataObj == null) {
						if (mShowTip)
							showTost();

					} else {
						// getString throws JSONException when a key is missing, which leads to the
						// catch that may show the no-update toast.
						newVersionChanges = dataObj
								.getString("intro");
						newVersionName = dataObj
								.getString("ver");
						newVersionUrl = dataObj
								.getString("link");
						// A missing or null force field leaves flag unchanged, and an unparsable
						// value is ignored the same way.
						if (!dataObj.isNull("force")) {
							String flagString = dataObj
									.getString("force");
							try {
								flag = Integer
										.parseInt(flagString);
							} catch (Exception e) {
							}
						}
						showNewVersionDialog();
					}
				} catch (JSONException e) {

					e.printStackTrace();
					if (mShowTip)
						showTost();
					return;

				} catch (Exception e1) {

					// Any other failure is only logged, with no message shown.
					e1.printStackTrace();
					return;
				}
			} else if (code == -1) {

				// Code -1 shows the network-failure text; codes other than 0 and -1 get no
				// handling.
				Toast.makeText(mActivity,
						R.string.net_work_connect_fail_text,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void showTost() {
		MyApplication marketApplication = (MyApplication) mActivity
				.getApplication();
		// Which of the two messages appears depends on the application's
		// getCheckUopdateTimeShowTip value.
		boolean btag = marketApplication.getCheckUopdateTimeShowTip();
		if (btag)
			Toast.makeText(mActivity, "\u4eb2\uff0c\u6682\u65e0\u65b0\u7248\u672c\u54e6\u3002",
					Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(mActivity,
					"\u4eb2\uff0c\u771f\u7684\u6ca1\u6709\u65b0\u7248\u672c\u4e86\uff0c\u8bf7\u7a0d\u7b49\u51e0\u5929\u5427\u3002",
					Toast.LENGTH_SHORT).show();
	}

	class UpdateTask extends AsyncTask<String, Integer, ByteArrayOutputStream> {
		int percent = 0;
		UpdateManager manager;

		public UpdateTask(UpdateManager manager) {
			super();
			this.manager = manager;

		}

		@Override
		protected void onPostExecute(ByteArrayOutputStream result) {
			super.onPostExecute(result);
			DataOutputStream dos = null;
			try {
				String path = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/bf/gamebox/downloads";
				String fileName = "install.apk";

				File fileDir = new File(path);
				if (!fileDir.exists()) {
					fileDir.mkdirs();
				}
				File file = new File(fileDir, fileName);
				if (file.exists()) {
					file.delete();
				}
				file.createNewFile();
				dos = new DataOutputStream(new FileOutputStream(file));
				result.writeTo(dos);
				dos.close();

				result.flush();
				Utils.installApk(mActivity, file);
				// A forced update finishes the activity after the install starts, and also in the
				// catch below when saving fails.
				if (flag == 1) {
					mActivity.finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (flag == 1) {
					mActivity.finish();
				}
				try {
					if (dos != null) {
						dos.close();
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				} finally {
					// The error toast sits in finally, so it shows even if closing the stream
					// throws.
					Toast.makeText(mActivity, "\u4e0b\u8f7d\u51fa\u9519~",
							Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Runs on the main thread, where showPercent can update the notification.
			manager.showPercent(values[0]);
		}

		@Override
		protected ByteArrayOutputStream doInBackground(String... params) {
			HttpURLConnection conn = null;
			try {
				URL url = new URL(params[0]);
				conn = (HttpURLConnection) url
						.openConnection();
				// Only connecting is limited, to 60 seconds; no read timeout is set here.
				conn.setConnectTimeout(1000 * 60);
				conn.setRequestMethod("GET");
				conn.connect();
				InputStream is = conn.getInputStream();
				int contentLength = conn.getContentLength();
				// The whole file is held in memory until onPostExecute writes it out.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				byte[] buffer = new byte[1024];
				int readcount = is.read(buffer);
				int curpercent;
				while (readcount != -1) {
					baos.write(buffer, 0, readcount);
					buffer = new byte[readcount];
					readcount = is.read(buffer);
					// in long, so a file past 21 MB keeps a right percentage; no length, no percentage
					curpercent = contentLength > 0 ? (int) (baos.size() * 100L / contentLength) : 0;
					// 100 is never sent from the loop; it is published once after the last read,
					// and showPercent then removes the notification. Example: with a
					// 5,000,000-byte body and 1,250,000 bytes buffered, curpercent is 25.
					if (curpercent != 100 && curpercent - percent >= 2) {
						percent = curpercent;
						publishProgress(percent);
					}
				}
				baos.flush();
				publishProgress(100);
				return baos;

			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				// also closes the response stream
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

	}
}
