/*
 * Shows a two-page pager of game tabs, OnlineGameFrament at position 0 and SingleGameFrament at
 * position 1, and keeps the radio buttons and the pager in step in both directions. The tab
 * adapter is built in onCreate, so it already exists when onCreateView hands it to the pager.
 * System package-added and package-removed broadcasts for the game's package are re-sent as the
 * custom add and remove actions. UserInfoBroadcastReceiver listens for those actions and for the
 * server-success action, and each one refreshes the hint view from the application's game info.
 */
package com.renvanex.gamebox.module.game;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.renvanex.gamebox.R;
import com.renvanex.gamebox.adapter.ActionTabsAdapter;
import com.renvanex.gamebox.module.BaseFragment;
import com.renvanex.gamebox.util.LogManager;
import com.renvanex.gamebox.view.GameHintView;

/**
 * 游戏
 */
public class GameFrament extends BaseFragment {
    private View rootView;
    private RadioGroup mRadioGroup;
    private ViewPager pager;
    private ActionTabsAdapter mActionTabsAdapter;//适配器
    private UserInfoBroadcastReceiver mBroadcastReceiver;
    private GameHintView mGameHintView;

    public GameFrament() {
        // mTag is not declared in this class, so it is inherited, and it is set before any
        // lifecycle call.
        mTag = "玩游戏";
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    // The tab order added here (online at 0, single at 1) must match the order of the radio
    // buttons and the cases in onPageSelected.
    mActionTabsAdapter = new ActionTabsAdapter(getChildFragmentManager(), getActivity());
    Bundle onlineBundle = new Bundle();
    onlineBundle.putInt("flag", 0);
    mActionTabsAdapter.addTab(OnlineGameFrament.class, onlineBundle, "OnlineGameFrament");
    Bundle singleBundle=new Bundle();
    singleBundle.putInt("flag", 0);
    mActionTabsAdapter.addTab(SingleGameFrament.class, singleBundle, "SingleGameFrament");
    mActionTabsAdapter.notifyDataSetChanged();

        mBroadcastReceiver=new UserInfoBroadcastReceiver();
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("com.getgameserver.success");
        intentFilter.addAction("com.minecraft.add");
        intentFilter.addAction("com.minecraft.remove");
        // Registered in onCreate and unregistered in onDestroy, so it lives as long as the fragment.
        getActivity().registerReceiver(mBroadcastReceiver,intentFilter);
        IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // match none of them.
        packageFilter.addDataScheme("package");
        getActivity().registerReceiver(mPackageReceiver, packageFilter);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both receivers are registered together in onCreate, so the null check on one guards both
        // unregister calls.
        if (mBroadcastReceiver != null) {
            getActivity().unregisterReceiver(mBroadcastReceiver);
            getActivity().unregisterReceiver(mPackageReceiver);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.game_layout,null);
        mRadioGroup = (RadioGroup) rootView
                .findViewById(R.id.game_radio_group);
        mGameHintView=(GameHintView)rootView.findViewById(R.id.game_hint_layout);
        pager = (ViewPager) rootView.findViewById(R.id.game_main_layout);
        pager.setAdapter(mActionTabsAdapter);
        pager.setCurrentItem(0);
        // With only two tabs, a limit of 3 keeps both pages alive, so switching tabs never tears
        // down the other page.
        pager.setOffscreenPageLimit(3);
        // A click on child i checks that radio and moves the pager to position i, so the group's
        // children must be in the adapter's tab order.
        for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
            final View radio = mRadioGroup.getChildAt(i);
            final int position = i;
            radio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRadioGroup.check(radio.getId());
                    pager.setCurrentItem(position);
                }
            });
        }
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // onPageScrolled fires on every scroll frame and passes the leftmost visible
                // position, so isInitData is called many times per swipe.
                mActionTabsAdapter.isInitData(arg0);
            }
            @Override
            public void onPageSelected(int arg0) {
                // Positions other than 0 and 1 leave the radio check unchanged.
                switch (arg0) {
                    case 0:
                        mRadioGroup.check(R.id.game_radio_btn);
                        break;
                    case 1:
                        mRadioGroup.check(R.id.app_radio_btn);
                        break;
                }
                sendPath(arg0);
                mActionTabsAdapter.isInitData(arg0);
            }
        });
        // The listener is attached after setCurrentItem(0), so page 0 never gets onPageSelected at
        // first and is initialised here directly.
        mActionTabsAdapter.isInitData(0);
        freshHintView();
        return rootView;
    }
    /**
     * Sets index 0 or 1 as the current item again; any other index does nothing.
     */
    protected void sendPath(int index) {
        switch (index) {
            case 0:
                pager.setCurrentItem(0);
                break;
            case 1:
                pager.setCurrentItem(1);
                break;
        }
    }
    public void freshHintView(){
        // mGameHintView stays null until onCreateView runs, while receivers registered in onCreate
        // can call this earlier.
        if(mGameHintView!=null){
            mGameHintView.setGameInfo(mApplication.getGameVO());
        }
    }
    /**
     * Tells the game being installed or removed as com.minecraft.add and com.minecraft.remove.
     */
    private BroadcastReceiver mPackageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The package name arrives as the URI's scheme-specific part, and only the game's own
            // package is relayed.
            if ("com.mojang.minecraftpe".equals(intent.getData().getSchemeSpecificPart())) {
                context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())
                        ? "com.minecraft.add" : "com.minecraft.remove"));
            }
        }
    };
    public class UserInfoBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String mAction = intent.getAction();
            LogManager.e("UserInfoBroadcastReceiver action:" + mAction);
            // The intent filter admits only these three actions, so every delivered intent passes
            // this check.
            if ("com.getgameserver.success".equals(mAction) || "com.minecraft.add".equals(mAction) || "com.minecraft.remove".equals(mAction)) {
                freshHintView();
            }
        }
    }
}
