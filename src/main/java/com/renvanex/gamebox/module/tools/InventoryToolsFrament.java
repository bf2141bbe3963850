package com.renvanex.gamebox.module.tools;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.renvanex.gamebox.R;
import com.renvanex.gamebox.adapter.InventoryAdapter;
import com.renvanex.gamebox.module.BaseFragment;

/**
 * 背包数量: the loaded world's inventory slots, refreshed on every visit.
 */
public class InventoryToolsFrament extends BaseFragment {

	private InventoryAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tools_inventory_layout, container, false);
		mAdapter = new InventoryAdapter(getActivity());
		((GridView) view.findViewById(R.id.tools_inventory_gridview)).setAdapter(mAdapter);
		view.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().sendBroadcast(new Intent("com.minecraft.inventory.back"));
			}
		});
		return view;
	}

	@Override
	public void initData() {
		super.initData();
		mIsInit = false;
		refresh();
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	private void refresh() {
		if (mAdapter != null && MapToolsFrament.level != null && MapToolsFrament.level.getPlayer() != null) {
			mAdapter.setInventorySlotList(MapToolsFrament.level.getPlayer().getInventory());
			mAdapter.notifyDataSetChanged();
		}
	}
}
