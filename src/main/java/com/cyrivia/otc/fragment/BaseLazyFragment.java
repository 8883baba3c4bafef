/*
 * Base fragment that inflates its root view once and caches it, then holds back the subclass's
 * loadData until the view is prepared and the fragment is visible, and loads only on the first
 * load or when forced. Visibility comes from both setUserVisibleHint, for pager use, and
 * onHiddenChanged, for show/hide use. Both feed onVisible and onInvisible, which update the flag
 * that lazyLoad reads. Between onResume and onPause it registers a connectivity receiver, which
 * compares the live network state with the flag kept in App and calls a RefreshUiByNet listener
 * when the network comes back. It also owns a progress dialog, shown and dismissed through a
 * main-looper Handler, and gives subclasses toast, clipboard and activity-launch helpers, with
 * EventBus registration from onCreate to onDestroy.
 */
package com.cyrivia.otc.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cyrivia.otc.App;
import com.cyrivia.otc.dao.IRefresh;
import com.cyrivia.otc.util.LogUtil;
import com.cyrivia.otc.util.NetworkUtil;
import com.ok.coin.R;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 懒加载Fragment基类
 */
public abstract class BaseLazyFragment extends Fragment implements IRefresh  {

    /**
     * Created once by initProgressDialog during onCreateView. onDestroy dismisses it and sets it
     * to null, and after that showProgress does nothing.
     */
    protected Dialog progressDialog;  //进度条框
    protected Activity activity;
    private String tag = "BaseLazyFragment";
    /**
     * Bound to the main looper and created together with the root view, so the post-based progress
     * methods run their dialog work on the UI thread whichever thread calls them.
     */
    protected Handler handler;
    /**
     * Non-null only from onResume until onPause, which unregisters it and sets it to null.
     */
    protected NetWorkStateReceiver netWorkStateReceiver; //网络连接状态
    /**
     * Read again from App on every Lollipop-or-later broadcast before it is compared with the live
     * network state.
     */
    private boolean netIsAvailable;
    /**
     * Only read and written through its accessors; the lifecycle methods shown here never change
     * it.
     */
    private boolean isPause;

    public boolean isPause() {
        return isPause;
    }

    public void setPause(boolean pause) {
        isPause = pause;
    }

    /*
    silently initialise fragment variables from the arguments
     */
    public void initVariables(Bundle bundle) { }

    /**
     * A negative id makes onCreateView fall back to the superclass view. That skips caching,
     * initViews, initData, the handler and lazy loading.
     */
    abstract int getLayoutID();   //设置fragment的布局id
    /**
     * initViews and initData run on every onCreateView, including when the cached root view is
     * reused, so they must tolerate being called again on the same views.
     */
    abstract void initViews();   //初始化布局视图
    abstract void initData();   //初始化数据
    /**
     * Called by lazyLoad at most once per view creation, unless setForceLoad(true) is set before
     * the next visibility change.
     */
    abstract void loadData();  //一个fragment首次展示时加载数据

    /*
    缓存fragment的根View
     */
    protected View rootView;

    private int layoutId;

    /**
     * Optional listener that doRefresh calls; while it is null, network recovery triggers nothing.
     */
    private RefreshUiByNet refreshUiByNet;
    /*
   当前上下文环境，在onAttach中赋值
    */
    protected Context mBaseFragmentCtx;
    /*
    保持一个标记来加载初始数据
     */
    private boolean isFirstLoad = true;

    /*
    强制加载数据标记
     */
    private boolean forceLoad = false;

    /*
    fragment的可视状态
     */
    private boolean isFragmentVisible;

