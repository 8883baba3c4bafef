/*
 * Drives the account tab: it shows the cached or freshly fetched profile, sends each menu tap to
 * its screen, logs out, and changes the avatar. initData wires the click listeners, the photo
 * picker and the RxBus subscription, then loadUserDetail either fetches the profile or paints
 * cached or default info; onResume fetches again whenever the App flag asks for it. Network
 * callbacks write preferences and App state, then post view updates through handler. A new avatar
 * arrives from the album (onActivityResult to loadHead), from the camera (tempFile to
 * HeadSettingActivity) or from an RxBus head-image event (rxBusEvent to loadHead(String)), and
 * both load paths compress, display and upload the file. picturePath and tempFile survive
 * recreation through the saved state.
 */
package com.cyrivia.otc.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.cyrivia.otc.ActivityWebView;
import com.cyrivia.otc.App;
import com.cyrivia.otc.COWTWebActivity;
import com.cyrivia.otc.HeadSettingActivity;
import com.cyrivia.otc.LoginActivity;
import com.cyrivia.otc.SettingActivity;
import com.cyrivia.otc.ShareWebActivity;
import com.cyrivia.otc.UserADListActivity;
import com.cyrivia.otc.UserBlockActivity;
import com.cyrivia.otc.UserTradeListActivity;
import com.cyrivia.otc.constants.HeadConstant;
import com.cyrivia.otc.constants.RxBusCode;
import com.cyrivia.otc.dao.IRefresh;
import com.cyrivia.otc.rxbus.RxBus;
import com.cyrivia.otc.rxbus.RxEventHeadBean;
import com.cyrivia.otc.rxbus.Subscribe;
import com.cyrivia.otc.util.BitmapUtil;
import com.cyrivia.otc.util.FileUtils;
import com.cyrivia.otc.util.GalleryUtil;
import com.cyrivia.otc.util.JsonUtils;
import com.cyrivia.otc.util.KeyUtil;
import com.cyrivia.otc.util.LogUtil;
import com.cyrivia.otc.util.MD5Utils;
import com.cyrivia.otc.util.NetRequestUtil;
import com.cyrivia.otc.util.PreferenceUtil;
import com.cyrivia.otc.util.UrlUtil;
import com.cyrivia.otc.view.DialogNormal;
import com.cyrivia.otc.view.NormalTitleBar;
import com.cyrivia.otc.view.PicChoosePushView;
import com.ok.coin.R;
import com.zendesk.logger.Logger;
import com.zendesk.sdk.support.ContactUsButtonVisibility;
import com.zendesk.sdk.support.SupportActivity;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Lazy-loading tab fragment that also acts as the click listener for every menu row, the refresh
 * hook and the receiver of EasyPermissions results.
 */
