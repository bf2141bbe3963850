/*
 * Lets the user view and edit the player's flying, invulnerability and health in the level held in
 * the static MapToolsFrament.level, plus a third-person option kept in an options file. Player
 * changes are written straight onto the Player object and then persisted with
 * MapToolsFrament.save. updatePlayerAbilitiesCheckBoxes reads those values back into the widgets
 * on initData and every onResume. Every edit is skipped while no level or player is loaded.
 * Tapping the inventory row only sends a broadcast for another component to act on.
 */
package com.renvanex.gamebox.module.tools;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvanex.gamebox.R;
import com.renvanex.gamebox.module.BaseFragment;
import com.renvanex.gamebox.pocketinveditor.entity.Player;
import com.renvanex.gamebox.pocketinveditor.entity.PlayerAbilities;
import com.renvanex.gamebox.util.LogManager;
import com.renvanex.gamebox.util.OptionsTxtUtils;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AttributeToolsFrament extends BaseFragment implements View.OnClickListener{
	private SeekBar mLifeSeekBar;
	private RelativeLayout mInventoryLayout;
	private TextView mLifeTextView;
	private CheckBox mFlyingBox;
	private CheckBox mInvulnerableBox;
	private CheckBox mThirdpersionBox;
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
	}
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view  = inflater.inflate(R.layout.tools_attribute_layout, container, false);
		mFlyingBox = (CheckBox) view.findViewById(R.id.tools_tip_attribute_air_text);
		mFlyingBox.setOnClickListener(this);
		mInvulnerableBox =  (CheckBox) view.findViewById(R.id.tools_tip_attribute_invincibility_text);
		mInvulnerableBox.setOnClickListener(this);
		mThirdpersionBox = (CheckBox) view.findViewById(R.id.tools_tip_attribute_thirdpersion_text);
		mThirdpersionBox.setOnClickListener(this);
		
		mLifeSeekBar = (SeekBar) view.findViewById(R.id.tools_tip_life_seekbar);
		// Capping the bar at Short.MAX_VALUE (32767) keeps every progress value inside short
		// range, so the cast when saving health cannot wrap.
		mLifeSeekBar.setMax(Short.MAX_VALUE);
		mLifeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Health is saved only when the finger lifts, so dragging causes one save instead of
			// one per progress step; the label is then refreshed from the player's stored health.
			public void onStopTrackingTouch(SeekBar seekBar) {
				// 获取滑动后的值
				int progress = seekBar.getProgress();
				if(MapToolsFrament.level != null && MapToolsFrament.level.getPlayer() != null){
					MapToolsFrament.level.getPlayer().setHealth((short) progress);
					MapToolsFrament.save(getActivity());
					mLifeTextView.setText("" + (int)MapToolsFrament.level.getPlayer().getHealth());
				}
				
			}

			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			public void onProgressChanged(SeekBar seekBar, int arg1, boolean arg2) {
				LogManager.e("arg1=" + arg1 + "\t arg2= " + arg2);
			}
		});
		mLifeTextView = (TextView) view.findViewById(R.id.tools_tip_life_num_text);
		mInventoryLayout = (RelativeLayout) view.findViewById(R.id.tools_inventory_layout);
		mInventoryLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing is changed here; the broadcast action is the whole effect.
				getActivity().sendBroadcast(new Intent("com.minecraft.inventory.go"));
				
			}
		});
		return view;
	}

	@Override
	public void initData() {
		super.initData();
		mIsInit = false;
		updatePlayerAbilitiesCheckBoxes();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		updatePlayerAbilitiesCheckBoxes();
	}
	/**
	 * Nothing is refreshed, including the third-person box, until both a level and its player
	 * exist.
	 */
	private void updatePlayerAbilitiesCheckBoxes() {
		if(MapToolsFrament.level != null && MapToolsFrament.level.getPlayer() != null){
			PlayerAbilities abilities = MapToolsFrament.level.getPlayer().getAbilities();
			mFlyingBox.setChecked(abilities.mayFly);
			mInvulnerableBox.setChecked(abilities.invulnerable);
			mLifeTextView.setText("" + (int)MapToolsFrament.level.getPlayer().getHealth());
			// The short health widens to int; SeekBar clamps values outside 0..max, so a negative
			// health shows as an empty bar while the label shows the real number.
			mLifeSeekBar.setProgress(MapToolsFrament.level.getPlayer().getHealth());
			String thirdState = OptionsTxtUtils.getInstance().getThirdpersion();
			// Any stored value other than "1", null included, leaves the box unchecked.
			if("1".equals(thirdState)){
				mThirdpersionBox.setChecked(true);
			}else{
				mThirdpersionBox.setChecked(false);
			}
		}
	}
	@Override
	public void onClick(View view) {
		// A CheckBox toggles itself before its click listener runs, so isChecked() already holds
		// the new state in each case.
		switch (view.getId()) {
		case R.id.tools_tip_attribute_air_text:
			if(MapToolsFrament.level != null){
				Player player = MapToolsFrament.level.getPlayer();
				if(player != null){
					player.getAbilities().mayFly = mFlyingBox.isChecked();
					MapToolsFrament.save(getActivity());
				}
			}
			break;
		// This option goes to the options file rather than the level, so no MapToolsFrament.save
		// call follows, though it still needs a level to be loaded.
		case R.id.tools_tip_attribute_thirdpersion_text:
			if(MapToolsFrament.level != null){
				if(mThirdpersionBox.isChecked()){
					OptionsTxtUtils.getInstance().writeThirdpersion("1");
				}else{
					OptionsTxtUtils.getInstance().writeThirdpersion("0");
				}
			}
			break;
		case R.id.tools_tip_attribute_invincibility_text:
			if(MapToolsFrament.level != null){
				Player player = MapToolsFrament.level.getPlayer();
				if(player != null){
					player.getAbilities().invulnerable = mInvulnerableBox.isChecked();
					MapToolsFrament.save(getActivity());
				}
			}
			break;
		default:
			break;
		}
	}
	
}
