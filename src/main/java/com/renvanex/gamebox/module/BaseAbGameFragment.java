/*
 * Gives game pages one layout with six ViewStubs, each standing for one screen state (loading,
 * info, empty, login, personal, discuz). onCreateView inflates that layout, looks up the stubs and
 * then lets subclasses set up the rest of the root through initTopView. showView inflates a stub
 * the first time its state is asked for, runs the matching init hook once, shows that view and
 * hides every other state view already inflated. Subclasses fill in the init hooks, onClick and
 * loadData, and freshData reruns loadData. showView needs onCreateView to have run first: before
 * that every stub is null and each state request does nothing.
 */
package com.renvanex.gamebox.module;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.renvanex.gamebox.R;
import com.renvanex.gamebox.util.LoadDataMessage;

/**
 * 游戏页面的fragment基类
 */
public class BaseAbGameFragment extends BaseFragment implements LoadDataMessage,
        View.OnClickListener {
    // 弱加载
    protected ViewStub mLoadingStub; // 加载页面
    /**
     * Found in onCreateView; a stub stays null if the layout lacks its id, and showView then
     * ignores that state.
     */
    protected ViewStub mInfoStub; // 内容显示页面
    protected ViewStub mEmptyStub; // 空页面
    protected ViewStub mLoginStub; // 登录页面
    protected ViewStub mPersionalStub; // 个人信息页面
    protected ViewStub mDiscuzStub;

    // final的一些参数
    protected final int SHOW_LOADING = 0;
    protected final int SHOW_INFO = 1;
    protected final int SHOW_EMPTY = 2;
    protected final int SHOW_LOGIN = 3;
    protected final int SHOW_PERSIONAL = 4;
    protected final int SHOW_DISCUZ = 5;
    protected final int SHOW_TOOLS = 6;

    // 各个view
    private View mLoadingView;
    private View mInfoView;
    private View mEmptyView;
    private View mLoginView;
    private View mPersionalView;
    private View mDiscuzView;

    /**
     * 重写这个方法，来处理loading,empty,login等。
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = null;
        rootView = inflater.inflate(R.layout.game_online_layout, container, false);
        // A view made again after the tab was left gets new stubs, so the old state views go.
        mLoadingView = mInfoView = mEmptyView = mLoginView = mPersionalView = mDiscuzView = null;
        mLoadingStub = (ViewStub) rootView.findViewById(R.id.viewstub_loading);
        mEmptyStub = (ViewStub) rootView.findViewById(R.id.viewstub_empty_layout);
        mInfoStub = (ViewStub) rootView.findViewById(R.id.viewstub_info);
        mLoginStub = (ViewStub) rootView.findViewById(R.id.viewstub_login_layout);
        mPersionalStub = (ViewStub) rootView.findViewById(R.id.viewstub_persional);
        mDiscuzStub = (ViewStub) rootView.findViewById(R.id.viewstub_discuz);
        initTopView(rootView);
        return rootView;
    }

    /**
     * Hook called at the end of onCreateView, after the stubs are found, with the freshly inflated
     * root; empty here.
     */
    protected void initTopView(View rootView) {

    }

    /**
     * 改变视图显示
     * 
     * @param which 要显示的视图类型
     */
    public void showView(int which) {
        // Each state is inflated lazily and then reused. For example, showView(SHOW_EMPTY) on a
        // new view inflates the empty stub, calls initEmptyView and makes it visible; a later
        // showView(SHOW_INFO) inflates info, shows it and sets the empty view to GONE. A later
        // showView(SHOW_EMPTY) then reuses the cached empty view and does not call initEmptyView
        // again. States never asked for remain uninflated stubs, so nothing needs hiding for them.
        switch (which) {
            case SHOW_LOADING:
                if (mLoadingStub != null) {
                    // A ViewStub can be inflated only once, so the cached view guards against a
                    // second inflate, which would throw.
                    if (mLoadingView == null) {
                        mLoadingView = mLoadingStub.inflate();
                        initLoadingView(mLoadingView);
                    }
                    // Set even right after inflating, because a cached view may have been set to
                    // GONE by an earlier switch to another state.
                    mLoadingView.setVisibility(View.VISIBLE);
                    if (mInfoView != null) {
                        mInfoView.setVisibility(View.GONE);
                    }

                    if (mEmptyView != null) {
                        mEmptyView.setVisibility(View.GONE);
                    }
                    if (mLoginView != null) {
                        mLoginView.setVisibility(View.GONE);
                    }
                    if (mPersionalView != null) {
                        mPersionalView.setVisibility(View.GONE);
                    }

                    if(mDiscuzView !=null){
                        mDiscuzView.setVisibility(View.GONE);
                    }
                }
                break;
            case SHOW_INFO:
                if (mInfoStub != null) {
                    if (mInfoView == null) {
                        mInfoView = mInfoStub.inflate();
                        initInfoView(mInfoView);
                    }
                    mInfoView.setVisibility(View.VISIBLE);
                    if (mLoadingView != null) {
                        mLoadingView.setVisibility(View.GONE);
                    }

                    if (mEmptyView != null) {
                        mEmptyView.setVisibility(View.GONE);
                    }
                    if (mLoginView != null) {
                        mLoginView.setVisibility(View.GONE);
                    }
                    if (mPersionalView != null) {
                        mPersionalView.setVisibility(View.GONE);
                    }
                    
                    if(mDiscuzView !=null){
                        mDiscuzView.setVisibility(View.GONE);
                    }
                }
                break;
            case SHOW_EMPTY:
                if (mEmptyStub != null) {
                    if (mEmptyView == null) {
                        mEmptyView = mEmptyStub.inflate();
                        initEmptyView(mEmptyView);
                    }
                    mEmptyView.setVisibility(View.VISIBLE);
                    if (mLoadingView != null) {
                        mLoadingView.setVisibility(View.GONE);
                    }

                    if (mInfoView != null) {
                        mInfoView.setVisibility(View.GONE);
                    }
                    if (mLoginView != null) {
                        mLoginView.setVisibility(View.GONE);
                    }
                    if (mPersionalView != null) {
                        mPersionalView.setVisibility(View.GONE);
                    }
                    if(mDiscuzView !=null){
                        mDiscuzView.setVisibility(View.GONE);
                    }
                }
                break;
            case SHOW_LOGIN:
                if (mLoginStub != null) {
                    if (mLoginView == null) {
                        mLoginView = mLoginStub.inflate();
                        initLoginView(mLoginView);
                    }
                    mLoginView.setVisibility(View.VISIBLE);
                    if (mLoadingView != null) {
                        mLoadingView.setVisibility(View.GONE);
                    }

                    if (mInfoView != null) {
                        mInfoView.setVisibility(View.GONE);
                    }
                    if (mEmptyView != null) {
                        mEmptyView.setVisibility(View.GONE);
                    }
                    if (mPersionalView != null) {
                        mPersionalView.setVisibility(View.GONE);
                    }
                    if(mDiscuzView !=null){
                        mDiscuzView.setVisibility(View.GONE);
                    }
                }
                break;
            case SHOW_PERSIONAL:
                if (mPersionalStub != null) {
                    if (mPersionalView == null) {
                        mPersionalView = mPersionalStub.inflate();
                        initPersionalInfoView(mPersionalView);
                    }
                    mPersionalView.setVisibility(View.VISIBLE);
                    if (mLoadingView != null) {
                        mLoadingView.setVisibility(View.GONE);
                    }

                    if (mInfoView != null) {
                        mInfoView.setVisibility(View.GONE);
                    }
                    if (mEmptyView != null) {
                        mEmptyView.setVisibility(View.GONE);
                    }
                    if (mLoginView != null) {
                        mLoginView.setVisibility(View.GONE);
                    }
                    if(mDiscuzView!=null){
                        mDiscuzView.setVisibility(View.GONE);
                    }
                }
                break;

            case SHOW_DISCUZ:
                if (mDiscuzStub != null) {
                    if (mDiscuzView == null) {
                        mDiscuzView = mDiscuzStub.inflate();
                        initDiscuzView(mDiscuzView);
                    }
                    mDiscuzView.setVisibility(View.VISIBLE);
                    if (mLoadingView != null) {
                        mLoadingView.setVisibility(View.GONE);
                    }

                    if (mInfoView != null) {
                        mInfoView.setVisibility(View.GONE);
                    }
                    if (mEmptyView != null) {
                        mEmptyView.setVisibility(View.GONE);
                    }
                    if (mLoginView != null) {
                        mLoginView.setVisibility(View.GONE);
                    }
                    if(mPersionalView!=null){
                        mPersionalView.setVisibility(View.GONE);
                    }
                }
                break;
            // No view belongs to this state, so nothing is shown or hidden and the current state
            // stays on screen.
            case SHOW_TOOLS:
                break;
        }
    }

    /**
     * Each init hook runs once per inflated view, right after inflation and before the view is
     * made visible; all of them are empty here.
     */
    public void initLoadingView(View view) {

    }

    public void initInfoView(View view) {

    }

    public void initLoginView(View view) {

    }

    public void initEmptyView(View view) {

    }

    
    /**
     * 个人信息页面
     * @param view
     */
    public void initPersionalInfoView(View view){
        
    }
    
    /**
     * discuz视图
     * @param view
     */
    public void initDiscuzView(View view){
        
    }

    /**
     * Empty click handler for subclasses; this class only declares the listener and does not
     * attach it to any view.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public void onLowMemory() {

        super.onLowMemory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The LoadDataMessage entry point; it only forwards to loadData, so a subclass's reload logic
     * lives in loadData.
     */
    @Override
    public void freshData() {
        loadData();
    }

    protected void loadData() {
        // 子类重写以加载数据
    }

    /**
     * Runs BaseFragment.onCreate first, which also records the activity, the application and the
     * Umeng error hook, then assigns the host activity again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }
}
