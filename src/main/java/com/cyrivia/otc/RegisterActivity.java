/*
 * Registers a new account by phone number. The country is preselected from the device locale in
 * getDefaultCountry or chosen in a CountryPushView popup. The chosen CountryCode in selected is
 * shared by both requests, which build the mobile as a plus sign, the area code and the typed
 * number. One button asks the server for an SMS code, and the next button validates the form and
 * posts the registration. On success the returned promotion code, reward and telegram values are
 * saved to preferences and shown in a RegisterTipView whose dismissal closes the screen.
 */
package com.cyrivia.otc;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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
import com.cyrivia.otc.view.RegisterTipView;
import com.ok.coin.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private NormalTitleBar titleBar;
    private RelativeLayout rlArea;
    private TextView tvCountryLabel,tvCountryCode;
    private ImageView ivArrow;
    private TextView tvProtocol,tvNext,tvTipGetVerify;
    private EditText etPhone, etCode,etPwd,etPwdConfirm,etUserName;
    private CountryPushView pushView;
    private RegisterTipView tipView;

    /**
     * Current country choice; it is null until the locale matches a country or the user picks one,
     * and both requests refuse to run while it is null.
     */
    private CountryCode selected;
    private String verifyCode = "";

    @Override
    public void initViews() {
        titleBar = getViewById(R.id.titleBar);
        rlArea = getViewById(R.id.rlArea);
        tvCountryLabel = getViewById(R.id.tvCountryLabel);
        tvCountryCode = getViewById(R.id.tvCountryCode);
        ivArrow = getViewById(R.id.ivArrow);
        tvProtocol = getViewById(R.id.tvProtocol);
        tvNext = getViewById(R.id.tvNext);
        tvTipGetVerify = getViewById(R.id.tvTipGetVerify);
        etPhone = getViewById(R.id.etPhone);
        etUserName = getViewById(R.id.etUserName);
        etCode = getViewById(R.id.etCode);
        etPwd = getViewById(R.id.etPwd);
        etPwdConfirm = getViewById(R.id.etPwdConfirm);
    }


    @Override
    public void initData() {
        titleBar.setTitle(R.string.str_register_phone);
        tvProtocol.setText(getString(R.string.str_protocol_part_one)+getString(R.string.str_protocol_part_end));
        tvNext.setSelected(true);

        // The popups are created here only if absent; initListeners attaches dismiss listeners to
        // them, so it relies on these instances already existing.
        if (pushView == null)pushView = new CountryPushView(mBaseContext);
        if(tipView == null) tipView = new RegisterTipView(mBaseContext);
        getDefaultCountry();

        // Gives both password fields the phone field's typeface so all inputs render in the same
        // font.
        etPwd.setTypeface(etPhone.getTypeface());
        etPwdConfirm.setTypeface(etPhone.getTypeface());
    }

    /**
     * 获取本地语言国家地区
     */
    private void getDefaultCountry() {
        //获取当前区域信息
        Locale locale = Locale.getDefault();
        // Walks the country list from CountryUtil and takes the first entry whose ISO2 code
        // matches the locale's country, ignoring case; with no match, selected stays null and the
        // area label is left unchanged.
        for (CountryServer item : CountryUtil.getAllCountry()) {
            if (locale.getCountry().equalsIgnoreCase(item.getISO2())) {
                // The display name and ISO code come from the matched entry; the phone area code
                // has to be looked up in a second, context-based list.
                selected = new CountryCode();
                selected.countryName = item.getLang();
                selected.countryISO = item.getISO2();

                // Searches the local area-code list by the same ISO code; if nothing matches,
                // phoneAreaCode keeps whatever CountryCode starts with.
                List<CountryCode> localAreaCodeList = CountryUtil.getAllCountry(mBaseContext);
                for (CountryCode itemArea : localAreaCodeList) {
                    if (locale.getCountry().equalsIgnoreCase(itemArea.countryISO)) {
                        selected.phoneAreaCode = itemArea.phoneAreaCode;
                        break;
                    }
                }
                break;
            }
        }
        if (null != selected) {
            StringBuffer sbText = new StringBuffer();
            // The label is the name, the str_space_add separator, then the area code, the same
            // format the popup dismiss listener writes.
            sbText.append(selected.countryName).append(getString(R.string.str_space_add)).append(selected.phoneAreaCode);
            tvCountryCode.setText(sbText.toString());
        }
    }

    @Override
    public void getIntentOnCreate(Bundle savedInstanceState) {

    }

    @Override
    public int initLayoutID() {
        return R.layout.activity_rigester;
    }

    @Override
    public void initListeners() {
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rlArea.setOnClickListener(this);
        tvCountryLabel.setOnClickListener(this);
        tvCountryCode.setOnClickListener(this);
        ivArrow.setOnClickListener(this);
        tvNext.setOnClickListener(this);

        // Every popup dismissal replaces selected with the popup's result, so a null result also
        // clears an earlier choice while the old label stays on screen.
        pushView.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                selected = pushView.getResult();
                if (null != selected) {
                    StringBuffer sbText = new StringBuffer();
                    sbText.append(selected.countryName).append(getString(R.string.str_space_add)).append(selected.phoneAreaCode);
                    tvCountryCode.setText(sbText.toString());
                }
            }
        });
        // Closing the success tip ends registration by finishing the activity.
        tipView.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                finish();
            }
        });

        tvTipGetVerify.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The whole area row, its label, code text and arrow all open the country picker.
            case R.id.rlArea:
            case R.id.tvCountryLabel:
            case R.id.tvCountryCode:
            case R.id.ivArrow: {
                pushView.show(this);
                break;
            }
            // Requests an SMS code; the phone must be filled and a country chosen, since the code
            // is sent to the full international number.
            case R.id.tvTipGetVerify: {
                if (Utils.isNull(etPhone)) {
                    showToastShort(String.format(getString(R.string.str_hint_input_right_format), getString(R.string.str_phone_number)));
                    tvTipGetVerify.setClickable(true);
                    return;
                }
                if (null == selected) {
                    showToastShort(String.format(getString(R.string.str_hint_choose_country_format), getString(R.string.str_country_area)));
                    return;
                }
                showProgress();
                // For an area code of 12 and a typed number 3456 this gives +123456, which is
                // substituted into the SMS URL template.
                final String mobile = "+" + selected.phoneAreaCode + etPhone.getText().toString();
                String url = String.format(UrlUtil.get().getSmsCodePhone(), mobile);
                NetRequestUtil.getInstance().get(url, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Failure only dismisses the progress dialog; no message is shown.
                        dismissProgressSync();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Dismissal comes first so the dialog closes even when the body is empty;
                        // any server message is toasted, whatever the code.
                        dismissProgressSync();
                        String results = response.body().string();
                        if (TextUtils.isEmpty(results)){
                            return;
                        }
                        JSONObject responseJson = JSONObject.parseObject(results);
                        int code = responseJson.getIntValue(KeyUtil.get().getCode());
                        String msg = responseJson.getString(KeyUtil.get().getMsg());
                        if(!TextUtils.isEmpty(msg)){
                            showToastShortSync(msg);
                        }
                    }
                });
                break;
            }
            case R.id.tvNext: {
                // checkInput toasts the first problem; the progress dialog has not been shown yet,
                // so nothing needs undoing.
                if (!checkInput(true)) {
                    tvNext.setClickable(true);
                    return;
                }
                showProgress();
                // This is built exactly as for the SMS request, so it matches the number the code
                // went to as long as the country and phone are unchanged.
                final String mobile = "+" + selected.phoneAreaCode + etPhone.getText().toString();
                // Body keys are written as literals here rather than taken from KeyUtil.
                Map<String,String> param=new HashMap<>();
                param.put("mobile",mobile);
                param.put("password",etPwd.getText().toString());
                param.put("pin_code",etCode.getText().toString());
                param.put("repassword",etPwdConfirm.getText().toString());
                param.put("username",etUserName.getText().toString());
                NetRequestUtil.getInstance().post(UrlUtil.get().getRegister(), JsonUtils.toJsonStr(param), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        dismissProgressSync();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        dismissProgressSync();
                        String results = response.body().string();
                        if (TextUtils.isEmpty(results)) {
                            return;
                        }
                        JSONObject responseJSON = JSONObject.parseObject(results);
                        // The code is read through JsonUtils.getServerCode; 0 stops after the
                        // message toast, and a reply without a data object stops there as well.
                        int code = JsonUtils.getServerCode(responseJSON);
                        String msg = responseJSON.getString(KeyUtil.get().getMsg());
                        if (!TextUtils.isEmpty(msg)) {
                            showToastShortSync(msg);
                        }
                        if(code==0){
                            return;
                        }
                        JSONObject responseData = responseJSON.getJSONObject(KeyUtil.get().getData());
                        if (responseData == null) {
                            return;
                        }
                        LogUtil.i("" + responseJSON.get("data").toString());
                        // Only code 1 stores the promotion code, registration reward and telegram
                        // values from data into preferences; other non-zero codes end after
                        // logging.
                        if(code==1){
                            PreferenceUtil.get().putString(KeyUtil.get().getPromotionCode(), responseData.getString(KeyUtil.get().getPromotionCode()));
                            PreferenceUtil.get().putString(KeyUtil.get().getRewardRegist(), responseData.getString(KeyUtil.get().getRewardRegist()));
                            PreferenceUtil.get().putString(KeyUtil.get().getTelegram(), responseData.getString(KeyUtil.get().getTelegram()));
                            // When no user is logged in, the app-wide head value is reset to
                            // KeyUtil's empty value.
                            if(!PreferenceUtil.get().getIsLogin()){
                                App.getApp().setHead(KeyUtil.get().getEmptyStr());
                            }
                            // The tip popup is a view, so it is shown from the UI thread; its
                            // fields are read back from the preferences just written.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Skips the popup when mBaseActivity is null, since showCenter
                                    // is given that activity.
                                    if (mBaseActivity == null) {
                                        return;
                                    }
                                    tipView.showCenter(mBaseActivity);
                                    tipView.setShareCode(PreferenceUtil.get().getString(KeyUtil.get().getPromotionCode()));
                                    tipView.setTelegramUrl(PreferenceUtil.get().getString(KeyUtil.get().getTelegram()));
                                    tipView.setReward(PreferenceUtil.get().getString(KeyUtil.get().getRewardRegist()));
                                }
                            });
                        }

                    }
                });


                break;
            }
        }
    }

    /**
     * 点击注册时的判断
     */
    private boolean checkInput(boolean show) {
        // Checks run in a fixed order and stop at the first failure: username, phone, code,
        // password and confirmation must be non-empty, a country must be chosen, the code must
        // have at least 6 characters, then the passwords must match. The show flag decides whether
        // that failure is toasted.
        if (Utils.isNull(etUserName)) {
            if (show)
                showToastShort(String.format(getString(R.string.str_hint_input_right_format), getString(R.string.str_user_name)));
            return false;
        }
        if (Utils.isNull(etPhone)) {
            if (show)
                showToastShort(String.format(getString(R.string.str_hint_input_right_format), getString(R.string.str_phone_number)));
            return false;
        }
        if (Utils.isNull(etCode)) {
            if (show)
                showToastShort(String.format(getString(R.string.str_hint_input_right_format), getString(R.string.str_verify_code)));
            return false;
        }
        if (Utils.isNull(etPwd)) {
            if (show)
                showToastShort(String.format(getString(R.string.str_hint_input_right_format), getString(R.string.str_password_login)));
            return false;
        }
        // An empty confirmation is reported with the not-equal message rather than the
        // input-format one.
        if (Utils.isNull(etPwdConfirm)) {
            if (show)
                showToastShort(String.format(getString(R.string.str_not_equal_format), getString(R.string.str_password_login)));
            return false;
        }
        if (null == selected) {
            if (show) showToastShort(String.format(getString(R.string.str_hint_choose_country_format),getString(R.string.str_country_area)));
            return false;
        }
        if(etUserName.getText().toString().length()<1){

        }
        if (etCode.getText().toString().length() < 6) {
            if (show)
                showToastShort(String.format(getString(R.string.str_hint_input_right_format), getString(R.string.str_verify_code)));
            return false;
        }
        // This is an exact string comparison, so for example abc123 against abc124 fails with the
        // not-equal message and the request is not sent.
        if(!etPwd.getText().toString().equals(etPwdConfirm.getText().toString())){
            if (show)
                showToastShort(String.format(getString(R.string.str_not_equal_format), getString(R.string.str_password_login)));
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing both popups here keeps neither window open after the activity is destroyed,
        // and the null checks cover popups never created.
        if (null != tipView){
            tipView.dismiss();
            tipView = null;
        }
        if (null != pushView){
            pushView.dismiss();
            pushView = null;
        }
    }
}
