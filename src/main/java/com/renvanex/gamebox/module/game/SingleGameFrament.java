package com.renvanex.gamebox.module.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvanex.gamebox.R;
import com.renvanex.gamebox.module.BaseFragment;
import com.renvanex.gamebox.util.Utils;

/**
 * 单机游戏: the game tab's second page; its button starts the game as the other start buttons do.
 */
public class SingleGameFrament extends BaseFragment {

	public SingleGameFrament() {
		mTag = "单机游戏";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.game_single_layout, container, false);
		view.findViewById(R.id.game_start_game).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.openApp(getActivity(), "com.mojang.minecraftpe", mApplication.getGameVO(),
						mApplication.getUserVO() == null ? null : mApplication.getUserVO().getUser_id());
			}
		});
		return view;
	}

	@Override
	public void initData() {
		super.initData();
	}
}
