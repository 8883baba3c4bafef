/*
 * Lets a user set the fund password: it shows the logged-in user's stored mobile number, requests
 * an SMS verification code for that number, and submits the code and new password to the server.
 * Both requests go through NetRequestUtil with OkHttp callbacks, which arrive off the main thread.
 * For that reason, button re-enabling is posted with runOnUiThread, and toasts and the progress
 * dialog use the Sync helpers. On a response code of 1 the fund-password status is saved as 1 in
 * preferences and the screen closes.
 */
package com.cyrivia.otc;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cyrivia.otc.util.JsonUtils;
import com.cyrivia.otc.util.KeyUtil;
import com.cyrivia.otc.util.LogUtil;
import com.cyrivia.otc.util.NetRequestUtil;
import com.cyrivia.otc.util.PreferenceUtil;
import com.cyrivia.otc.util.UrlUtil;
import com.cyrivia.otc.util.Utils;
import com.cyrivia.otc.view.NormalTitleBar;
import com.ok.coin.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class PasswordMoneyActivity extends BaseActivity implements  View.OnClickListener{

    NormalTitleBar titleBar;

    private TextView tvOk;
    private TextView vvCode;

    private TextView tvPhone;
    private EditText edtCode;
    private EditText edtPwdMoney;


    @Override
    public void initViews() {
        titleBar= findViewById(R.id.titleBar);
        tvOk= getViewById(R.id.tvOk);
        vvCode= getViewById(R.id.vvCode);
        tvPhone=getViewById(R.id.tvPhone);
        edtCode=getViewById(R.id.edtCode);
        edtPwdMoney=getViewById(R.id.edtPwdMoney);
    }

    @Override
    public void initListeners() {
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        vvCode.setOnClickListener(this);
        tvOk.setOnClickListener(this);
    }

    @Override
    public void initData() {
        titleBar.setTitle(getString(R.string.str_password_money));
        // Puts the confirm button in its selected visual state from the start; whether it can be
        // tapped is managed separately through setClickable.
        tvOk.setSelected(true);
        // The phone text is filled only for a logged-in user; otherwise tvPhone is left unchanged,
        // and both requests below read their mobile number from this view.
        if (PreferenceUtil.get().getIsLogin()) {
           tvPhone.setText(PreferenceUtil.get().getString(KeyUtil.get().getMobile()));
        }
    }

    @Override
    public void getIntentOnCreate(Bundle savedInstanceState) {

    }

    @Override
    public int initLayoutID() {
        return R.layout.activity_password_money;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvOk:{
                // Validation shows its own toast, so a failed check just returns with the button
                // still clickable.
                if(!checkInput(true)){

                    return;
                }
                // Disabling the button before the request stops repeated taps from sending
                // duplicate submissions; both callbacks turn it back on.
                tvOk.setClickable(false);
                showProgress();
                // Request body fields are the displayed mobile, the stored openId and token, the
                // new password and the SMS pin, all keyed by names from KeyUtil and sent as JSON.
                Map<String,String> param=new HashMap<>();
                param.put(KeyUtil.get().getMobile(), tvPhone.getText().toString());
                param.put(KeyUtil.get().getOpenId(),PreferenceUtil.get().getString(KeyUtil.get().getOpenId()));
                param.put(KeyUtil.get().getPassword(),edtPwdMoney.getText().toString());
                param.put(KeyUtil.get().getPinCode(),edtCode.getText().toString());
                param.put(KeyUtil.get().getToken(),PreferenceUtil.get().getString(KeyUtil.get().getToken()));
                NetRequestUtil.getInstance().post(UrlUtil.get().getPasswordMoney(), JsonUtils.toJsonStr(param), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // OkHttp runs this callback on a background thread, so view changes must
                        // be posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvOk.setClickable(true);

                            }
                        });
                        dismissProgressSync();

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvOk.setClickable(true);

                            }
                        });
                        dismissProgressSync();
                        String result=response.body().string();
                        // An empty body ends the handling silently; the button has already been
                        // re-enabled above.
                        if(TextUtils.isEmpty(result))
                            return;
                        LogUtil.i(result);
                        JSONObject jsonObject=JSONObject.parseObject(result);
                        // fastjson's getIntValue yields 0 when the code key is missing, so such a
                        // reply is never treated as success.
                        int code=jsonObject.getIntValue(KeyUtil.get().getCode());
                        String msg=jsonObject.getString(KeyUtil.get().getMsg());
                        // The server message is shown whatever the code, so a failure shows its
                        // reason and a success its confirmation.
                        if(!TextUtils.isEmpty(msg)){
                            showToastShortSync(msg);
                        }
                        // Only code 1 counts as success: the stored status becomes 1 and the
                        // activity finishes, while any other code leaves the user on the form to
                        // retry.
                        if(code==1){
                            PreferenceUtil.get().putInt(KeyUtil.get().getMoneyPasswordStatus(),1);
                            PasswordMoneyActivity.this.finish();
                        }
                    }
                });


                break;
            }
            case R.id.vvCode:{
                // The code button stays disabled until the SMS request answers or fails,
                // preventing repeated sends.
                vvCode.setClickable(false);
                String mobile = tvPhone.getText().toString();
                // The displayed number is substituted into the format specifier of the URL
                // template from UrlUtil.
                String url = String.format(UrlUtil.get().getSmsCodeNormal(),mobile);
                NetRequestUtil.getInstance().get(url, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                vvCode.setClickable(true);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                vvCode.setClickable(true);
                            }
                        });
                        String results = response.body().string();
                        if (TextUtils.isEmpty(results)){
                            return;
                        }
                        JSONObject responseJson = JSONObject.parseObject(results);
                        int code = responseJson.getIntValue(KeyUtil.get().getCode());
                        // Any message key in the reply is toasted; the parsed code is not used to
                        // branch here.
                        if(responseJson.containsKey(KeyUtil.get().getMsg())){
                            showToastShortSync(responseJson.getString(KeyUtil.get().getMsg()));
                        }
                    }


                });
            }
        }
    }


    /**
     * Checks, in order, that the SMS code and fund password are non-empty and then that each has
     * at least 6 characters, stopping at the first failure; needToast controls whether that
     * failure is toasted. For example, a 5-digit code such as 12345 passes the empty check but
     * fails the length check with the verify-code message.
     */
    private boolean checkInput(boolean needToast){
        if (Utils.isNull(edtCode)){
            if (needToast)showToastShort(String.format(getString(R.string.str_hint_input_right_format),getString(R.string.str_verify_code)));
            return false;
        }
        if (Utils.isNull(edtPwdMoney)){
            if (needToast)showToastShort(String.format(getString(R.string.str_hint_input_right_format),getString(R.string.str_password_money)));
            return false;
        }
        if (edtCode.getText().toString().length()<6){
            if (needToast)showToastShort(String.format(getString(R.string.str_hint_input_right_format),getString(R.string.str_verify_code)));
            return false;
        }
        if (edtPwdMoney.getText().toString().length()<6){
            if (needToast)showToastShort(String.format(getString(R.string.str_hint_input_right_format),getString(R.string.str_password_money)));
            return false;
        }
        return true;
    }
}