    //EventBus消息监听
    @Subscribe
    public void onEvent(Map<String, Object> event) {
        // Only logs. Any map posted on the default EventBus reaches here while the fragment is
        // registered, from onCreate to onDestroy.
        if (event != null) {
            LogUtil.i("BaseLazyFragmentOncreate():");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册EventBus
        EventBus.getDefault().register(this);
        //extract variables from bundle,优先加载variable
        Bundle bundle = getArguments();
        // An empty bundle is treated like no arguments, so initVariables only ever receives a
        // bundle with at least one entry.
        if( bundle != null && bundle.size() > 0 ){
            //开始初始化变量
            initVariables(bundle);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i(tag,"--onCreateViewsheaf--" +this );
        layoutId = getLayoutID();
        if( layoutId < 0 ) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        //根View只创建一次，之后复用缓存
        if( rootView == null ) {
            // Inflated with a null parent, so it is not attached here and the fragment manager
            // attaches the returned view. The layout_* attributes of the XML root therefore have
            // no parent to apply to.
            rootView = inflater.inflate(layoutId, null);
            // The Handler is created with the view, so the Sync progress methods depend on
            // onCreateView having run with a non-negative layout id.
            handler = new Handler(Looper.getMainLooper());
        }
        // Runs even when rootView was reused, so listeners and adapters are built again for the
        // same views.
        initViews();
        initData();
        //复用缓存的View前必须先将其从原parent中移除
        ViewGroup parent = (ViewGroup)rootView.getParent();
        if( parent != null  ) {
            parent.removeView(rootView);
        }
        //1. processing view after fragment be created
        //2. enable lazy load while open the first page after fragment be created
        //3. marked current fragment is prepared
        isFirstLoad = true;
        // Both flags are set before lazyLoad, so a fragment that is already visible loads at once,
        // while a hidden one waits for onVisible.
        isPrepared = true;
        // Built with the view's context; later view creations keep the first dialog because
        // initProgressDialog checks for null.
        initProgressDialog(rootView.getContext());
        lazyLoad();
        return rootView;
    }

    /**
     * Loads only when the view is prepared, the fragment is visible, and the load is either the
     * first or forced. Example: prepared and visible with isFirstLoad true calls loadData and
     * clears both flags, so a second onVisible does nothing until setForceLoad(true).
     */
    protected void lazyLoad(){
        LogUtil.i("BaseLazyFragmentsheaf:prepared" +isPrepared);
        LogUtil.i("BaseLazyFragmentsheaf:forceLoad" +forceLoad);
        LogUtil.i("BaseLazyFragmentsheaf:isFirsLoad" +isFirstLoad);
        if(  !isPrepared() || !isFragmentVisible ) return;
        //如果当前可视状态，并且允许强制加载或者首次加载数据
        if( forceLoad || isFirstLoad() ) {
            // The flags are cleared before loadData, so a lazyLoad reached again from inside
            // loadData cannot load twice.
            forceLoad = false;
            isFirstLoad = false;
                //加载数据
            loadData();
        }
    }

    /**
     * 可视前处理内容
     */
    protected void onVisible(){
        // Marks the fragment visible and then retries the lazy load, which covers a view that was
        // prepared while the fragment was hidden.
        LogUtil.i("onVisibleSheaf:" +isFragmentVisible);
        isFragmentVisible = true;
        lazyLoad();
    }

    /**
     * 不可视前处理内容
     */
    protected void  onInvisible(){
        // Only clears the flag; data already loaded stays, and nothing in progress is cancelled.
        isFragmentVisible = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreateView. lazyLoad then returns because isPrepared is
        // false, and onCreateView retries it later.
        if( getUserVisibleHint() ){
            LogUtil.i("onHiddenSheaf:" +isVisibleToUser);
             onVisible();
        }else{
            onInvisible();
        }
    }

    /**
     * Creates the dialog only once. setCanceledOnTouchOutside(true) lets a touch outside close it
     * without going through dismissProgress.
     */
    private void initProgressDialog(Context context){
        if(progressDialog == null) {
            progressDialog = new Dialog(context, R.style.DialogMain);
            View progressView = LayoutInflater.from(context).inflate(R.layout.progress_dialog, null);
            progressDialog.setContentView(progressView);
            progressDialog.setCanceledOnTouchOutside(true);
        }
    }

    public void showProgress(){
        // Skips when there is no dialog or it is already showing. The showing check is repeated
        // inside the posted Runnable because the state can change before the post runs.
        if(progressDialog == null || progressDialog.isShowing()) {
            return;
        }
        showProgressSync();
    }

    public void showProgressSync() {
        // Returns without posting while mBaseFragmentCtx is null, as it is after onDetach.
        if(mBaseFragmentCtx == null) {
            return;
        }
        // Posting to the main-looper handler moves show() to the UI thread, so network callbacks
        // can call this directly.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        });
    }

    //一般是请求结束时消除框
    public void dismissProgress(){
        // A null dialog, as after onDestroy, is only logged.
        if(progressDialog != null){
            progressDialog.dismiss();
        }else {
            LogUtil.i(tag, "  ---dissProgressSync fail, progressDialog is null --");
        }
    }

    public void dismissProgressSync() {
        if(mBaseFragmentCtx == null) {
            return;
        }
        // Same context guard as showProgressSync, then dismissProgress runs on the main looper.
        handler.post(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Show/hide visibility, used when fragments are switched with hide and show instead of a
        // pager. It feeds the same onVisible and onInvisible as setUserVisibleHint.
        if( !hidden ){
            onVisible();  // 对用户可见
        }else{
            LogUtil.i("onHiddenSheaf:" +hidden);
            onInvisible();  //不可见
        }
    }

    public View getRootView() {
        return rootView;
    }

    //获取颜色
    public int getColor(int id) {
        // Uses Resources.getColor(int) with no theme. getResources needs the fragment to be
        // attached.
        return getResources().getColor(id);
    }

    //监听网络状态改变的广播接收器
    public class NetWorkStateReceiver extends BroadcastReceiver {

        /**
         * Runs on the main thread for each connectivity broadcast. It is an inner class, so it can
         * use the fragment's context and its toast and refresh helpers.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Falls back to the application context when the fragment has none, so the NetworkUtil
            // calls below get a non-null context.
            if ( mBaseFragmentCtx == null) {
                mBaseFragmentCtx = App.getApp().ctx;
            }
            System.out.println("网络信息：进入网络监听广播");
            // Below Lollipop, it only toasts one of four Wi-Fi/mobile combinations. The flag
            // comparison and doRefresh run only on Lollipop and later.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                // A device without a cellular radio has no mobile network info.
                boolean mobConnected = mobNetworkInfo != null && mobNetworkInfo.isConnected();
                if (wifiNetworkInfo.isConnected() && mobConnected) {
                    Toast.makeText(context, "WIFI已连接,移动数据已连接", Toast.LENGTH_SHORT).show();
                } else if (wifiNetworkInfo.isConnected() && !mobConnected) {
                    Toast.makeText(context, "WIFI已连接,移动数据已断开", Toast.LENGTH_SHORT).show();
                } else if (!wifiNetworkInfo.isConnected() && mobConnected) {
                    Toast.makeText(context, "WIFI已断开,移动数据已连接", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "WIFI已断开,移动数据已断开", Toast.LENGTH_SHORT).show();
                }
            } else {
                System.out.println("API level 大于23");
                //获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                //获取网络连接的信息
                Network[] networks = connectivityManager.getAllNetworks();
                StringBuilder networkInfo = new StringBuilder();
                for(int i = 0; i < networks.length; i++){
                    //获取网络连接的信息
                    connectivityManager.getNetworkInfo(networks[i]);
                }
                LogUtil.i("网络信息：sheaf：" + networkInfo.toString());
                LogUtil.i("广播监听到的网络状态：是否可用" + NetworkUtil.isAvailable(mBaseFragmentCtx));
                LogUtil.i("广播监听到的网络状态：是否连接" + NetworkUtil.isConnected(mBaseFragmentCtx));
                //移动数据网络流量开关状态
                LogUtil.i("广播监听到的数据流量开关：" + NetworkUtil.getMobileDataState(mBaseFragmentCtx, null));
                //读取上层App记录的网络是否可用
                netIsAvailable = App.getApp().isNetIsAvailable();
                // The App flag holds the last known state. Unavailable to available calls
                // doRefresh; available to unavailable shows a toast when mobile data is also off
                // and stores false back in App.
                if( netIsAvailable == false ) {
                    if( NetworkUtil.isAvailable(mBaseFragmentCtx) ){
                        doRefresh();

                        netIsAvailable = true;
                    }else{
                        //提示网络不可用
                        if(  NetworkUtil.getMobileDataState(mBaseFragmentCtx, null) == false  && isAdded() ){
                            showToastShortSync(getString(R.string.str_network_inavailble));
                        }
                    }
                }else {
                    // Loss case: a toast appears only when mobile data is also off, and the loss
                    // is then recorded in App so that later broadcasts see it.
                    if (NetworkUtil.isAvailable(mBaseFragmentCtx) == false) {
                        if (NetworkUtil.getMobileDataState(mBaseFragmentCtx, null) == false) {
                            showToastShortSync(getString(R.string.str_network_inavailble));
                        }

                        //状态更新
                        netIsAvailable = false;
                        App.getApp().setNetIsAvailable(netIsAvailable);
                    }
                }
            }
        }
    }


    /**
     * True from the end of onCreateView until onDestroyView, that is, only while the fragment has
     * a created view.
     */
    private boolean isPrepared;//标志位，标志已经初始化完成。

    /**
     * Stores the host context that receiver registration, the Sync progress guards, openActivity
     * and copyStr all use; onDetach clears it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mBaseFragmentCtx = context;
    }

    @Override
    public void onResume() {
        // The receiver object is reused only while onPause has not cleared it; after a pause, a
        // new one is made.
        if(netWorkStateReceiver == null) {
            netWorkStateReceiver = new NetWorkStateReceiver();
        }
        // 实例化过滤器
        IntentFilter intentFilter = new IntentFilter();
        // 添加过滤的Action值, 用以监听网络状态
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // mBaseFragmentCtx is set here because onAttach always precedes onResume. onPause
        // unregisters the receiver, so it is registered once at a time.
        mBaseFragmentCtx.registerReceiver(netWorkStateReceiver, intentFilter); // 注册广播接收
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Setting it to null after unregistering lets onResume register a fresh receiver. It also
        // keeps onDestroy from unregistering the same receiver a second time, which the platform
        // rejects with an exception.
        if(netWorkStateReceiver != null) {
            mBaseFragmentCtx.unregisterReceiver(netWorkStateReceiver); // 取消广播监听
            netWorkStateReceiver = null;
        }
    }


    @Override
    public void onDestroy() {
        // Dismissed before being cleared, so a showing dialog does not outlive the fragment. Later
        // showProgress calls then stop at the null check.
        dismissProgress();
        progressDialog = null;
        super.onDestroy();
        // 反注册
        EventBus.getDefault().unregister(this);
        if(netWorkStateReceiver != null) {
            mBaseFragmentCtx.unregisterReceiver(netWorkStateReceiver); // 取消广播监听
        }
    }

    @Override
    public void onDestroyView() {
        Log.i(tag,"--onDestroyView--"+this);
        super.onDestroyView();
        // Cleared so that a lazyLoad triggered by a visibility change while the view is gone
        // returns early. rootView stays cached for the next onCreateView to reuse.
        isPrepared = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mBaseFragmentCtx = null;
    }

    public boolean isPrepared() {
        return isPrepared;
    }

    /**
     * Set this before a visibility change, or before onCreateView, to make the next lazyLoad call
     * loadData again even after the first load.
     */
    public void setForceLoad(boolean forceLoad) {
        this.forceLoad = forceLoad;
    }

    public boolean isFirstLoad() {
        return isFirstLoad;
    }

    public boolean isFragmentVisible() {
        return isFragmentVisible;
    }

    /**
     * 判断网络状态是否可用
     * @return
     */
    public boolean netWorkAvailable(){
        // Checks through the App object instead of mBaseFragmentCtx, so it does not depend on the
        // fragment's own context field.
        return NetworkUtil.isAvailable(App.getApp());
    }

    /**
     * 显示toast短消息
     * @param id 字符串资源id
     */
    public void showToast(int id) {
        // Only negative ids are rejected. getString needs the fragment to be attached.
        if(id < 0) {
            return;
        }
        showToast(getString(id));
    }

    /**
     * 显示toast短消息
     */
    public void showToast(String toast) {
        // Null or empty text shows nothing. The toast uses the application context, not the
        // activity.
        if (TextUtils.isEmpty(toast)) {
            return;
        }
        Toast.makeText(App.getApp(), toast, Toast.LENGTH_SHORT).show();
    }

    protected void showToastShortSync(final String tip) {
        // Can be called from worker threads, because the toast is posted with runOnUiThread.
        // Nothing is posted when the text is empty or there is no activity.
        if(TextUtils.isEmpty(tip)
                || getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), tip, Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * 打开activity
     * @param tCls
     */
    public void openActivity(Class tCls) {
        // Builds an explicit-class intent with no extras from mBaseFragmentCtx, so it needs the
        // fragment to be attached.
        Intent intent = new Intent();
        intent.setClass(mBaseFragmentCtx, tCls);
        startActivity(intent);
    }

    //将文本复制到剪切板
    public void copyStr(String txt){
        // Empty text is ignored before the clipboard is touched. After the clip is set, a success
        // toast is posted.
        if( TextUtils.isEmpty(txt) ) return;
        ClipboardManager clip = (ClipboardManager) mBaseFragmentCtx.getSystemService(Context.CLIPBOARD_SERVICE); //获取剪贴板管理器：
        ClipData clipData = ClipData.newPlainText("copy", txt);
// 将ClipData内容放到系统剪贴板里。
        clip.setPrimaryClip(clipData);
        showToastShortSync( getString(R.string.str_copy_success) );
    }

    protected <T extends View> T findViewById(int viewId){
        // The caller's T must match the view's real type, or assignment throws
        // ClassCastException. rootView must already be inflated.
        return rootView.findViewById(viewId);
    }

    /**
     * 更新UI
     */
    public interface RefreshUiByNet{
        /**
         * Implemented by whoever wants data reloaded when the receiver sees the network come back.
         */
        public void refreshData();
    }

    /**
     * Only one listener is kept: a later call replaces it, and null turns the refresh off.
     */
    public void setRefreshUiByNet(RefreshUiByNet refreshUiByNet){
        this.refreshUiByNet = refreshUiByNet;
    }

    /**
     * 网络恢复后刷新数据
     */
    public void doRefresh(){
        if(refreshUiByNet!=null){
            refreshUiByNet.refreshData();
        }
    }
}
