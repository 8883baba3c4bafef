/*
 * Signs a user in with a phone number, password and SMS code, then stores the returned profile in
 * preferences and closes the screen. Setup is split across the overridden hooks. initData picks a
 * country from the device locale through getDefaultCountry and refills the last stored mobile
 * number. The country picker, the code request and the login request all share the selected field,
 * and each request builds the full number from its area code. Both network callbacks push widget
 * changes through runOnUiThread and use the Sync variants of the progress and toast helpers.
 */
package com.cyrivia.otc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cyrivia.otc.bean.CountryCode;
import com.cyrivia.otc.bean.CountryServer;
import com.cyrivia.otc.util.CountryUtil;
import com.cyrivia.otc.util.JsonUtils;
import com.cyrivia.otc.util.KeyUtil;
import com.cyrivia.otc.util.LogUtil;
import com.cyrivia.otc.util.NetRequestUtil;
import com.cyrivia.otc.util.PreferenceUtil;
import com.cyrivia.otc.util.UrlUtil;
import com.cyrivia.otc.util.Utils;
import com.cyrivia.otc.view.CountryPushView;
import com.cyrivia.otc.view.NormalTitleBar;
import com.ok.coin.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private List<String> titles = new ArrayList<>();
    private NormalTitleBar titleBar;
    private TextView tvRegister;
    private TextView tvForgetPsw;
    private TextView tvCountryCode;
    private TextView tvLogin;
    private LinearLayout llPhoneLogin;
    private LinearLayout llEmailLogin;
    private ImageView ivCode;
    private TextView tvCode;
    private EditText edtPhone;
    private EditText edtPwd;
    private EditText edtCode;
    /**
     * Country taken from the locale or the picker. It stays null until one is found, and both
     * requests and checkInput refuse to go on without it.
     */
    private CountryCode selected;
    /**
     * Text from the "relogin" extra. When it is non-empty, initData shows it as a toast at its
     * end.
     */
    private String relogin;
    private boolean isRelogin = false;
    /**
     * Country picker popup. initData creates it, and onDestroy dismisses and clears it. Its
     * dismiss listener copies the pick into selected.
     */
    private CountryPushView pushView;

    /**
     * Flipped by the title bar's right button and passed to switchLoginType. It starts false, and
     * initData hides that button.
     */
    private boolean loginType = false;

    @Override
    public int initLayoutID() {
        return R.layout.activity_login;
    }

    @Override
    public void initViews() {
        titleBar = getViewById(R.id.titleBar);
        tvCountryCode = getViewById(R.id.tvCountryCode);
        tvLogin = getViewById(R.id.tvLogin);
        llPhoneLogin = getViewById(R.id.llPhoneLogin);
        llEmailLogin = getViewById(R.id.llEmailLogin);
        ivCode = getViewById(R.id.ivCode);
        tvCode = getViewById(R.id.tvCode);
        edtPhone = getViewById(R.id.edtPhone);
        edtPwd = getViewById(R.id.edtPwd);
        edtCode = getViewById(R.id.edtCode);
        tvForgetPsw = getViewById(R.id.tv_forgetpsw);
        tvRegister = getViewById(R.id.tv_register);
    }

    @Override
    public void getIntentOnCreate(Bundle savedInstanceState) {
        // getStringExtra gives null when the extra is absent, and TextUtils.isEmpty treats null
        // and "" alike, so either leaves isRelogin false.
        relogin = getIntent().getStringExtra("relogin");
        if (!TextUtils.isEmpty(relogin)) {
            isRelogin = true;
        }
    }

    @Override
    public void initListeners() {
        tvCountryCode.setOnClickListener(this);
        titleBar.setRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loginType = !loginType;
                switchLoginType(loginType);
            }
        });
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When App reports the main page has not been started, startMainPage schedules it.
                // This screen is closed right away either way.
                if (!App.getApp().getIsStartMainPage()) {
                    startMainPage();
                }
                finish();
            }
        });
        pushView.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // selected is overwritten even when getResult returns null. In that case the label
                // keeps the old country text, but checkInput will ask for a country again.
                selected = pushView.getResult();
                if (selected != null) {
                    StringBuffer buffer = new StringBuffer();
                    // The label is the country name, the str_space_add string, then the area code.
                    // getDefaultCountry builds the same label.
                    buffer.append(selected.countryName).append(getString(R.string.str_space_add)).append(selected.phoneAreaCode);
                    tvCountryCode.setText(buffer.toString());
                }
            }
        });
        tvCode.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        tvForgetPsw.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
    }

    @Override
    public void initData() {
        titleBar.setTitle(getString(R.string.str_login));
        titleBar.setRightText(R.string.str_email_login);
        titleBar.setRightVisible(View.GONE);

        tvLogin.setSelected(true);
        tvForgetPsw.setText(getString(R.string.str_login_forget_password));
        // Copies the phone field's typeface onto the password field so both render in the same
        // font whatever the password input type sets.
        edtPwd.setTypeface(edtPhone.getTypeface());
        llPhoneLogin.setVisibility(View.VISIBLE);
        llEmailLogin.setVisibility(View.GONE);

        if (pushView == null) {
            pushView = new CountryPushView(mBaseContext);
        }
        // This must run before the stored-number step below, because that step needs selected's
        // area code.
        getDefaultCountry();
        // 添加默认的手机号
        String mobile = PreferenceUtil.get().getStrNoSign(KeyUtil.get().getMobile());
        LogUtil.i("mobile ----" + mobile + " ");
        // Worked case: stored "+447700900123" with area code 44 gives code "+44", and replace
        // leaves "7700900123" in the phone field. A stored number with a different prefix is not
        // filled in at all. replace removes every occurrence of the code, not only the leading
        // one.
        if (!TextUtils.isEmpty(mobile) && selected != null) {
            String code = "+" + selected.phoneAreaCode;
            if (mobile.contains(code)) {
                mobile = mobile.replace(code, "");
                edtPhone.setText(mobile);
            }
        }
        if (isRelogin) {
            showToastShort(relogin);
        }
    }

    /**
     * Matches the locale's country case-insensitively against the server country list for the name
     * and ISO code. It then looks up the area code for the same ISO code in the context-based
     * list. With no match, selected and the label stay as they were. If only the second list lacks
     * the code, the area code stays unset.
     */
    private void getDefaultCountry() {
        Locale locale = Locale.getDefault();
        for (CountryServer server : CountryUtil.getAllCountry()) {
            if (locale.getCountry().equalsIgnoreCase(server.getISO2())) {
                selected = new CountryCode();
                selected.countryName = server.getLang();
                selected.countryISO = server.getISO2();
                List<CountryCode> codes = CountryUtil.getAllCountry(mBaseContext);
                for (CountryCode code : codes) {
                    if (locale.getCountry().equalsIgnoreCase(code.countryISO)) {
                        selected.phoneAreaCode = code.phoneAreaCode;
                        break;
                    }
                }
                break;
            }
        }
        if (selected != null) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(selected.countryName).append(getString(R.string.str_space_add)).append(selected.phoneAreaCode);
            tvCountryCode.setText(buffer.toString());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCountryCode:
                pushView.show(mBaseActivity);
                break;
            case R.id.tvCode:
                // Requesting a code needs a phone number and a country, because loadSmsCode reads
                // selected.phoneAreaCode without its own check.
                if (Utils.isNull(edtPhone)) {
                    showToastShort(String.format(getString(R.string.str_hint_input_right_format),
                            getString(R.string.str_phone_number)));
                    return;
                }
                if (null == selected) {
                    showToastShort(String.format(getString(R.string.str_hint_choose_country_format),
                            getString(R.string.str_country_area)));
                    return;
                }
                ivCode.setClickable(false); // 避免多次点击图片校验码的获取
                loadSmsCode(); // 获取到点击校验码
                break;
            case R.id.tvLogin:
                // checkInput(true) toasts the hint for the first failed check and stops the login.
                if (!checkInput(true)) {
                    return;
                }
                // The progress indicator and the disabled button last until either callback runs,
                // so a second tap cannot send a second login while one is pending.
                showProgress();
                tvLogin.setClickable(false);
                // The full number is the plus sign, the area code and the typed digits, with no
                // separator. For example, area code 44 and input "7700900123" send
                // "+447700900123". loadSmsCode builds the same string.
                String phone = "+" + selected.phoneAreaCode + edtPhone.getText().toString();
                // Field names come from KeyUtil. The map is turned into a JSON string by JsonUtils
                // and sent as the POST body.
                Map<String, Object> map = new HashMap<>();
                map.put(KeyUtil.get().getUserName(), phone);
                map.put(KeyUtil.get().getPassword(), edtPwd.getText().toString());
                map.put(KeyUtil.get().getVerify(), edtCode.getText().toString());
                NetRequestUtil.getInstance().post(UrlUtil.get().getLogin(), JsonUtils.toJsonStr(map), new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A transport failure only restores the button and hides progress, and
                        // shows the user no message.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvLogin.setClickable(true);
                            }
                        });
                        dismissProgressSync();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvLogin.setClickable(true);
                            }
                        });
                        dismissProgressSync();
                        // The whole body is read as a string. An empty body returns quietly after
                        // the button has already been re-enabled.
                        String result = response.body().string();
                        if (TextUtils.isEmpty(result)) {
                            return;
                        }
                        JSONObject jsonObject = JSONObject.parseObject(result);
                        int code = JsonUtils.getServerCode(jsonObject);
                        String error = JsonUtils.getServerMsg(jsonObject);
                        // Code 0 toasts the server message when there is one. Codes other than 0
                        // and 1 are ignored, and the screen stays open.
                        if (code == 0 && !TextUtils.isEmpty(error)) {
                            showToastShortSync(error);
                        }
                        if (code == 1) {
                            // Code 1 means success. toString is called directly on data's mobile
                            // entry, so the response must contain data with that entry. initMd5
                            // runs before any of the values below are stored.
                            JSONObject data = jsonObject.getJSONObject(KeyUtil.get().getData());
                            // 初始化
                            PreferenceUtil.get().initMd5(data.get(KeyUtil.get().getMobile()).toString());
                            String mobile = JsonUtils.getServerStr(data, KeyUtil.get().getMobile());
                            // The mobile number is stored both with putString and with
                            // putStrNoSign. initData reads the NoSign copy back to prefill the
                            // phone field next time.
                            PreferenceUtil.get().setIsLogin(true);
                            PreferenceUtil.get().putString(KeyUtil.get().getMobile(), mobile);
                            PreferenceUtil.get().putStrNoSign(KeyUtil.get().getMobile(), mobile);
                            PreferenceUtil.get().putString(KeyUtil.get().getNickName(),
                                    JsonUtils.getServerStr(data, KeyUtil.get().getNickName()));
                            PreferenceUtil.get().putString(KeyUtil.get().getUserName(),
                                    JsonUtils.getServerStr(data, KeyUtil.get().getUserName()));
                            PreferenceUtil.get().putString(KeyUtil.get().getEmail(),
                                    JsonUtils.getServerStr(data, KeyUtil.get().getEmail()));
                            PreferenceUtil.get().putString(KeyUtil.get().getIntroduction(),
                                    JsonUtils.getServerStr(data, KeyUtil.get().getIntroduction()));

                            PreferenceUtil.get().putString(KeyUtil.get().getOpenId(),
                                    JsonUtils.getServerStr(data, KeyUtil.get().getOpenId()));
                            PreferenceUtil.get().putString(KeyUtil.get().getPromotionCode(),
                                    JsonUtils.getServerStr(data, KeyUtil.get().getPromotionCode()));

                            PreferenceUtil.get().putString(KeyUtil.get().getLang(),
                                    JsonUtils.getServerStr(data, KeyUtil.get().getLang()));
                            PreferenceUtil.get().putString(KeyUtil.get().getToken(),
                                    JsonUtils.getServerStr(data, KeyUtil.get().getToken()));

                            // The verification flags and counters are stored as ints through
                            // getServerInt, and the trade volume as a float through
                            // getServerFloat.
                            PreferenceUtil.get().putInt(KeyUtil.get().getMobileVerified(),
                                    JsonUtils.getServerInt(data, KeyUtil.get().getMobileVerified()));
                            PreferenceUtil.get().putInt(KeyUtil.get().getEmailVerified(),
                                    JsonUtils.getServerInt(data, KeyUtil.get().getEmailVerified()));
                            PreferenceUtil.get().putInt(KeyUtil.get().getIsCertficated(),
                                    JsonUtils.getServerInt(data, KeyUtil.get().getIsCertficated()));

                            PreferenceUtil.get().putInt(KeyUtil.get().getTotalTradeTimes(),
                                    JsonUtils.getServerInt(data, KeyUtil.get().getTotalTradeTimes()));
                            PreferenceUtil.get().putInt(KeyUtil.get().getTotalTrustedPeople(),
                                    JsonUtils.getServerInt(data, KeyUtil.get().getTotalTrustedPeople()));
                            PreferenceUtil.get().putInt(KeyUtil.get().getTotalBlockedPeople(),
                                    JsonUtils.getServerInt(data, KeyUtil.get().getTotalBlockedPeople()));
                            PreferenceUtil.get().putInt(KeyUtil.get().getTotalPraiseRate(),
                                    JsonUtils.getServerInt(data, KeyUtil.get().getTotalPraiseRate()));
                            PreferenceUtil.get().putFloat(KeyUtil.get().getTotalTradeVolume(),
                                    JsonUtils.getServerFloat(data, KeyUtil.get().getTotalTradeVolume()));

                            // Sets App's refresh and user-detail flags before finishing. This is
                            // the only branch that closes the screen after a response.
                            App.getApp().setNeedRefresh(true);
                            App.getApp().setNeedLoadUserDetail(true);
                            finish();
                        }

                    }

                });
                break;
            // Forgot-password and register open on top of this screen without finishing it.
            case R.id.tv_forgetpsw: {
                Intent intent = new Intent();
                intent.setClass(mBaseContext, ForgetPasswordActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.tv_register: {
                Intent intent = new Intent();
                intent.setClass(mBaseContext, RegisterActivity.class);
                startActivity(intent);
                break;
            }
        }
    }


    private void switchLoginType(boolean isMobile) {}

    /**
     * Sends a GET to the getSmsCodeNormal template formatted with the full number, for example
     * "+447700900123" for area code 44 and input "7700900123". Callers must make sure selected is
     * non-null first, as the tvCode branch does.
     */
    private void loadSmsCode() {
        showProgress();
        String phone = "+" + selected.phoneAreaCode + edtPhone.getText().toString();
        String url = String.format(UrlUtil.get().getSmsCodeNormal(), phone);
        NetRequestUtil.getInstance().get(url, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // ivCode is made clickable again on both the failure and the response path, so a
                // new request is possible either way.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ivCode.setClickable(true); // 激活图片点击
                    }
                });
                dismissProgressSync();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ivCode.setClickable(true); // 激活图片点击
                    }
                });
                dismissProgressSync();
                String result = response.body().string();
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                JSONObject jsonObject = JSONObject.parseObject(result);
                // Unlike the login reply, no code is checked here. Any non-empty msg is toasted,
                // whether it reports success or an error.
                String error = jsonObject.getString(KeyUtil.get().getMsg());
                if (!TextUtils.isEmpty(error)) {
                    showToastShortSync(error);
                }
            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure: country, empty phone, empty
     * password, empty code, phone digits through Utils.isISODigit, password length, then code
     * length. For example, a 5-character password fails with the password hint even when the code
     * is also too short. With isShow false the checks run silently; this class always passes true.
     */
    private boolean checkInput(boolean isShow) {
        if (selected == null) {
            if (isShow) {
                showToastShort(String.format(getString(R.string.str_hint_choose_country_format),
                        getString(R.string.str_country_area)));
            }
            return false;
        }
        if (Utils.isNull(edtPhone)) {
            if (isShow) {
                showToastShort(String.format(getString(R.string.str_hint_input_right_format),
                        getString(R.string.str_phone_number)));
            }
            return false;
        }
        if (Utils.isNull(edtPwd)) {
            if (isShow) {
                showToastShort(String.format(getString(R.string.str_hint_input_right_format),
                        getString(R.string.str_password_login)));
            }
            return false;
        }
        if (Utils.isNull(edtCode)) {
            if (isShow) {
                showToastShort(String.format(getString(R.string.str_hint_input_right_format),
                        getString(R.string.str_verify_code)));
            }
            return false;
        }
        if (!Utils.isISODigit(edtPhone.getText().toString())) {
            if (isShow) {
                showToastShort(String.format(getString(R.string.str_hint_input_right_format),
                        getString(R.string.str_phone_number)));
            }
            return false;
        }
        // Both the password and the verification code need at least 6 characters. Longer values
        // pass, since there is no upper bound.
        if (edtPwd.getText().toString().length() < 6) {
            if (isShow) {
                showToastShort(String.format(getString(R.string.str_hint_input_right_format),
                        getString(R.string.str_password_login)));
            }
            return false;
        }
        if (edtCode.getText().toString().length() < 6) {
            if (isShow) {
                showToastShort(String.format(getString(R.string.str_hint_input_right_format),
                        getString(R.string.str_verify_code)));
            }
            return false;
        }
        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pushView != null) {
            pushView.dismiss();
            pushView = null;
        }
    }


    private void startMainPage() {
        // Posts to the main looper after 300 ms. The application context only names the component,
        // while startActivity and finish are this activity's own. The left-button handler calls
        // finish before this delay ends.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
                startActivity(new Intent(App.getApp(), MainActivity.class));
                finish();
            }
        }, 300);
    }
}
