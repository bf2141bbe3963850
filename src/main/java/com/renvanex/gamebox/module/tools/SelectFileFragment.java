/*
 * Lets the user browse folders on external storage, going down into a tapped folder and back up
 * with the back button. listFiles holds the entries shown and parentFile the folder to show on the
 * next back; each step lists through MyFileFilter and sorts with FileUtils. Going back past the
 * top of storage broadcasts the map-back action instead of changing the list.
 */
package com.renvanex.gamebox.module.tools;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.renvanex.gamebox.R;
import com.renvanex.gamebox.adapter.FileExplorerAdapter;
import com.renvanex.gamebox.module.BaseFragment;
import com.renvanex.gamebox.util.FileUtils;
import com.renvanex.gamebox.util.LogManager;
import com.renvanex.gamebox.util.MyFileFilter;

import java.io.File;

public class SelectFileFragment extends BaseFragment {
	
	/**
	 * Entries now shown; list positions index straight into this array.
	 */
	private File[] listFiles;
	private ListView listView;
	private FileExplorerAdapter adapter;
	/**
	 * Folder shown on the next back, one level above the current listing; null until a folder is
	 * opened.
	 */
	private File parentFile;
	/**
	 * Parent path of the storage root; reaching it on back ends browsing.
	 */
	String rootFile;
	private Button backBtn;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.selectfile_layout, container, false);
		listView = (ListView) view.findViewById(R.id.listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// Only folders open; tapping a file does nothing.
				if (listFiles[position].isDirectory()) {
					parentFile = listFiles[position].getParentFile();
					listFiles = listFiles[position].listFiles(new MyFileFilter());
					listFiles = FileUtils.sort(listFiles);
					adapter.update(listFiles);
				}
			}
		});
		backBtn = (Button) view.findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		return view;
	}
	@Override
	public void initData() {
		super.initData();
		loadData();
	}
	
	private void loadData() {
		// Without mounted storage only a toast is shown and no adapter is set; loadData also needs
		// listView from onCreateView.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			listFiles = getListFiles();
			adapter = new FileExplorerAdapter(mActivity, listFiles, listView);
			listView.setAdapter(adapter);
		} else {
			Toast.makeText(mActivity, getString(R.string.sdcard_error), Toast.LENGTH_LONG).show();
		}
	}

	private File[] getListFiles() {
		File file = Environment.getExternalStorageDirectory();
		rootFile = file.getParent();
		LogManager.d("rootfile:" + rootFile);
		listFiles = file.listFiles(new MyFileFilter());
		listFiles = FileUtils.sort(listFiles);
		return listFiles;
	}
	
	public void onBackPressed() {
		// Example: from root S, opening S/a sets parentFile to S; back lists S and moves
		// parentFile up to S's parent, which equals rootFile, so the next back broadcasts.
		if (parentFile == null || parentFile.getName().equals("") || parentFile.getAbsolutePath().equals(rootFile)) {
			mActivity.sendBroadcast(new Intent("com.minecraft.map.back"));
		} else {
			listFiles = parentFile.listFiles(new MyFileFilter());
			listFiles = FileUtils.sort(listFiles);
			adapter.update(listFiles);
			parentFile = parentFile.getParentFile();
		}
	}
}
