/*
 * Splash screen that loads startup data in a fixed chain before opening the main screen. After it
 * records the device language, it fetches app config, then ticker prices, then (only if a login is
 * remembered) the user profile, and stores each reply through PreferenceUtil before the next
 * request starts. Every outcome of the chain ends in exactly one call to startMainPage, whether
 * the requests succeed or fail. The App singleton carries flags read elsewhere: whether the
 * profile must be reloaded, whether the main page was started, and the avatar.
 */
package com.cyrivia.otc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.cyrivia.otc.util.JsonUtils;
import com.cyrivia.otc.util.KeyUtil;
import com.cyrivia.otc.util.LogUtil;
import com.cyrivia.otc.util.NetRequestUtil;
import com.cyrivia.otc.util.PreferenceUtil;
import com.cyrivia.otc.util.TimeUtils;
import com.cyrivia.otc.util.UrlUtil;
import com.ok.coin.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class LauncherActivity extends Activity{
    /**
     * Cleared only when this instance is a duplicate launcher entry that finishes at once;
     * initData checks it so such an instance sends no requests.
     */
    private boolean needLoad = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Launched again from the home screen while the task already runs: just close this instance
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            intent.getAction();
            // Only launcher-category intents are dropped; any other intent reaching a non-root
            // instance still shows the layout and runs the full load chain.
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                needLoad = false;
                finish();
                return;
            }
        }
        setContentView(R.layout.activity_launcher);
        initData();
    }

    private void initData() {
        if (!needLoad){
            return;
        }
        Locale locale = Locale.getDefault();
        // Language stays as the JVM reports it and the country is lowercased, so Locale en_US
        // gives "en_us"; a locale with no country gives "en_".
        String lang = locale.getLanguage() + "_" + locale.getCountry().toLowerCase();
        App.getApp().setLang(lang);
        LogUtil.i("sheaf:Oldlang" + locale.getLanguage() + "_" + locale.getCountry().toLowerCase());
        LogUtil.i("主线程sheaf：LauncherActivity");

        // Starts the request chain; everything after this runs from network callbacks.
        getAppConfig();
    }

    private void getAppConfig() {
        // Callbacks may run off the main thread, which is why startMainPage posts back to the main
        // Looper instead of starting the activity directly.
        NetRequestUtil.getInstance().get(UrlUtil.get().getAppConfig(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.i("请求失败！");
                startMainPage();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The HTTP status is not checked: any body, even from an error status, is parsed,
                // and the server code inside it decides the outcome.
                final String result = response.body().string();
                if ("".equals(result)) {
                    startMainPage();
                    return;
                }
                JSONObject json = null;
                // A parse error ends the chain on the main page, in this step as in the later ones.
                try {
                    json = JSONObject.parseObject(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    startMainPage();
                    return;
                }

                // Only code 1 means success; every other value skips the remaining steps and opens
                // the main page with whatever was cached before.
                final int code = JsonUtils.getServerCode(json);
                if (code == 1) {
                    JSONObject data = json.getJSONObject(KeyUtil.get().getData());
                    if (data.containsKey(KeyUtil.get().getTime())){
                        LogUtil.i(data.get(KeyUtil.get().getTime()).toString());
                        // The server time arrives as text and is converted with Long.valueOf, so
                        // "1700000000" becomes 1700000000L.
                        TimeUtils.get().initStartTime(Long.valueOf(data.get(KeyUtil.get().getTime()).toString()));
                    }
                    // Each optional block is stored as raw JSON text, so readers must parse it
                    // again. Blocks absent from this reply keep their earlier cached value.
                    if (data.containsKey(KeyUtil.get().getCoinList())){
                        LogUtil.i("coinlist-- "+ data.getJSONArray(KeyUtil.get().getCoinList()));
                        PreferenceUtil.get().putStrNoSign(KeyUtil.get().getCoinList(), data.getJSONArray(KeyUtil.get().getCoinList()).toString());
                    }
                    if (data.containsKey(KeyUtil.get().getCountryCode())){
                        LogUtil.i("getCountryCode-- "+ data.getJSONObject(KeyUtil.get().getCountryCode()).keySet().size());
                        // Read under the country-code key but stored under the country-list key;
                        // currency, payment and rates below are also stored under their list keys.
                        PreferenceUtil.get().putStrNoSign(KeyUtil.get().getCountryList(), data.getJSONObject(KeyUtil.get().getCountryCode()).toString());
                    }
                    if (data.containsKey(KeyUtil.get().getCurrency())){
                        LogUtil.i("getCurrency-- "+ data.getJSONObject(KeyUtil.get().getCurrency()).size());
                        PreferenceUtil.get().putStrNoSign(KeyUtil.get().getCurrencyList(), data.getJSONObject(KeyUtil.get().getCurrency()).toString());
                    }
                    if (data.containsKey(KeyUtil.get().getPayment())){
                        LogUtil.i("getPayment-- "+ data.getJSONObject(KeyUtil.get().getPayment()).size());
                        PreferenceUtil.get().putStrNoSign(KeyUtil.get().getPaymentList(), data.getJSONObject(KeyUtil.get().getPayment()).toString());
                    }
                    // Rates are written only when present and non-empty, so an empty object keeps
                    // the rates cached by an earlier launch.
                    if (data.containsKey(KeyUtil.get().getRates()) && !data.getJSONObject(KeyUtil.get().getRates()).isEmpty()){
                        LogUtil.i("getPayment-- "+ data.getJSONObject(KeyUtil.get().getRates()).size());
                        PreferenceUtil.get().putStrNoSign(KeyUtil.get().getRatesList(), data.getJSONObject(KeyUtil.get().getRates()).toString());
                    }
                    // These five settings are written unconditionally; fastjson getString returns
                    // null for a missing key, and that null is what gets passed to the store.
                    PreferenceUtil.get().putStrNoSign(KeyUtil.get().getTradeCost(), data.getString(KeyUtil.get().getTradeCost()));
                    PreferenceUtil.get().putStrNoSign(KeyUtil.get().getDepositTimes(), data.getString(KeyUtil.get().getDepositTimes()));
                    PreferenceUtil.get().putStrNoSign(KeyUtil.get().getDepositDelay(), data.getString(KeyUtil.get().getDepositDelay()));
                    PreferenceUtil.get().putStrNoSign(KeyUtil.get().getWithdrawDelay(), data.getString(KeyUtil.get().getWithdrawDelay()));
                    PreferenceUtil.get().putStrNoSign(KeyUtil.get().getWithdrawCost(), data.getString(KeyUtil.get().getWithdrawCost()));

                    // The ticker request starts only after all config values are stored, so the
                    // steps never overlap.
                    getTicker();
                } else {
                    startMainPage();
                }
            }
        });
    }

    /**
     * Last network step. It runs only after a successful ticker reply and only for a remembered
     * login; a logged-out user goes straight to the main page.
     */
    private void getUserDetail() {
        LogUtil.i("is login--"+ PreferenceUtil.get().getIsLogin());
        if (!PreferenceUtil.get().getIsLogin()) {
            startMainPage();
            return;
        }
        // The request body is the stored openId and token as a JSON object.
        Map<String, String> map = new HashMap<>();
        map.put(KeyUtil.get().getOpenId(), PreferenceUtil.get().getString(KeyUtil.get().getOpenId()));
        map.put(KeyUtil.get().getToken(), PreferenceUtil.get().getString(KeyUtil.get().getToken()));
        NetRequestUtil.getInstance().post(UrlUtil.get().getUserDetail(), JsonUtils.toJsonStr(map), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // True tells later code the profile still has to be fetched. It is set on every
                // failure path here and cleared only on code 1.
                App.getApp().setNeedLoadUserDetail(true);
                startMainPage();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String result = response.body().string();
                // An empty or malformed body counts as a failed request.
                if ("".equals(result)) {
                    App.getApp().setNeedLoadUserDetail(true);
                    startMainPage();
                    return;
                }
                final JSONObject json;
                try {
                    json = JSONObject.parseObject(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    App.getApp().setNeedLoadUserDetail(true);
                    startMainPage();
                    return;
                }
                final int code = JsonUtils.getServerCode(json);
                if (code == 1) {
                    App.getApp().setNeedLoadUserDetail(false);
                    // A successful reply confirms the session and re-asserts the login flag.
                    PreferenceUtil.get().setIsLogin(true);
                    JSONObject data = json.getJSONObject(KeyUtil.get().getData());
                    // A user without a mobile (registered by e-mail) gets "", as for the other fields.
                    String mobile = JsonUtils.getServerStr(data, KeyUtil.get().getMobile());
                    // initMd5 receives the fresh mobile before any putString call in this block,
                    // while the mobile itself and earlier config go through putStrNoSign.
                    PreferenceUtil.get().initMd5(mobile);
                    PreferenceUtil.get().putStrNoSign(KeyUtil.get().getMobile(), mobile);
                    PreferenceUtil.get().putString(KeyUtil.get().getNickName(), JsonUtils.getServerStr(data, KeyUtil.get().getNickName()));
                    PreferenceUtil.get().putString(KeyUtil.get().getUserName(), JsonUtils.getServerStr(data, KeyUtil.get().getUserName()));
                    PreferenceUtil.get().putString(KeyUtil.get().getEmail(), JsonUtils.getServerStr(data, KeyUtil.get().getEmail()));
                    // openId and token are overwritten with the server's values, replacing the
                    // ones just sent in the request.
                    PreferenceUtil.get().putString(KeyUtil.get().getOpenId(), JsonUtils.getServerStr(data, KeyUtil.get().getOpenId()));
                    PreferenceUtil.get().putString(KeyUtil.get().getToken(), JsonUtils.getServerStr(data, KeyUtil.get().getToken()));
                    PreferenceUtil.get().putString(KeyUtil.get().getPromotionCode(), JsonUtils.getServerStr(data, KeyUtil.get().getPromotionCode()));
                    PreferenceUtil.get().putString(KeyUtil.get().getLang(),JsonUtils.getServerStr(data, KeyUtil.get().getLang()));
                    PreferenceUtil.get().putInt(KeyUtil.get().getMobileVerified(), JsonUtils.getServerInt(data, KeyUtil.get().getMobileVerified()));
                    PreferenceUtil.get().putInt(KeyUtil.get().getEmailVerified(), JsonUtils.getServerInt(data, KeyUtil.get().getEmailVerified()));
                    PreferenceUtil.get().putInt(KeyUtil.get().getIsCertficated(), JsonUtils.getServerInt(data, KeyUtil.get().getIsCertficated()));
                    PreferenceUtil.get().putInt(KeyUtil.get().getKYCState(), JsonUtils.getServerInt(data, KeyUtil.get().getKYCState()));
                    // Read with fastjson getIntValue rather than JsonUtils, which yields 0 when
                    // the key is missing.
                    PreferenceUtil.get().putInt(KeyUtil.get().getMoneyPasswordStatus(), data.getIntValue(KeyUtil.get().getMoneyPasswordStatus()));
                    PreferenceUtil.get().putInt(KeyUtil.get().getTotalTradeTimes(), JsonUtils.getServerInt(data, KeyUtil.get().getTotalTradeTimes()));
                    PreferenceUtil.get().putInt(KeyUtil.get().getTotalTrustedPeople(), JsonUtils.getServerInt(data, KeyUtil.get().getTotalTrustedPeople()));
                    PreferenceUtil.get().putInt(KeyUtil.get().getTotalBlockedPeople(), JsonUtils.getServerInt(data, KeyUtil.get().getTotalBlockedPeople()));
                    PreferenceUtil.get().putInt(KeyUtil.get().getTotalPraiseRate(), JsonUtils.getServerInt(data, KeyUtil.get().getTotalPraiseRate()));
                    PreferenceUtil.get().putFloat(KeyUtil.get().getTotalTradeVolume(), JsonUtils.getServerFloat(data, KeyUtil.get().getTotalTradeVolume()));

                    final String portrait = data.getString(KeyUtil.get().getPortrait());
                    // An empty or missing portrait leaves any avatar App already holds unchanged.
                    if (!TextUtils.isEmpty(portrait)){
                        App.getApp().setHead(portrait);
                    }
                } else {
                    // A rejected session logs the user out locally and marks the profile for
                    // reloading.
                    PreferenceUtil.get().setIsLogin(false);
                    App.getApp().setNeedLoadUserDetail(true);
                }
                // Reached on both the success and the rejection branch, so this step also always
                // ends the chain.
                startMainPage();
            }
        });
    }

    /**
     * Second step of the chain, called only after a successful config reply.
     */
    private void getTicker() {
        NetRequestUtil.getInstance().get(UrlUtil.get().getTicker(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                startMainPage();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String result = response.body().string();
                if ("".equals(result)) {
                    startMainPage();
                    return;
                }
                final JSONObject json;
                try {
                    json = JSONObject.parseObject(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    startMainPage();
                    return;
                }
                // getServerCode gives 0 for a null reply or a missing key, which counts as failure
                // and goes to the main page.
                final int code = JsonUtils.getServerCode(json);
                if (code == 1) {
                    JSONObject data = json.getJSONObject(KeyUtil.get().getData());
                    LogUtil.i("data ---" + data.toJSONString());
                    // The whole data object is cached as one JSON string under the price-list key.
                    PreferenceUtil.get().putStrNoSign(KeyUtil.get().getPriceList(), data.toJSONString());
                    // Chains to the profile step only on success; that step decides on its own
                    // whether a request is needed.
                    getUserDetail();
                } else {
                    startMainPage();
                }
            }
        });
    }

    private void startMainPage() {
        // The flag is set at once, before the delayed start below, so code checking it sees true
        // during the 300 ms wait.
        App.getApp().setIsStartMainPage(true);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread after 300 ms; the activity finishes itself so Back does
                // not return to the splash screen.
                startActivity(new Intent(App.getApp(), MainActivity.class));
                finish();
            }
        }, 300);
    }

    private void getNewVersion() {

    }
}
