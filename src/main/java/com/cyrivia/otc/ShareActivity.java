/*
 * Shows a referral summary (the number of invited people and the reward earned), loads a
 * background image from the first banner that has one, and opens a share pop-up from a button.
 * initData starts two independent requests, getUserDetail and getBanner. Their callbacks parse
 * JSON and post view updates back through runOnUiThread. Neither request waits for the other, so
 * the text and the image can appear in either order. Each callback stops at the first empty or
 * unusable part of the response and leaves the views as laid out.
 */
package com.cyrivia.otc;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.cyrivia.otc.bean.BannerItem;
import com.cyrivia.otc.util.JsonUtils;
import com.cyrivia.otc.util.KeyUtil;
import com.cyrivia.otc.util.LogUtil;
import com.cyrivia.otc.util.NetRequestUtil;
import com.cyrivia.otc.util.PreferenceUtil;
import com.cyrivia.otc.util.UrlUtil;
import com.cyrivia.otc.view.CopyPushView;
import com.cyrivia.otc.view.NormalTitleBar;
import com.ok.coin.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * <p>Description: 分享详情</p>
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener {
    private NormalTitleBar titleBar;
    private TextView tvSharePeopleNum;
    private TextView tvShareCoin;
    private TextView tvShare;
    private ImageView ivFront;
    /**
     * Null until the first tap on the share button, then reused for every later tap, so only one
     * pop-up instance is ever built.
     */
    private CopyPushView pushView;

    @Override
    public void getIntentOnCreate(Bundle savedInstanceState) {

    }

    @Override
    public void initViews() {
        titleBar = getViewById(R.id.titleBar);
        tvSharePeopleNum = getViewById(R.id.tvSharePeopleNum);
        tvShareCoin = getViewById(R.id.tvShareCoin);
        tvShare = getViewById(R.id.tvShare);
        ivFront = getViewById(R.id.ivFront);
    }

    @Override
    public void initListeners() {
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvShare.setOnClickListener(this);
    }

    @Override
    public void initData() {
        titleBar.setTitle(R.string.str_share_detail_title);
        // The two requests run at the same time; the progress indicator shown in getUserDetail
        // covers only that request, not the banner load.
        getUserDetail();
        getBanner();
    }

    @Override
    public int initLayoutID() {
        return R.layout.activity_friend_share;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvShare:
                // Lazy creation keeps the pop-up from being built when the user never taps share.
                if (pushView == null) {
                    pushView = new CopyPushView(this);
                }
                pushView.showCenter(this);
                break;
            default:
                break;
        }
    }

    /**
     * 请求用户详情
     */
    private void getUserDetail() {
        showProgress();
        // The request body is a JSON object whose two keys are the open-id and token key names,
        // each mapped to the value stored under that same name in preferences.
        Map<String, String> param = new HashMap<>();
        String openIdKey = KeyUtil.get().getOpenId();
        String tokenKey = KeyUtil.get().getToken();
        param.put(openIdKey, PreferenceUtil.get().getString(openIdKey));
        param.put(tokenKey, PreferenceUtil.get().getString(tokenKey));
        NetRequestUtil.getInstance().post(UrlUtil.get().getUserDetail(), JsonUtils.toJsonStr(param), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure only the progress indicator is cleared; both counts keep
                // the text they had in the layout.
                dismissProgressSync();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Dismissed before parsing so that every early return below still leaves the
                // indicator cleared.
                dismissProgressSync();
                // string() reads the whole body in one go, and the body cannot be read a second
                // time.
                String result = response.body().string();
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                JSONObject jsonObject = JSONObject.parseObject(result);
                int code = JsonUtils.getServerCode(jsonObject);
                // Only a server code of 1 counts as success; any other code ends the callback
                // without touching the views.
                if (code == 1) {
                    JSONObject data = jsonObject.getJSONObject(KeyUtil.get().getData());
                    if (data == null) {
                        return;
                    }
                    data.getString(KeyUtil.get().getPromotionCode());
                    String rewardNum = data.getString(KeyUtil.get().getRewardNum());
                    String peopleNum = data.getString(KeyUtil.get().getInvitingNum());
                    data.getString(KeyUtil.get().getLink());
                    data.getString(KeyUtil.get().getRewardRegist());
                    // The callback may run off the main thread, so the text views are set through
                    // runOnUiThread, and the null check skips the update once the base context is
                    // gone.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mBaseContext == null) {
                                return;
                            }
                            tvSharePeopleNum.setText(peopleNum);
                            tvShareCoin.setText(rewardNum);
                        }
                    });
                }
            }
        });
    }

    private void getBanner() {
        NetRequestUtil.getInstance().get(UrlUtil.get().getBanner(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Unlike getUserDetail, a failure or empty body here shows nothing and simply
                // leaves the image as laid out.
                String result = response.body().string();
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                LogUtil.i("----->temp:" + result);
                JSONObject json = JSONObject.parseObject(result);
                json.getIntValue(KeyUtil.get().getCode());
                String msg = json.getString(KeyUtil.get().getMsg());
                LogUtil.i("----->msg:" + msg);
                //获取banner列表
                JSONArray jsonArray = json.getJSONArray(KeyUtil.get().getData());
                // Walks the items in order and stops at the first whose bannerimage is non-empty;
                // with images "", "a.png", "b.png", only "a.png" is loaded.
                if (jsonArray != null && jsonArray.size() > 0) {
                    for (int i = 0; i < jsonArray.size(); i++) {
                        final JSONObject item = jsonArray.getJSONObject(i);
                        final BannerItem bannerItem = JSONObject.parseObject(item.toJSONString(), BannerItem.class);
                        if (!TextUtils.isEmpty(bannerItem.getBannerimage())) {
                            //获取第一个背景图片
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mBaseContext == null) {
                                        return;
                                    }
                                    // The banner picture template is filled with the image name
                                    // through String.format, so it expects a single placeholder
                                    // for that name.
                                    String url = String.format(UrlUtil.get().getBannerPic(), bannerItem.getBannerimage());
                                    Glide.with(mBaseContext).load(url).into(ivFront);
                                }
                            });
                            // Leaves the loop right after posting, so at most one image load is
                            // queued per response.
                            break;
                        }
                    }
                }
            }
        });
    }
}
