package com.cyrivia.otc;

import android.os.Bundle;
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
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 忘记密码的功能
 */

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout llPhoneLogin;
    private LinearLayout llEmailLogin;
    private EditText edtPwd, edtPwdCmf, edtPhone, edtCode;
    private ImageView ivCode;
    private TextView tvCode;
    private TextView tvConform;
    private CountryPushView pushView;
    private CountryCode selected;
    private TextView tvCountryCode;
    private NormalTitleBar titleBar;


    @Override
    public int initLayoutID() {
        return R.layout.activity_forget_password;
    }

    @Override
    public void getIntentOnCreate(Bundle bundle) {

    }

    @Override
    public void initViews() {
        titleBar = getViewById(R.id.titleBar);
        tvCountryCode = getViewById(R.id.tvCountryCode);
        tvConform = getViewById(R.id.tvConform);
        llPhoneLogin = getViewById(R.id.llPhoneLogin);
        llEmailLogin = getViewById(R.id.llEmailLogin);
        ivCode = getViewById(R.id.ivCode);
        tvCode = getViewById(R.id.tvCode);
        edtPhone = getViewById(R.id.edtPhone);
        edtPwd = getViewById(R.id.edtPwd);
        edtPwdCmf = getViewById(R.id.edtPwdCmf);
        edtCode = getViewById(R.id.edtCode);
    }


    @Override
    public void initData() {
        titleBar.setTitle(getString(R.string.str_modify_password));

        titleBar.setRightVisible(View.INVISIBLE);
        tvConform.setSelected(true);
        llPhoneLogin.setVisibility(View.VISIBLE);
        llEmailLogin.setVisibility(View.GONE);
        // initListeners registers a dismiss listener on pushView, so it must be created first. The
        // null check keeps a repeated initData call from replacing it.
        if (null == pushView) {
            pushView = new CountryPushView(mBaseContext);
        }

        //根据系统区域获取默认国家
        getDefaultCountry();

        //设置上次的电话号码
        String mobile = PreferenceUtil.get().getStrNoSign(KeyUtil.get().getMobile());
        // The saved mobile includes "+" and the area code, but the field gets only the local part.
        // For example, "+6591234567" with area code 65 becomes "91234567". The field stays blank
        // when no country was resolved or the saved number lacks this country's prefix.
        LogUtil.i("mobile ----" + mobile + " ");
        if (!TextUtils.isEmpty(mobile) && null != selected) {
            //去掉region前缀
            String region = "+" + selected.phoneAreaCode;
            if (mobile.contains(region)) {
                mobile = mobile.replace(region, "");
                edtPhone.setText(mobile);
            }

        }


    }


    @Override
    public void initListeners() {
        tvCountryCode.setOnClickListener(this);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 确定国家号码
        pushView.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // A null result overwrites the previous choice, so checkInput rejects submission
                // until a country is picked again. The label keeps its old text.
                selected = pushView.getResult();
                if (selected != null) {
                    //拼接国家名 + 区号 格式
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(selected.countryName)
                            .append(getString(R.string.str_space_add))
                            .append(selected.phoneAreaCode);
                    tvCountryCode.setText(buffer.toString());
                }
            }
        });
        tvCode.setOnClickListener(this);
        tvConform.setOnClickListener(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCountryCode:
                // 选择国家点击
                pushView.show(mBaseActivity);
                break;
            case R.id.tvCode:
                // 点击获取验证码 tvCode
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
                // Re-enabled in both network callbacks of loadSmsCode.
                ivCode.setClickable(false);
                loadSmsCode();
                break;
            case R.id.tvConform:
                // 点击确定
                if (!checkInput(true)) {
                    return;
                }
                showProgress();
                // Blocks repeated submissions until either callback re-enables it on the UI
                // thread.
                tvConform.setClickable(false);
                String phone;
                //拼接region + phone 格式
                phone = "+" + selected.phoneAreaCode + edtPhone.getText().toString();

                // The number is sent as "+", the area code, then the local digits. For example,
                // "+65" and "91234567" give "+6591234567", the same form initData strips when
                // restoring the saved mobile.
                Map<String, Object> map = new HashMap<>();
                map.put(KeyUtil.get().getMobile(), phone);
                map.put(KeyUtil.get().getPassword(), edtPwd.getText().toString());
                map.put(KeyUtil.get().getRePassword(), edtPwdCmf.getText().toString());
                map.put(KeyUtil.get().getPinCode(), edtCode.getText().toString());

                NetRequestUtil.getInstance().post(UrlUtil.get().getForgetPsw(),
                        JsonUtils.toJsonStr(map), new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // OkHttp callbacks run off the main thread, so view changes are
                                // posted with runOnUiThread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tvConform.setClickable(true);
                                    }
                                });

                                dismissProgressSync();
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tvConform.setClickable(true);
                                    }
                                });
                                dismissProgressSync();
                                // OkHttp lets the body be read only once. An empty body ends
                                // handling with no message.
                                String json = response.body().string();
                                if (TextUtils.isEmpty(json)) {
                                    return;
                                }
                                JSONObject jsonObject = JSONObject.parseObject(json);
                                int code = JsonUtils.getServerCode(jsonObject);
                                String msg = JsonUtils.getServerMsg(jsonObject);

                                LogUtil.i("msgSheaf--->:" + msg);
                                // Code 0 keeps the screen open and shows the message if there is
                                // one. Code 1 shows the message and closes the screen. Any other
                                // code is ignored.
                                if (code == 0) {
                                    if (!TextUtils.isEmpty(msg)) {
                                        showToastShortSync(msg);
                                    }
                                    return;
                                }
                                if (code == 1) {
                                    showToastShortSync(msg);
                                    finish();
                                }

                            }
                        });
                break;
        }
    }

    /**
     * 验证用户输入是否规范
     */
    private boolean checkInput(boolean showTip) {
        // Checks run in this order and stop at the first failure, so only one toast appears.
        // showTip only controls whether that toast is shown; the result is the same either way.
        // Password, confirmation and code each need at least 6 characters, and the two passwords
        // must match exactly.
        if (null == selected) {
            if (showTip) {
                showToastShort(String.format(getString(R.string.str_hint_choose_country_format),
                        getString(R.string.str_country_area)));
            }
            return false;
        }
        if (Utils.isNull(edtPhone)) {
            if (showTip) {
                showToastShort(String.format(getString(R.string.str_hint_input_right_format),
                        getString(R.string.str_phone_number)));
            }
            return false;
        }

        if (Utils.isNull(edtPwd)) {
            if (showTip) {
                showToastShort(String.format(getString(R.string.str_hint_input_right_format),
                        getString(R.string.str_password_login)));
            }
            return false;
        }
        if (Utils.isNull(edtCode)) {
            if (showTip) {
                showToastShort(String.format(getString(R.string.str_hint_input_right_format),
                        getString(R.string.str_verify_code)));
            }
            return false;
        }
        // The content check comes after the emptiness checks, so an empty phone gets the generic
        // hint first.
        if ((!Utils.isISODigit(edtPhone.getText().toString()))) {
            if (showTip) {
                showToastShort(String.format(getString(R.string.str_hint_input_right_format),
                        getString(R.string.str_phone_number)));
            }
            return false;
        }
        if (edtPwd.getText().toString().length() < 6) {
            if (showTip) {
                showToastShort(String.format(getString(R.string.str_hint_input_right_format),
                        getString(R.string.str_password_login)));
            }
            return false;
        }
        if (edtPwdCmf.getText().toString().length() < 6) {
            if (showTip) {
                showToastShort(String.format(getString(R.string.str_hint_input_right_format),
                        getString(R.string.str_password_login)));
            }
            return false;
        }
        if (!edtPwd.getText().toString().equals(edtPwdCmf.getText().toString())) {
            if (showTip) {
                showToastShort(String.format(getString(R.string.str_not_equal_format),
                        getString(R.string.str_password)));
            }
            return false;
        }

        if (edtCode.getText().toString().length() < 6) {
            if (showTip) {
                showToastShort(String.format(getString(R.string.str_hint_input_right_format),
                        getString(R.string.str_verify_code)));
            }
            return false;
        }
        return true;
    }

    /**
     * 获取默认国家区号
     */
    private void getDefaultCountry() {
        // The device locale's two-letter country is matched against the server list for the name,
        // then against the local list for the area code. With no match, selected stays null and
        // the label keeps its layout text. If only the second lookup fails, phoneAreaCode keeps
        // its default.
        Locale locale = Locale.getDefault();
        for (CountryServer server : CountryUtil.getAllCountry()) {
            if (locale.getCountry().equalsIgnoreCase(server.getISO2())) {
                selected = new CountryCode();
                selected.countryName = server.getLang();
                selected.countryISO = server.getISO2();
                for (CountryCode code : CountryUtil.getAllCountry(mBaseContext)) {
                    if (locale.getCountry().equalsIgnoreCase(code.countryISO)) {
                        selected.phoneAreaCode = code.phoneAreaCode;
                        break;
                    }
                }
                break;
            }
        }
        if (null != selected) {
            //拼接国家名 + 区号 格式
            StringBuffer buffer = new StringBuffer();
            buffer.append(selected.countryName)
                    .append(getString(R.string.str_space_add))
                    .append(selected.phoneAreaCode);
            tvCountryCode.setText(buffer.toString());
        }
    }

    /**
     * 获取验证码
     */
    private void loadSmsCode() {
        showProgress();
        //拼接region + phone 格式
        String phone = "+" + selected.phoneAreaCode + edtPhone.getText().toString();

        // The full number, e.g. "+6591234567", is substituted into the SMS URL template with
        // String.format.
        String url = String.format(UrlUtil.get().getSmsCodeNormal(), phone);
        NetRequestUtil.getInstance().get(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ivCode.setClickable(true);
                dismissProgressSync();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ivCode.setClickable(true);
                dismissProgressSync();

                // Only the message field is read. Any non-empty message is shown, whatever the
                // outcome.
                String json = response.body().string();
                if (TextUtils.isEmpty(json)) {
                    return;
                }
                JSONObject jsonObject = JSONObject.parseObject(json);
                String msg = jsonObject.getString(KeyUtil.get().getMsg());
                if (!TextUtils.isEmpty(msg)) {
                    showToastShortSync(msg);
                }
            }
        });
    }
}