public class UserFragment extends BaseLazyFragment implements
        IRefresh,
        View.OnClickListener,
        EasyPermissions.PermissionCallbacks {

    private NormalTitleBar titleBar;
    private CircleImageView ivUser;
    private TextView tvUserName;

    private TextView tvUserNameDesc;
    private LinearLayout llAD;
    private LinearLayout llTrust;

    private LinearLayout llFriends;
    private LinearLayout llHelpCenter;
    private LinearLayout llService;
    private LinearLayout llExit;

    private LinearLayout llmycowt;

    private RelativeLayout rlBuy;
    private RelativeLayout rlSale;
    private LinearLayout llNotice;

    private LinearLayout llSetting;
    private LinearLayout llAbout;
    /**
     * Bottom sheet offering camera or album; initData builds it only when it is null, and
     * onDestroy dismisses it and sets it back to null.
     */
    private PicChoosePushView picView;
    /**
     * Bundle key under which picturePath is saved and restored; tempFile uses the literal
     * "tempFile" key instead.
     */
    private String keyPicPath = "PIC_PATH";
    /**
     * 拍照key
     */
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 103;
    /**
     * Request code for the EasyPermissions camera-plus-storage request; it shares the value 1 with
     * CAMERA_REQUEST_CODE, but one arrives through permission results and the other through
     * activity results, so they do not meet.
     */
    private final int requestCodeCameraAndSDCard = 1;
    /**
     * EasyPermissions.hasPermissions checks both entries together, so the picker opens directly
     * only when camera and storage access are both held.
     */
    private String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static final int REQUEST_CAMERA = 100;
    private static final int REQUEST_PHOTO = 101;
    private static final int ALBUM_REQUEST_CODE = 0;
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 104;
    /**
     * Local path of the last chosen picture, resolved from a content Uri; it is written to the
     * saved state on every save.
     */
    private String picturePath;
    private DialogNormal exitDialog;
    /**
     * Target file for a camera capture, chosen in openCamera before the camera starts and read
     * back in onActivityResult, so it has to survive recreation through the saved state.
     */
    private File tempFile;

    @Override
    int getLayoutID() {
        return R.layout.host_main_page_self;
    }

    @Override
    void initViews() {
        titleBar = findViewById(R.id.titleBar);
        ivUser = findViewById(R.id.ivUser);
        llAD = findViewById(R.id.llAD);
        llTrust = findViewById(R.id.llBlock);
        rlBuy = findViewById(R.id.rlBuy);
        rlSale = findViewById(R.id.rlSale);
        llSetting = findViewById(R.id.llSetting);
        tvUserName = findViewById(R.id.tvUserName);
        tvUserNameDesc = findViewById(R.id.tvUserNameDesc);
        llFriends = findViewById(R.id.llFriends);
        llNotice = findViewById(R.id.llNotice);
        llHelpCenter = findViewById(R.id.llHelpCenter);
        llService = findViewById(R.id.llService);
        llAbout = findViewById(R.id.llAbout);
        llExit = findViewById(R.id.llExit);
        // The exit row is made visible here only when already logged in; otherwise it keeps the
        // layout's visibility until onResume or setUserVisibleHint sees the refresh flag.
        if (PreferenceUtil.get().getIsLogin()) {
            llExit.setVisibility(View.VISIBLE);
        }
        llmycowt = findViewById(R.id.llmycowt);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class hands initVariables the arguments only; the paths are in the saved state.
        initVariables(savedInstanceState);
    }

    @Override
    public void initVariables(Bundle savedInstanceState) {
        super.initVariables(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the album path saved under keyPicPath; it stays null when nothing was
            // saved.
            picturePath = savedInstanceState.getString(keyPicPath);
            // The camera may still be writing this file while the fragment is rebuilt.
            tempFile = (File) savedInstanceState.getSerializable("tempFile");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both paths are written so that a result delivered after recreation still finds its file;
        // a null value is saved as null.
        outState.putString(keyPicPath, picturePath);
        outState.putSerializable("tempFile", tempFile);
    }

    @SuppressLint("NewApi")
    @Override
    void initData() {
        // Subscribes this fragment's @Subscribe methods, such as rxBusEvent; onDestroyView
        // unregisters it.
        RxBus.get().register(this);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        //点击事件
        ivUser.setOnClickListener(this);
        llAD.setOnClickListener(this);
        llTrust.setOnClickListener(this);
        rlBuy.setOnClickListener(this);
        rlSale.setOnClickListener(this);
        llSetting.setOnClickListener(this);
        tvUserName.setOnClickListener(this);
        tvUserNameDesc.setOnClickListener(this);
        llFriends.setOnClickListener(this);
        llHelpCenter.setOnClickListener(this);
        llService.setOnClickListener(this);
        llExit.setOnClickListener(this);
        llNotice.setOnClickListener(this);
        llAbout.setOnClickListener(this);
        titleBar.setTitle(getString(R.string.my));
        titleBar.setLeftVisible(View.GONE);
        llmycowt.setOnClickListener(this);

        // An existing picker is reused, so repeated initData calls keep a single instance.
        if (picView == null) {
            picView = new PicChoosePushView(mBaseFragmentCtx);
        }
        picView.setPhotoClickListener(new PicChoosePushView.PhotoClickListener() {
            @Override
            public void openCamera(Intent intent) {
                // The capture target goes into an image folder on external storage, and its name
                // is the MD5 of HEAD_IMAGE_NAME followed by the current millisecond count and
                // .jpg, so each camera choice gets a new file name.
                String path = Environment.getExternalStorageDirectory().getPath() + "/image/";
                tempFile = new File(FileUtils.checkDirPath(
                        path), MD5Utils.getMD5(HeadConstant.HEAD_IMAGE_NAME) + System.currentTimeMillis() + ".jpg");

                // Without write access this branch only asks the activity for the permission and
                // does not start the camera; tempFile is already set, but the user has to choose
                // the camera again after granting.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // 申请权限
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
                } else {
                    gotoSystemCamera(tempFile, CAMERA_REQUEST_CODE); // 跳转到系统相机
                }
            }

            @Override
            public void openAlbum(Intent intent) {
                // Reuses the picker's intent and turns it into a get-content request for images;
                // the chosen Uri comes back to onActivityResult under ALBUM_REQUEST_CODE.
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, ALBUM_REQUEST_CODE);
            }
        });
        // Created once here; onDestroyView dismisses it and sets it to null, so this check builds
        // a fresh dialog for the next view.
        if (exitDialog == null) {
            exitDialog = new DialogNormal(mBaseFragmentCtx);
        }

        // Either starts a profile fetch or paints cached or default text right away.
        loadUserDetail();
    }

    @Override
    void loadData() {

    }

    @Override
    public void onResume() {
        LogUtil.i("UserFragmentonResumekiro");
        super.onResume();
        // The App-wide flag asks for a refetch; getUserDetail clears it on a network failure or a
        // parsed answer, but not on an empty body.
        if (App.getApp().isNeedLoadUserDetail()) {
            getUserDetail();
        }
        // Here the refresh flag only reveals the exit row; it is hidden again after a successful
        // server logout in exit().
        if (App.getApp().isNeedRefresh()) {
            llExit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Chooses among three paints: a network fetch when the App flag is set, otherwise cached
     * preferences when logged in, otherwise the logged-out placeholders. clearUserInfo calls it
     * after logout with login already false, so it lands on setDefaultInfo unless a fetch is
     * pending.
     */
    private void loadUserDetail() {
        if (App.getApp().isNeedLoadUserDetail()) {
            getUserDetail();
        } else {
            if (PreferenceUtil.get().getIsLogin()) {
                setUserInfo();
            } else {
                setDefaultInfo();
            }
        }
    }

    /**
     * Paints from preferences only, never from the network, so it shows whatever getUserDetail
     * last stored.
     */
    private void setUserInfo() {
        tvUserName.setText(PreferenceUtil.get().getString(KeyUtil.get().getUserName()));
        int tradeTimes = PreferenceUtil.get().getInt(KeyUtil.get().getTotalTradeTimes());
        // The praise rate is stored as an int and widened to float for the format string; with 12
        // trades and a stored 98, the format receives 12 and 98.0.
        float praiseRate = PreferenceUtil.get().getInt(KeyUtil.get().getTotalPraiseRate());
        String text = String.format(getString(R.string.str_name_desc_format), tradeTimes, praiseRate);
        tvUserNameDesc.setText(text);
        // An empty head falls back to the bundled icon; otherwise the head value is substituted
        // into the portrait URL template.
        String head = App.getApp().getHead();
        //暂时有头像地址就显示头像地址，没有就显示默认头像
        if (TextUtils.isEmpty(head)) {
            ivUser.setImageResource(R.mipmap.icon_user);
        } else {
            head = String.format(UrlUtil.get().getLoadPortrait(), head);
            // Disk caching is switched off, so the portrait is fetched again instead of being read
            // from Glide's disk cache.
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.mipmap.icon_user)
                    .error(R.mipmap.icon_user)
                    .diskCacheStrategy(DiskCacheStrategy.NONE);
            Glide.with(mBaseFragmentCtx).load(head).apply(requestOptions).into(ivUser);
        }
    }

    /**
     * Logged-out placeholders; the name rows become a login prompt, which matches onClick opening
     * LoginActivity from them while logged out.
     */
    private void setDefaultInfo() {
        ivUser.setImageResource(R.mipmap.icon_user);
        tvUserName.setText(R.string.str_login_register);
        tvUserNameDesc.setText(R.string.str_my_tip_login);
    }

    /**
     * 获取用户信息，判断是否登录
     */
    private void getUserDetail() {
        showProgress();
        // The stored openId and token identify the session, and the server's answer decides
        // whether the user counts as logged in afterwards.
        Map<String, String> params = new HashMap<>();
        params.put(KeyUtil.get().getOpenId(), PreferenceUtil.get().getString(KeyUtil.get().getOpenId()));
        params.put(KeyUtil.get().getToken(), PreferenceUtil.get().getString(KeyUtil.get().getToken()));
        NetRequestUtil.getInstance().post(UrlUtil.get().getUserDetail(),
                JsonUtils.toJsonStr(params),
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Any transport failure is treated as logged out, and the flag is cleared,
                        // so onResume does not retry until something sets it again.
                        dismissProgressSync();
                        PreferenceUtil.get().setIsLogin(false);
                        App.getApp().setNeedLoadUserDetail(false);
                        // View changes go through handler so that they run on its thread rather
                        // than on the callback's.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                setDefaultInfo();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The spinner closes before parsing, so even the early return below leaves
                        // no dialog open.
                        dismissProgressSync();
                        String body = response.body().string();

                        // An empty body changes no state: login and the reload flag stay as they
                        // were, so the next onResume with the flag set fetches again.
                        if (TextUtils.isEmpty(body)) {
                            return;
                        }

                        JSONObject obj = JSONObject.parseObject(body);
                        int code = JsonUtils.getServerCode(obj);
                        // Only code 1 counts as success; every other code is handled as logged out
                        // in the else branch.
                        if (code == 1) {
                            JSONObject dataObj = obj.getJSONObject(KeyUtil.get().getData());
                            String mobile = dataObj.get(KeyUtil.get().getMobile()).toString();
                            PreferenceUtil.get().setIsLogin(true);
                            App.getApp().setNeedLoadUserDetail(false);
                            // initMd5 receives the mobile ahead of the putString writes below, and
                            // the mobile itself is stored with putStrNoSign rather than putString.
                            PreferenceUtil.get().initMd5(mobile);
                            PreferenceUtil.get().putStrNoSign(KeyUtil.get().getMobile(), mobile);
                            PreferenceUtil.get().putString(KeyUtil.get().getUserName(), JsonUtils.getServerStr(dataObj, KeyUtil.get().getUserName()));
                            PreferenceUtil.get().putString(KeyUtil.get().getEmail(), JsonUtils.getServerStr(dataObj, KeyUtil.get().getEmail()));

                            // The openId and token returned here overwrite the stored ones, so
                            // later requests such as exit() send these values.
                            PreferenceUtil.get().putString(KeyUtil.get().getOpenId(), JsonUtils.getServerStr(dataObj, KeyUtil.get().getOpenId()));
                            PreferenceUtil.get().putString(KeyUtil.get().getToken(), JsonUtils.getServerStr(dataObj, KeyUtil.get().getToken()));

                            PreferenceUtil.get().putInt(KeyUtil.get().getTotalTradeTimes(), JsonUtils.getServerInt(dataObj, KeyUtil.get().getTotalTradeTimes()));
                            PreferenceUtil.get().putInt(KeyUtil.get().getTotalPraiseRate(), JsonUtils.getServerInt(dataObj, KeyUtil.get().getTotalPraiseRate()));
                            PreferenceUtil.get().putFloat(KeyUtil.get().getTotalTradeVolume(), JsonUtils.getServerFloat(dataObj, KeyUtil.get().getTotalTradeVolume()));
                            PreferenceUtil.get().putInt(KeyUtil.get().getMobileVerified(), JsonUtils.getServerInt(dataObj, KeyUtil.get().getMobileVerified()));
                            PreferenceUtil.get().putInt(KeyUtil.get().getEmailVerified(), JsonUtils.getServerInt(dataObj, KeyUtil.get().getEmailVerified()));
                            PreferenceUtil.get().putInt(KeyUtil.get().getIsCertficated(), JsonUtils.getServerInt(dataObj, KeyUtil.get().getIsCertficated()));

                            PreferenceUtil.get().putInt(KeyUtil.get().getKYCState(), JsonUtils.getServerInt(dataObj, KeyUtil.get().getKYCState()));
                            // This field is read with fastjson's getIntValue, which yields 0 when
                            // it is absent, instead of going through JsonUtils like its
                            // neighbours.
                            PreferenceUtil.get().putInt(KeyUtil.get().getMoneyPasswordStatus(), dataObj.getIntValue(KeyUtil.get().getMoneyPasswordStatus()));
                            PreferenceUtil.get().putInt(KeyUtil.get().getTotalTrustedPeople(), JsonUtils.getServerInt(dataObj, KeyUtil.get().getTotalTrustedPeople()));
                            PreferenceUtil.get().putInt(KeyUtil.get().getTotalBlockedPeople(), JsonUtils.getServerInt(dataObj, KeyUtil.get().getTotalBlockedPeople()));

                            // An empty portrait leaves the head already held in App untouched, so
                            // setUserInfo keeps showing the earlier one.
                            String portrait = dataObj.getString(KeyUtil.get().getPortrait());
                            if (!TextUtils.isEmpty(portrait)) {
                                App.getApp().setHead(portrait);
                            }

                            // setUserInfo reads back the preferences just written, so it is posted
                            // only after all the writes above.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    setUserInfo();
                                }
                            });
                        } else {
                            // A non-success code both logs out and clears the reload flag, which
                            // is the same end state as a network failure.
                            PreferenceUtil.get().setIsLogin(false);
                            App.getApp().setNeedLoadUserDetail(false);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    setDefaultInfo();
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Dismisses the picker when the fragment is destroyed; onDestroyView separately releases the
     * exit dialog and the bus subscription.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (picView != null) {
            picView.dismiss();
            picView = null;
        }
    }

    /**
     * 系统授权
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system result so that EasyPermissions calls onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // requestCode is ignored here: any granted request opens the picker, but only while the
        // fragment is attached to an activity.
        if (getActivity() != null)
            picView.show(getActivity());
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // After a permanent denial only the app settings screen can restore access, so a dialog
        // with the camera rationale offers the way there; an ordinary denial does nothing.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setRationale(R.string.str_need_permission_camera)
                    .build()
                    .show();
        }
    }

    @Override
    public void onClick(View v) {
        // The intent is built before the context check and goes unused when there is no context;
        // each branch sets its target class before starting it.
        Intent intent = new Intent();
        if (mBaseFragmentCtx == null) return;
        switch (v.getId()) {
            case R.id.ivUser://用户头像
                // Logged-out taps on the avatar go to login; logged-in taps open the picker
                // directly only when both permissions in the permissions array are held, and
                // otherwise request them first.
                if (!PreferenceUtil.get().getIsLogin()) {
                    intent.setClass(mBaseFragmentCtx, LoginActivity.class);
                    startActivity(intent);
                } else {
                    if (EasyPermissions.hasPermissions(mBaseFragmentCtx, permissions)) {
                        if (getActivity() != null) {
                            picView.show(getActivity());
                        }
                    } else {
                        // Do not have permissions, request them now
                        EasyPermissions.requestPermissions(this, getString(R.string.str_request_permission_title),
                                requestCodeCameraAndSDCard, permissions);
                    }
                }
                break;
            case R.id.llAD://广告管理
                if (!PreferenceUtil.get().getIsLogin()) {
                    intent.setClass(mBaseFragmentCtx, LoginActivity.class);
                    startActivity(intent);
                } else {
                    intent.setClass(mBaseFragmentCtx, UserADListActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.llBlock://我的信任
                if (!PreferenceUtil.get().getIsLogin()) {
                    intent.setClass(mBaseFragmentCtx, LoginActivity.class);
                    startActivity(intent);
                } else {
                    intent.setClass(mBaseFragmentCtx, UserBlockActivity.class);
                    // This launch is the only one here that adds FLAG_ACTIVITY_NEW_TASK; the other
                    // rows start their activities without flags.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                break;
            case R.id.rlBuy://我想买
                if (!PreferenceUtil.get().getIsLogin()) {
                    intent.setClass(mBaseFragmentCtx, LoginActivity.class);
                    startActivity(intent);
                } else {
                    intent.setClass(mBaseFragmentCtx, UserTradeListActivity.class);
                    // The same list screen serves both sides; the boolean extra under getIsBuyCoin
                    // selects buying (true) or selling (false).
                    intent.putExtra(KeyUtil.get().getIsBuyCoin(), true);
                    startActivity(intent);
                }
                break;
            case R.id.rlSale://我想卖
                if (!PreferenceUtil.get().getIsLogin()) {
                    intent.setClass(mBaseFragmentCtx, LoginActivity.class);
                    startActivity(intent);
                } else {
                    intent.setClass(mBaseFragmentCtx, UserTradeListActivity.class);
                    intent.putExtra(KeyUtil.get().getIsBuyCoin(), false);
                    startActivity(intent);
                }
                break;
            case R.id.llSetting://设置
                // Unlike the other rows, both branches share the single startActivity below.
                if (!PreferenceUtil.get().getIsLogin()) {
                    intent.setClass(mBaseFragmentCtx, LoginActivity.class);
                } else {
                    intent.setClass(mBaseFragmentCtx, SettingActivity.class);
                }
                startActivity(intent);
                break;
            case R.id.tvUserName://姓名
                if (!PreferenceUtil.get().getIsLogin()) {
                    intent.setClass(mBaseFragmentCtx, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tvUserNameDesc://姓名描述
                if (!PreferenceUtil.get().getIsLogin()) {
                    intent.setClass(mBaseFragmentCtx, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.llFriends://邀请好友
                intent.setClass(mBaseFragmentCtx, ShareWebActivity.class);
                startActivity(intent);
                break;
            case R.id.llHelpCenter://帮助中心
                // The help centre's logger follows the app's debug switch before the support
                // screen opens with its contact-us button turned off.
                if (LogUtil.isDebug) {
                    Logger.setLoggable(true);
                } else {
                    Logger.setLoggable(false);
                }
                SupportActivity.Builder supportBuilder = new SupportActivity.Builder()
                        .withContactUsButtonVisibility(ContactUsButtonVisibility.OFF);
                supportBuilder.show(mBaseFragmentCtx);
                break;
            case R.id.llNotice://站内公告
                intent.setClass(mBaseFragmentCtx, ActivityWebView.class);
                intent.putExtra(KeyUtil.get().getAddress(), UrlUtil.get().getNoticeUrl());
                intent.putExtra(KeyUtil.get().getName(), getString(R.string.str_notice_center));
                startActivity(intent);
                break;
            case R.id.llService://客服中心
                // The chat row turns logging on unconditionally, unlike the help centre above.
                Logger.setLoggable(true);
                intent.setClass(mBaseFragmentCtx, ZopimChatActivity.class);
                startActivity(intent);
                break;
            case R.id.llAbout://关于
                intent.setClass(mBaseFragmentCtx, ActivityWebView.class);
                intent.putExtra(KeyUtil.get().getAddress(), UrlUtil.get().getAboutUsUrl());
                intent.putExtra(KeyUtil.get().getName(), getString(R.string.str_about));
                startActivity(intent);
                break;
            case R.id.llExit://退出登录
                // When already logged out, no dialog or request is made; local credentials are
                // cleared and the header repainted.
                if (!PreferenceUtil.get().getIsLogin()) {
                    clearUserInfo();
                    return;
                }
                // The message and the confirm listener are set after show, and the listener is
                // replaced on every tap, so each confirm runs the listener from the latest tap.
                exitDialog.show();
                exitDialog.setMessage(getString(R.string.str_exit_confirm));
                exitDialog.setConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exit();
                    }
                });
                break;

            case R.id.llmycowt://c2w账号
                intent.setClass(mBaseFragmentCtx, COWTWebActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Drops the login flag, token and openId from preferences, then reuses loadUserDetail to
     * repaint; the other cached profile fields stay stored.
     */
    private void clearUserInfo() {
        PreferenceUtil.get().setIsLogin(false);
        PreferenceUtil.get().remove(KeyUtil.get().getToken());
        PreferenceUtil.get().remove(KeyUtil.get().getOpenId());
        loadUserDetail();
    }

    /**
     * Tells the server to end the session, then clears local state whatever the outcome.
     */
    private void exit() {
        showProgress();
        Map<String, String> params = new HashMap<>();
        params.put(KeyUtil.get().getToken(), PreferenceUtil.get().getString(KeyUtil.get().getToken()));
        params.put(KeyUtil.get().getOpenId(), PreferenceUtil.get().getString(KeyUtil.get().getOpenId()));
        NetRequestUtil.getInstance().post(UrlUtil.get().getLoginOut(),
                JsonUtils.toJsonStr(params),
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // On a transport error the local logout still happens, but the exit row
                        // keeps its visibility; only a server reply hides it.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                clearUserInfo();
                            }
                        });
                        dismissProgressSync();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        dismissProgressSync();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                clearUserInfo();
                                // INVISIBLE hides the row but keeps its space in the layout;
                                // onResume or setUserVisibleHint make it visible again when the
                                // refresh flag is set.
                                llExit.setVisibility(View.INVISIBLE);

                            }
                        });

                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks and captures stop here, so nothing below runs for them.
        if (resultCode != Activity.RESULT_OK) return;
        // 拍照的时候失败，也触发了onActivityResult
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ALBUM_REQUEST_CODE:
                    // The album branch resolves the returned content Uri to a file path, and a
                    // null or empty path skips loadHead.
                    Uri uri = data.getData();
                    picturePath = GalleryUtil.uriConvertPath(mBaseFragmentCtx, uri);
                    if (!TextUtils.isEmpty(picturePath)) {
                        loadHead();
                    }
                    break;
                case CAMERA_REQUEST_CODE: // 启动系统相机完成后的业务操作
                    // The camera branch does not upload here; it hands the file at tempFile,
                    // restored from saved state if needed, to HeadSettingActivity.
                    gotoHeadSettingActivity(Uri.fromFile(tempFile));
                    break;
            }
        }
    }

    /**
     * Uploads the album pick held in picturePath: the file is compressed first, and a false result
     * from compressImageFile stops before anything is shown or sent.
     */
    private void loadHead() {
        boolean result = BitmapUtil.compressImageFile(mBaseFragmentCtx, picturePath);
        if (!result) {
            return;
        }
        Bitmap bitmap = BitmapUtil.decodeFileBitmap(mBaseFragmentCtx, picturePath, 0, 0);
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.mipmap.icon_user)
                .error(R.mipmap.icon_user)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        // The avatar shows the local bitmap at once, before the upload answers, and the code does
        // not change it back if the upload fails.
        Glide.with(mBaseFragmentCtx).load(bitmap).apply(requestOptions).into(ivUser);
        NetRequestUtil.getInstance().postUploadFile(
                UrlUtil.get().getUploadPortrait(),
                picturePath,
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Failure is reported only by a toast; picturePath and the displayed
                        // avatar stay as they are.
                        showToastShortSync(getString(R.string.str_upload_head_fail));
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String json = response.body().string();
                        if (TextUtils.isEmpty(json)) {
                            return;
                        }
                        // A 500 status is reported as an unsupported image format and its body is
                        // not parsed; a 500 with an empty body has already returned silently
                        // above.
                        if (response.code() == 500) {
                            LogUtil.i("图片上传失败");
                            showToastShortSync("图片格式不支持");
                            return;
                        }
                        JSONObject object = JSONObject.parseObject(json);
                        int code = object.getIntValue(KeyUtil.get().getCode());
                        String msg = object.getString(KeyUtil.get().getMsg());
                        // Any server message is shown as it is, for success and error codes alike.
                        if (!TextUtils.isEmpty(msg)) {
                            showToastShortSync(msg);
                        }
                        if (code == 0) {
                            return;
                        }
                    }
                });
    }

    /**
     * Same compress, show and upload sequence as loadHead(), but on the given path and with a
     * plain BitmapFactory decode; rxBusEvent calls it with the path from getRealFilePathFromUri.
     */
    private void loadHead(String picPath) {
        boolean result = BitmapUtil.compressImageFile(mBaseFragmentCtx, picPath);
        if (!result) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(picPath);
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.mipmap.icon_user)
                .error(R.mipmap.icon_user)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        Glide.with(mBaseFragmentCtx).load(bitmap).apply(requestOptions).into(ivUser);
        NetRequestUtil.getInstance().postUploadFile(
                UrlUtil.get().getUploadPortrait(),
                picPath,
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        showToastShortSync(getString(R.string.str_upload_head_fail));
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String json = response.body().string();
                        if (TextUtils.isEmpty(json)) {
                            return;
                        }
                        if (response.code() == 500) {
                            LogUtil.i("图片上传失败");
                            showToastShortSync("图片格式不支持");
                            return;
                        }
                        JSONObject object = JSONObject.parseObject(json);
                        int code = object.getIntValue(KeyUtil.get().getCode());
                        String msg = object.getString(KeyUtil.get().getMsg());
                        if (!TextUtils.isEmpty(msg)) {
                            showToastShortSync(msg);
                        }
                        if (code == 0) {
                            return;
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the register in initData; the exit dialog is dismissed and set to null so that
        // initData builds a new one for the next view.
        RxBus.get().unRegister(this);
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog = null;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        LogUtil.i("UserFragmentsetUserVisibleHintKiro");
        // Shows the exit entry whenever the app asks for a refresh, whatever the new visibility
        // is. Before the views exist there is no entry yet; onResume shows it then.
        if (App.getApp().isNeedRefresh() && llExit != null) {
            llExit.setVisibility(View.VISIBLE);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void refreshUI() {

    }

    /**
     * On Android N and later the camera receives a MediaStore content Uri for a new row whose DATA
     * column points at tempFile, because a file Uri cannot be passed to another app there; older
     * versions get the file Uri directly. onActivityResult later builds a file Uri from tempFile
     * itself.
     */
    public void gotoSystemCamera(File tempFile, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, tempFile.getAbsolutePath());
            Uri uri = getContext().getContentResolver().
                    insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        } else {
            Uri uri = Uri.fromFile(tempFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the head-setting screen on the given image Uri; a null Uri opens nothing.
     */
    public void gotoHeadSettingActivity(Uri imgUri) {
        if (imgUri == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(mBaseFragmentCtx, HeadSettingActivity.class);
        intent.setData(imgUri);
        startActivity(intent);
    }

    /**
     * 选择系统头像
     */
    @Subscribe(code = RxBusCode.RX_BUS_CODE_HEAD_IMAGE_URI)
    public void rxBusEvent(RxEventHeadBean bean) {
        // Runs for RxBus events posted with RX_BUS_CODE_HEAD_IMAGE_URI while the fragment is
        // registered, from initData until onDestroyView; a null Uri is ignored.
        LogUtil.i("kiro：收到图片uri：");
        Uri uri = bean.getUri();
        if (uri == null) {
            return;
        }
        // picturePath keeps the result of uriConvertPath for the saved state, while the upload
        // uses the path that getRealFilePathFromUri resolves from the same Uri.
        picturePath = GalleryUtil.uriConvertPath(mBaseFragmentCtx, uri);
        loadHead(FileUtils.getRealFilePathFromUri(App.getApp(), uri));
    }
}
