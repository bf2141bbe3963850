/*
 * Lists the game's world folders under external storage, loads the chosen world's level.dat in the
 * background, and lets the user switch game type and day or night, writing level.dat back on a
 * worker thread. A scan (loadWorlds) feeds initWorldSpinner, which picks a world and calls
 * loadLevel; the finished load goes through levelLoaded to updateUiAfterLevelLoad, which refreshes
 * the size line and radio buttons. The parsed level and its folder sit in static fields that the
 * static save method reads. An add-map broadcast, sent from elsewhere or by loadWorlds itself
 * while a scan is running, triggers a new scan.
 */
package com.renvanex.gamebox.module.tools;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.renvanex.gamebox.R;
import com.renvanex.gamebox.module.BaseFragment;
import com.renvanex.gamebox.pocketinveditor.Level;
import com.renvanex.gamebox.pocketinveditor.io.LevelDataConverter;
import com.renvanex.gamebox.pocketinveditor.io.xml.MaterialIconLoader;
import com.renvanex.gamebox.pocketinveditor.io.xml.MaterialLoader;
import com.renvanex.gamebox.pocketinveditor.material.Material;
import com.renvanex.gamebox.util.ExecutorServiceUtil;
import com.renvanex.gamebox.util.LogManager;
import com.renvanex.gamebox.util.Utils;
import com.renvanex.gamebox.util.WorldListDateComparator;
import com.renvanex.gamebox.view.MapListDialog;
import com.renvanex.gamebox.vo.WorldListItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MapToolsFrament extends BaseFragment implements View.OnClickListener {

	private AsyncTask<Void, Void, List<WorldListItem>> mWorldAsyncTask;

	private TextView mMapTextView;

	private TextView mWorldInfoTextView;

	/**
	 * Newest world load; a finishing load compares itself to this and drops its result if another
	 * load has started since.
	 */
	private AsyncTask<File, Void, Level> mWorldLoadingTask;

	private List<WorldListItem> mWorldListItems;

	private WorldListItem mCurWorldListItem;

	/**
	 * Parsed level.dat of the selected world, shared with save; null when no world exists and,
	 * after switching worlds, until the new load finishes.
	 */
	public static Level level;

	private RadioGroup mModeGroup;

	private RadioGroup mDayNightGroup;

	private RadioButton mCreateButton;

	private RadioButton mSurvivalButton;

	private RadioButton mDayButton;

	private RadioButton mNightButton;

	/**
	 * One time cycle: night is taken as starting half of it (9600) after each multiple of 19200.
	 */
	public static final int DAY_LENGTH = 19200;

	/**
	 * Folder of the selected world; save writes level.dat here and the size line measures it.
	 */
	static File mWorldFolder;

	/**
	 * Lets only one save thread write level.dat at a time.
	 */
	static Object loadLock = new Object();

	/**
	 * True from the start of a folder scan until its result is delivered on the main thread; keeps
	 * scans from overlapping.
	 */
	private boolean mIsLoadingMap;

	MapListDialog mDialog;

	private Button mInputMapButton;

	private Button mMoreMapButton;

	private FreshBrocast mFreshBrocast;

	/**
	 * Index last picked in the dialog; set only by setSelectValue.
	 */
	private int mSelectIndex;

	@Override
	public void onStart() {
		super.onStart();
		// Rescans on every start, so worlds added while the fragment was hidden appear.
		loadWorlds();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		if (Material.materials == null) {
			loadMaterials();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater
				.inflate(R.layout.tools_map_layout, container, false);

		mMapTextView = (TextView) view.findViewById(R.id.map_name_text);

		view.findViewById(R.id.map_select_layout).setOnClickListener(this);

		mWorldInfoTextView = (TextView) view
				.findViewById(R.id.map_sizeandtime_textview);

		mModeGroup = (RadioGroup) view
				.findViewById(R.id.tools_tip_mode_radiogroup);
		mDayNightGroup = (RadioGroup) view
				.findViewById(R.id.tools_tip_daynight_radiogroup);

		view.findViewById(R.id.tools_tip_mode_create_btton)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Game type 1 matches the create button that updateUiAfterLevelLoad checks
						// for type 1; abilities are reset for the type before the level is saved.
						if (level != null && level.getPlayer() != null) {
							level.getPlayer().getAbilities()
									.initForGameType(1);
							level.setGameType(1);
							save(getActivity());
						}
					}
				});

		view.findViewById(R.id.tools_tip_mode_survival_btton)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Survival writes type 0; on load any type other than 1 shows as survival.
						if (level != null && level.getPlayer() != null) {
							level.getPlayer().getAbilities()
									.initForGameType(0);
							level.setGameType(0);
							save(getActivity());
						}
					}
				});

		view.findViewById(R.id.tools_tip_daynight_day_button)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (level != null)
							setTimeToMorning();
					}
				});

		view.findViewById(R.id.tools_tip_daynight_night_button)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (level != null)
							setTimeToNight();
					}
				});

		mCreateButton = (RadioButton) view
				.findViewById(R.id.tools_tip_mode_create_btton);
		mSurvivalButton = (RadioButton) view
				.findViewById(R.id.tools_tip_mode_survival_btton);

		mDayButton = (RadioButton) view
				.findViewById(R.id.tools_tip_daynight_day_button);
		mNightButton = (RadioButton) view
				.findViewById(R.id.tools_tip_daynight_night_button);
		mInputMapButton = (Button) view.findViewById(R.id.map_inclde_btn);
		mMoreMapButton = (Button) view.findViewById(R.id.map_more_btn);
		mInputMapButton.setOnClickListener(this);
		mMoreMapButton.setOnClickListener(this);

		// Registered for this view's lifetime and unregistered in onDestroyView; each add-map
		// broadcast reruns loadWorlds.
		mFreshBrocast = new FreshBrocast();
		IntentFilter mIntentFileFilter = new IntentFilter(
				"com.minecraft.add.map");
		getActivity().registerReceiver(mFreshBrocast, mIntentFileFilter);
		return view;
	}

	private void loadMaterials() {
		// Both loaders run on their own threads and this returns at once; nothing here waits for
		// them.
		new Thread(new MaterialLoader(getResources().getXml(R.xml.item_data)))
				.start();

		new Thread(new MaterialIconLoader(getActivity())).start();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the radio buttons and size line for whatever level the static field still
		// holds.
		updateUiAfterLevelLoad();
	}

	public void initWorldSpinner() {

		// With no worlds, a placeholder entry is shown and selected, and no level is loaded or
		// kept for editing.
		if (mWorldListItems == null || mWorldListItems.size() == 0) {
			level = null;
			WorldListItem worldinfo = new WorldListItem(new File("", "无"));
			List<WorldListItem> worldinfos = new ArrayList<WorldListItem>();
			worldinfos.add(worldinfo);
			worldinfos.get(0).setSelect(true);
			if (mDialog == null) {
				mDialog = new MapListDialog(mActivity, R.style.dialog,
						worldinfos, new MapListDialog.Callback() {

							@Override
							public void handleListItemOnClick(int pos) {
								setSelectValue(pos);
								mDialog.dismiss();
							}
						});
			} else {
				mDialog.setData(worldinfos);
			}
			mMapTextView.setText(worldinfos.get(0).toString());
			return;
		}

		// Sorting comes before the selection lookup, so index 0 is the first world in the
		// comparator's order.
		Collections.sort(mWorldListItems, new WorldListDateComparator());
		if (mCurWorldListItem != null) {
			// The previous item is looked up in the fresh list through equals; a match keeps that
			// world selected and reloads it, otherwise the first world is chosen.
			if (mWorldListItems.contains(mCurWorldListItem)) {
				int i = mWorldListItems.indexOf(mCurWorldListItem);
				mWorldListItems.get(i).setSelect(true);
				loadLevel(mWorldListItems.get(i));
				mMapTextView.setText(mWorldListItems.get(i).toString());
			} else {
				level = null;
				mWorldListItems.get(0).setSelect(true);
				loadLevel(mWorldListItems.get(0));
				mMapTextView.setText(mWorldListItems.get(0).toString());
			}
		} else {
			mWorldListItems.get(0).setSelect(true);
			loadLevel(mWorldListItems.get(0));
			mMapTextView.setText(mWorldListItems.get(0).toString());
		}

		// The dialog is built once and later scans only swap its data; its callback sends each
		// pick to setSelectValue.
		if (mDialog == null) {
			mDialog = new MapListDialog(mActivity, R.style.dialog,
					mWorldListItems, new MapListDialog.Callback() {
						@Override
						public void handleListItemOnClick(int pos) {
							setSelectValue(pos);
							mDialog.dismiss();
						}
					});
		} else {
			mDialog.setData(mWorldListItems);
		}
	}

	public void setSelectValue(int pos) {
		// With no worlds the dialog holds only the placeholder, and picking it does nothing.
		if (mWorldListItems == null || mWorldListItems.size() == 0) {

		} else {
			// Exactly one item stays selected; for example, pos 2 in a list of four marks item 2
			// and clears items 0, 1 and 3.
			for (int i = 0; i < mWorldListItems.size(); i++) {
				if (i == pos) {
					mWorldListItems.get(i).setSelect(true);
					mMapTextView.setText(mWorldListItems.get(i).toString());
				} else {
					mWorldListItems.get(i).setSelect(false);
				}
			}
			mSelectIndex = pos;
			loadLevel(mWorldListItems.get(mSelectIndex));
			mDialog.setData(mWorldListItems);
		}
	}

	private synchronized void loadWorlds() {
		if (mIsLoadingMap) {
			// Retry the refresh later while a scan is still running
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					// the fragment may have left its activity meanwhile
					if (getActivity() != null) {
						getActivity().sendBroadcast(
								new Intent("com.minecraft.add.map"));
					}
				}
			}, 500);
			return;
		}
		// The flag is cleared only in onPostExecute, so a refresh that arrives mid-scan is re-sent
		// every 500 ms until the scan has finished.
		mIsLoadingMap = true;
		mWorldAsyncTask = new AsyncTask<Void, Void, List<WorldListItem>>() {
			@Override
			protected void onPostExecute(List<WorldListItem> result) {
				super.onPostExecute(result);
				mIsLoadingMap = false;
				mWorldListItems = result;
				initWorldSpinner();
			}

			@Override
			protected List<WorldListItem> doInBackground(Void... params) {
				File storageFolder;

				storageFolder = new File(Environment
						.getExternalStorageDirectory(),
						"games/com.mojang/minecraftWorlds");

				List<WorldListItem> worldFolders = new ArrayList<WorldListItem>();

				// A missing or unreadable worlds folder yields an empty list, which initWorldSpinner
				// shows as a single placeholder entry.
				File[] potentialWorldFolders = storageFolder.listFiles();
				if (!storageFolder.exists() || potentialWorldFolders == null) {
					System.err.println("no storage folder");
				} else {
					// Only subfolders that hold a level.dat count as worlds; plain files and other
					// folders are skipped.
					for (File potentialWorldFolder : potentialWorldFolders) {
						if (potentialWorldFolder.isDirectory()) {
							if (new File(potentialWorldFolder, "level.dat")
									.exists()) {
								LogManager.e(potentialWorldFolder.toString());
								worldFolders.add(new WorldListItem(
										potentialWorldFolder));
							}
						}
					}
				}
				return worldFolders;
			}

		};
		// When Utils.isChangeMethod returns true the task runs through plain execute, otherwise on
		// the shared executor from ExecutorServiceUtil; loadLevel picks the same way.
		if (Utils.isChangeMethod()) {
			mWorldAsyncTask.execute(new Void[] { null });
		} else
			mWorldAsyncTask.executeOnExecutor(
					ExecutorServiceUtil.getInstance(), new Void[] { null });
	}

	private void loadLevel(WorldListItem worldListItem) {

		if (worldListItem != null) {

			// The folder is recorded before the task starts, so save and the size display use the
			// new world. Another world's level is let go until the new one has loaded, so no edit
			// meanwhile writes it into the new world's level.dat.
			if (mCurWorldListItem == null || !mCurWorldListItem.equals(worldListItem)) {
				level = null;
			}
			mCurWorldListItem = worldListItem;
			mWorldFolder = worldListItem.folder;
			mWorldLoadingTask = new AsyncTask<File, Void, Level>() {
				@Override
				protected void onPostExecute(Level result) {
					super.onPostExecute(result);
					// a world chosen after this one has its own load
					if (this != mWorldLoadingTask) {
						return;
					}
					// A failed read only shows a toast; another world's level was let go above.
					if (result == null) {
						showToast("加载地图信息失败");
					} else {
						levelLoaded(result);
					}

				}

				@Override
				protected Level doInBackground(File... params) {
					Level loadedLevel = null;
					// Any read exception is printed and becomes a null result, which onPostExecute
					// reports with a toast.
					try {
						loadedLevel = LevelDataConverter.read(new File(
								params[0], "level.dat"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					return loadedLevel;
				}
			};
			if (Utils.isChangeMethod()) {
				mWorldLoadingTask.execute(mWorldFolder);
			} else
				mWorldLoadingTask.executeOnExecutor(
						ExecutorServiceUtil.getInstance(), mWorldFolder);
		}
	}

	private void levelLoaded(Level loadedLevel) {
		level = loadedLevel;
		updateUiAfterLevelLoad();
	}

	private void updateUiAfterLevelLoad() {
		if (level != null) {
			// The folder size is summed off the main thread; a null folder or a failed sum gives
			// an empty size string.
			new AsyncTask<File, Void, String>() {
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					// level is checked again because switching worlds can clear it while the size
					// is being computed.
					if (mWorldInfoTextView != null && level != null) {
						mWorldInfoTextView
								.setText(String.format(
										getActivity()
												.getString(
														R.string.tools_tip_map_sizeandtime_text),
										result, Utils.formatFileTime(level
												.getLastPlayed() * 1000L)));
					}
				}

				@Override
				protected String doInBackground(File... params) {
					File f = params[0];
					if (f != null) {
						try {
							return Utils
									.formatFileSize(Utils.getFileSizes(f));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					return "";
				}
			}.execute(mWorldFolder);
			if (level.getGameType() == 1) {
				mCreateButton.setChecked(true);
			} else {
				mSurvivalButton.setChecked(true);
			}

			long time = level.getTime();
			// Example: time 25000 gives 25000 / 19200 = 1, so the cycle starts at 19200 and night
			// at 28800; 25000 checks the day button and 30000 the night button.
			long night = (level.getTime() / DAY_LENGTH) * DAY_LENGTH
					+ (DAY_LENGTH / 2);
			long morning = (level.getTime() / DAY_LENGTH) * DAY_LENGTH;
			if (time >= night)
				mNightButton.setChecked(true);
			else
				mDayButton.setChecked(true);
		}
	}

	private void setTimeToMorning() {
		// Rounds down to the start of the current cycle; for example, 30000 becomes 19200, so time
		// never moves into the next cycle.
		level.setTime((level.getTime() / DAY_LENGTH) * DAY_LENGTH);
		save(getActivity());
	}

	private void setTimeToNight() {
		// Moves to the middle of the current cycle; for example, 5000 becomes 9600 and 30000
		// becomes 28800, so time can move backwards.
		level.setTime((level.getTime() / DAY_LENGTH) * DAY_LENGTH
				+ (DAY_LENGTH / 2));
		save(getActivity());
	}

	/**
	 * Returns at once; the write runs on a new thread and reads level and mWorldFolder when it
	 * runs, not when save is called, and the click handlers call it only while level is non-null.
	 */
	public static void save(final Activity a) {

		// The game's package is stopped, if running, before the write thread starts.
		if (Utils.isRunning(a, "com.mojang.minecraftpe")) {
			Utils.killApp(a, "com.mojang.minecraftpe");
		}
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					synchronized (loadLock) {
						System.out.println("Saving level.dat for Activity "
								+ a);
						LevelDataConverter.write(level, new File(mWorldFolder,
								"level.dat"));
					}
					System.out.println("... LIKE A BOSS!");

					if (a != null) {
						a.runOnUiThread(new Runnable() {
							@Override
							public void run() {

							}
						});
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					// A failed write shows a toast on the main thread, but only when an activity
					// was passed in.
					if (a != null) {
						a.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(a, "保存失败", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}

			}

		}).start();
	}

	@Override
	public void onClick(View v) {
		int resId = v.getId();
		switch (resId) {
		// The list opens only after a scan has built the dialog; the other two buttons only
		// broadcast actions for other components to handle.
		case R.id.map_select_layout:
			if (mDialog != null)
				mDialog.show();
			break;
		case R.id.map_inclde_btn:
			mActivity.sendBroadcast(new Intent("com.minecraft.map,go"));
			break;
		case R.id.map_more_btn:
			mActivity.sendBroadcast(new Intent("com.minecraft.more.map.go"));
			break;
		default:
			break;
		}
	}

	private class FreshBrocast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the add-map action starts a rescan.
			if ("com.minecraft.add.map".equals(action)) {
				loadWorlds();
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mFreshBrocast != null)
			getActivity().unregisterReceiver(mFreshBrocast);
	}
}
