/*
 * Lists game servers for the logged-in user and lets the user pick one and register a nickname on
 * it. The list comes from an asynchronous "Server-get" request whose reply reaches onRequest,
 * which stores the parsed servers in mMinecraftVOList and binds them to the list view. Tapping a
 * server marks it as the only one selected, records it through TxtUtils if its IP is new, and
 * opens the nickname dialog. A valid nickname starts MinecraftService with the server address and
 * the user id. LoginAndRegisterBrocast then shows the result and closes the dialog.
 */
package com.renvanex.gamebox.module.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.renvanex.gamebox.R;
import com.renvanex.gamebox.adapter.MinecraftServiceAdapter;
import com.renvanex.gamebox.http.NetWorkAsyn;
import com.renvanex.gamebox.http.OnRequestResult;
import com.renvanex.gamebox.module.BaseGameFragment;
import com.renvanex.gamebox.service.MinecraftService;
import com.renvanex.gamebox.util.ExecutorServiceUtil;
import com.renvanex.gamebox.util.JSONUtil;
import com.renvanex.gamebox.util.LogManager;
import com.renvanex.gamebox.util.TxtUtils;
import com.renvanex.gamebox.util.Utils;
import com.renvanex.gamebox.view.RegisterMCNickNameDialog;
import com.renvanex.gamebox.vo.MinecraftVO;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineGameFrament extends BaseGameFragment implements OnRequestResult{
    private List<MinecraftVO> mMinecraftVOList;
    private MinecraftServiceAdapter mServiceAdapter;
    private MinecraftVO mMinecraftVO;
    private LoginAndRegisterBrocast mLoginAndRegisterBrocast;
    private RegisterMCNickNameDialog mcNickNameDialog;
    private String mMcNickName;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setServerHintShowState(true);
        mLoginAndRegisterBrocast=new LoginAndRegisterBrocast();
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("com.minecraft.register.result");
        intentFilter.addAction("com.minecraft.login\u3002result");
        // Registered here and unregistered in onDestroy; while registered, the receiver can close
        // mcNickNameDialog.
        getActivity().registerReceiver(mLoginAndRegisterBrocast,intentFilter);
    }

    @Override
    public void initData() {
        super.initData();
        loadData();
    }

    @Override
    public void loadData() {
        // With no network the empty view shows; otherwise a user in mApplication starts the fetch,
        // and with no user the login view shows.
        if (!Utils.isNetWorkAvaiable(getActivity())) {
            showView(SHOW_EMPTY);
        } else {
            if(mApplication.getUserVO()!=null){
                showView(SHOW_LOADING);
                getServerList();
            }else{
                showView(SHOW_LOGIN);
            }
        }
    }

    @Override
    protected void initTopView(View view) {
        super.initTopView(view);
        view.findViewById(R.id.top_layout).setVisibility(View.GONE);
        // The first load runs from here, once the base class sets up the top view.
        initData();
    }

    @Override
    public void initInfoView(View view) {
        super.initInfoView(view);
        mStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mUserVO is filled from mApplication only while it is still null; with no user
                // the game still launches, with a null user id.
                if(mUserVO==null&&mApplication!=null){
                    mUserVO=mApplication.getUserVO();
                }
                Utils.openApp(getActivity(),"com.mojang.minecraftpe",mApplication.getGameVO(),mUserVO==null?null:mUserVO.getUser_id());
            }
        });
    }

    public void freshViewData() {
        // The adapter is created once and reused; each call binds it again and gives it the
        // current mMinecraftVOList.
        if (mServiceAdapter == null) {
            mServiceAdapter = new MinecraftServiceAdapter(getActivity());
        }
        mListView.setAdapter(mServiceAdapter);
        mServiceAdapter.setMinecraftList(mMinecraftVOList);
        mServiceAdapter.notifyDataSetChanged();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mMinecraftVOList directly, which lines up because the adapter
                // was given that same list.
                mMinecraftVO=mMinecraftVOList.get(position);
                if(mMinecraftVO!=null){
                    // Clearing every entry and then setting this one leaves exactly one server
                    // selected.
                    setOtherSelectState();
                    mMinecraftVO.setSelect(true);
                    if(!TxtUtils.getInstance().isExist(mMinecraftVO.getIp())){
                        // setIndex runs before toString, so the text written next is built after
                        // the index is set.
                        mMinecraftVO.setIndex(TxtUtils.getInstance().getMaxIndex());//设置应该到了index的的位置
                        TxtUtils.getInstance().addText(mMinecraftVO.toString());
                    }
                    mServiceAdapter.notifyDataSetChanged();
                    showChangeMCNickNameDialog();
                }
            }
        });
    }

    @Override
    public void freshData() {
        super.freshData();
        getServerList();
    }

    public void getServerList() {
        // The reply comes back through onRequest with method "Server-get"; Utils.isChangeMethod
        // decides between plain execute and the shared executor.
        setLoadingText();
        NetWorkAsyn asyn = new NetWorkAsyn(getActivity());
        asyn.setmResult(this);
        asyn.setMethod("Server-get");
        if (Utils.isChangeMethod()){
            asyn.execute("");
        }else {
            asyn.executeOnExecutor(ExecutorServiceUtil.getInstance(), "");
        }
    }

    public void setOtherSelectState(){
        int length=mMinecraftVOList.size();
        for(int i=0;i<length;i++){
            mMinecraftVOList.get(i).setSelect(false);
        }
    }

    @Override
    public void onRequest(String method, int status, String result) {
        LogManager.e("获取的信息的啦:"+result);
        // Only "Server-get" results are handled here, and only while the fragment is attached; any
        // other method, a reply after the screen was left, or a status other than 0 or -1 changes nothing.
        if (method.equals("Server-get") && getActivity() != null) {
            if (status == 0) {
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    List<MinecraftVO> servers= JSONUtil.parseJSONArray(jsonObject.getJSONArray("data"),MinecraftVO.class);
                    // SHOW_INFO is shown first and then replaced when the list is null or empty,
                    // so a reply with data [] ends in the loading view with error text.
                    showView(SHOW_INFO);
                    if (servers == null || servers.size() == 0) {
                        showView(SHOW_LOADING);
                        setLoadingErrorText();
                    } else {
                        // A new reply replaces the stored list instead of adding to it.
                        mMinecraftVOList=servers;
                        freshViewData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showView(SHOW_LOADING);
                    setLoadingErrorText();
                }
            } else if (status == -1) {
                // On status -1 the user sees a toast as well as the error text.
                showToast(R.string.game_serverlist_error_tip);
                showView(SHOW_LOADING);
                setLoadingErrorText();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mLoginAndRegisterBrocast!=null){
            getActivity().unregisterReceiver(mLoginAndRegisterBrocast);
        }
    }

    private class LoginAndRegisterBrocast extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // result 0: the server took the nickname for this user
            showToast(intent.getIntExtra("result", -1) == 0 ? R.string.mc_nickname_settingsuccess_tip : R.string.modifyuser_error_tip);
            // The dialog is dropped whatever the result, so the next server tap builds a new one.
            if (mcNickNameDialog != null) {
                mcNickNameDialog.dismiss();
                mcNickNameDialog = null;
            }
        }
    }

    @Override
    public void loginSuccess() {
        // After login, a missing or empty list triggers a new fetch, while a list kept from
        // earlier is shown again without a request.
        if(mMinecraftVOList==null||mMinecraftVOList.size()==0){
            showView(SHOW_LOADING);
            getServerList();
        }else{
            showView(SHOW_INFO);
            freshViewData();
        }
    }

    @Override
    public void loginOut() {
        showView(SHOW_LOGIN);
    }

    /**
     *  输入我的世界的昵称
     */
    public void showChangeMCNickNameDialog(){
        // One dialog is reused while it exists, and both listeners are set again on every call, so
        // they act on the server currently in mMinecraftVO.
        if(mcNickNameDialog==null){
            mcNickNameDialog=new RegisterMCNickNameDialog(getActivity(),R.style.dialog);
        }
        mcNickNameDialog.show();
        mcNickNameDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMcNickName=mcNickNameDialog.getNickName();
                // Checks run in order: empty, longer than 30 characters, then
                // Utils.isNumberAndLetter, so a 31-character name gets the length tip whatever its
                // characters are.
                if(TextUtils.isEmpty(mMcNickName)){
                    showToast(R.string.modifyuser_nickanem_null_tip);
                }else if(mMcNickName.length()>30){
                    showToast(R.string.mc_nickanem_length_out_tip);
                }else if(!Utils.isNumberAndLetter(mMcNickName)){
                    showToast(R.string.mc_nicknamelengtherror_tip);
                }else{
                    if(mUserVO==null&&mApplication!=null){
                        mUserVO=mApplication.getUserVO();
                    }
                    // If there is still no user after asking mApplication, the dialog closes and
                    // nothing is sent.
                    if(mUserVO==null){
                        mcNickNameDialog.dismiss();
                        mcNickNameDialog=null;
                    }else{
                        Intent intent=new Intent(getActivity(), MinecraftService.class);
                        intent.putExtra("ip",mMinecraftVO.getIp());
                        // The service gets the listed port plus 10000, so a listed port of 1000 is
                        // sent as 11000.
                        intent.putExtra("port",mMinecraftVO.getPort()+10000);
                        intent.putExtra("type", 5);
                        intent.putExtra("userid", mUserVO.getUser_id());
                        intent.putExtra("nickname",mMcNickName);
                        // The dialog stays open after this; it closes when LoginAndRegisterBrocast
                        // gets a reply or when the user taps close.
                        getActivity().startService(intent);
                    }
                }
            }
        });
        mcNickNameDialog.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the field makes the next showChangeMCNickNameDialog call build a fresh
                // dialog.
                mcNickNameDialog.dismiss();
                mcNickNameDialog=null;
            }
        });
    }
}
