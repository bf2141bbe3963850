/*
 * Lists the entries of a directory so map archives can be imported. Files and directories use
 * different row layouts, and each file row has an import button. Pressing it checks that the file
 * is a map archive, turns the file name into a world folder name and unzips the file into the
 * worlds folder. ZipUtils and the click code report through the handler, which drives the loading
 * dialog and shows toasts; after a successful import it also sends the add-map broadcast.
 */
package com.renvanex.gamebox.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvanex.gamebox.R;
import com.renvanex.gamebox.util.FileUtils;
import com.renvanex.gamebox.util.ZipUtils;
import com.renvanex.gamebox.view.LoadMapDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FileExplorerAdapter extends BaseAdapter {
	
	@SuppressWarnings("unused")
	private static final String TAG = "FileExplorerAdapter";
	private ListView listView;
	private File[] listFiles;
	private LayoutInflater inflater;
	private Context context;
	public static Parcelable state;
	/**
	 * Filled with false for each index only in init, which the constructor calls; update does not
	 * rebuild it.
	 */
	private Map<Integer, Boolean> isSelected;
	LoadMapDialog mLoadMapDialog;
	private Handler _handler =new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case ZipUtils.START:
				mLoadMapDialog.show();
				mLoadMapDialog.setProgress(0);
				break;
			case ZipUtils.HANDLING:
				int persent=msg.getData().getInt(ZipUtils.PERCENT);
				mLoadMapDialog.setProgress(persent);
				break;
			case ZipUtils.COMPLETED:
				mLoadMapDialog.setProgress(100);
				mLoadMapDialog.dismiss();
				Toast.makeText(context, "成功导入地图", Toast.LENGTH_LONG).show();
				// The add-map broadcast goes out 200 ms after the success toast.
				_handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						context.sendBroadcast(new Intent("com.minecraft.add.map"));
					}
				}, 200);
				break;
			case ZipUtils.ERROR:
				mLoadMapDialog.dismiss();
				Toast.makeText(context, "解压出错", Toast.LENGTH_LONG).show();
				break;
			case ZipUtils.NOT_MAP_FILE:
				mLoadMapDialog.dismiss();
				Toast.makeText(context, "不是正确的地图文件", Toast.LENGTH_LONG).show();
				break;
			}
		};
	};

	public FileExplorerAdapter(Context c, File[] listFiles, ListView listView) {
		super();
		this.context = c;
		this.listFiles = listFiles;
		this.inflater = LayoutInflater.from(c);
		this.listView = listView;
		mLoadMapDialog = new LoadMapDialog(context, R.style.dialog);
		init();
	}

	public void init() {
		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < listFiles.length; i++) {
			isSelected.put(i, false);
		}
	}

	/**
	 * Replaces the array and redraws, but the selection map keeps the old entry count.
	 */
	public void update(File[] listFiles) {
		this.listFiles = listFiles;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listFiles == null ? 0 : listFiles.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the File.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final File file = listFiles[position];
		if (convertView != null) {
			// A recycled row is reused only if it was built for the same kind of entry, since
			// files and directories have different layouts and only file rows carry the button.
			if (((ViewHolder) convertView.getTag()).isFile != file.isFile()) {
				convertView = initView(file, convertView);
			}
		} else {
			convertView = initView(file, convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.fileName.setText(file.getName());
		return convertView;
	}

	private View initView(final File file,View convertView) {
		ViewHolder holder = new ViewHolder();
		if(file.isFile()){
			convertView = inflater.inflate(R.layout.zip_item_layout, null);
			holder.isFile = true;
			holder.inputBtn = (Button) convertView.findViewById(R.id.input_btn);
			holder.inputBtn.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					try {
						boolean flag = FileUtils.chechIsMapFile(file);
						String filename = file.getName();
						if(flag){
							// Strips the last extension: "castle.zip" gives "castle", "a.b.zip"
							// gives "a.b", and a name with no dot is kept whole.
							int index =filename.lastIndexOf(".");
							if(index!=-1){
								filename=filename.substring(0, index);
							}
							// The name becomes a folder under the worlds path, so it must be a
							// single path element.
							if(!isSingleName(filename)){
								_handler.sendEmptyMessage(ZipUtils.NOT_MAP_FILE);
								return;
							}
							ZipUtils.Unzip(file,FileUtils.getFilePath("/games/com.mojang/minecraftWorlds", filename), null,null,_handler,false);
						}else{
							_handler.sendEmptyMessage(ZipUtils.NOT_MAP_FILE);
						}
					} catch (Exception e) {
						_handler.sendEmptyMessage(ZipUtils.ERROR);
						e.printStackTrace();
					}
				}
			});
		
		}else{
			convertView = inflater.inflate(R.layout.file_item_layout, null);
			holder.isFile = false;
		}		
		holder.fileName = (TextView) convertView.findViewById(R.id.file_name);
		convertView.setTag(holder);
		return convertView;
	}

	/**
	 * True only for a non-empty name other than "." or ".." without a separator, checked by
	 * comparing it with its own File name.
	 */
	private static boolean isSingleName(String name) {
		return name != null && name.length() > 0 && !".".equals(name) && !"..".equals(name)
				&& name.equals(new File(name).getName());
	}

	private final static class ViewHolder {
		private TextView fileName;
		private Button inputBtn;
		boolean isFile;
	}
}
