/*
 * Dialog that lists WorldListItem entries through MapListAdapter and passes the clicked row's
 * position to a Callback. The list is handed in through the constructor or setData and is bound to
 * the adapter in onCreate, where each item is logged first. The dialog is centred, 80% of the
 * window width, and closes on a touch outside it.
 */
package com.renvanex.gamebox.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renvanex.gamebox.R;
import com.renvanex.gamebox.adapter.MapListAdapter;
import com.renvanex.gamebox.util.DisplayUtil;
import com.renvanex.gamebox.util.LogManager;
import com.renvanex.gamebox.vo.WorldListItem;

import java.util.List;

public class MapListDialog extends Dialog {

    Context context;

    List<WorldListItem> worldListItems;

    private MapListAdapter myAdapter;

    private ListView mListView;

    private Callback callback;

    /**
     * worldListItems must be non-null by the time onCreate runs, since it is iterated there, and
     * callback must be non-null before any row is clicked.
     */
    public MapListDialog(Context context, int theme, List<WorldListItem> worldListItems,Callback callback) {
        super(context, theme);
        this.context = context;
        this.worldListItems = worldListItems;
        this.callback = callback;
        this.getWindow().setGravity(Gravity.CENTER);
        this.setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        View view = mLayoutInflater.inflate(R.layout.map_list_dialog_layout, null);
        
        this.setContentView(view);
        // Layout params are read after setContentView, which attaches the view and gives it params
        // that can be resized.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // For example, a Winwidth of 1080 gives a width of 864.
        lp.width = (int) (DisplayUtil.Winwidth * 0.8);
        view.setLayoutParams(lp);
        
        mListView = (ListView) view.findViewById(R.id.map_list);
        for (int i = 0; i < worldListItems.size(); i++) {
            LogManager.d("pos :" + i + ",select:" + worldListItems.get(i).isSelect() + ",value:" + worldListItems.get(i).toString());
        }
        myAdapter = new MapListAdapter(context, worldListItems);
        mListView.setAdapter(myAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // Only the position is passed, so the receiver looks up the item in its own copy of
               // the list.
               callback.handleListItemOnClick(position);
            }

        });
    }

    /**
     * Kept for onCreate, and shown at once when the adapter already exists.
     */
    public void setData(List<WorldListItem> mWorldListItems) {
        worldListItems = mWorldListItems;
        if (myAdapter != null) {
            myAdapter.setData(mWorldListItems);
        }
    }
    
   public interface Callback{
        public void handleListItemOnClick(int pos);
    }

}
