/*
 * Runs two requests. Tapping vvCode checks the address, starts the countdown and sends a GET with
 * the trimmed address filled into the URL template, then shows the server's msg. Tapping OK checks
 * the address and the code field, disables itself, shows progress and posts JSON that holds the
 * address, the code, the openid and the token. The callback, which runs off the UI thread,
 * restores the button and the dialog, shows msg and, on code 1, stores the verified flag and the
 * address before it closes the screen. onDestroy stops the countdown that vvCode.start began.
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
import com.cyrivia.otc.view.VerifyView;
import com.ok.coin.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Binds an e-mail address with a code mailed to it. On success it stores is_mail_verified = 1,
 * which SettingActivity shows on resume, and closes.
 */
public class EmailBindActivity extends BaseActivity implements View.OnClickListener {
    private NormalTitleBar titleBar;
    private EditText edtEmail;
    private EditText edtCode;
    /**
     * Countdown button that asks for the code. It is started on each valid tap and stopped in
     * onDestroy.
     */
    private VerifyView vvCode;
    private TextView tvOk;

    @Override
    public int initLayoutID() {
        return R.layout.activity_email_bind;
    }

    @Override
    public void getIntentOnCreate(Bundle savedInstanceState) {

    }

    @Override
    public void initViews() {
        titleBar = getViewById(R.id.titleBar);
        edtEmail = getViewById(R.id.edtEmail);
        edtCode = getViewById(R.id.edtCode);
        vvCode = getViewById(R.id.vvCode);
        tvOk = getViewById(R.id.tvOk);
    }

    @Override
    public void initData() {
        titleBar.setTitle(getString(R.string.screen_email_bind));
        tvOk.setSelected(true);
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vvCode: {
                // An address that is empty or badly formed starts no countdown and sends no
                // request.
                if (!checkEmail()) {
                    return;
                }
                // The countdown keeps the button unclickable until it ends.
                vvCode.start();
                NetRequestUtil.getInstance().get(String.format(UrlUtil.get().getEmailCode(), edtEmail.getText().toString().trim()), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();
                        if (TextUtils.isEmpty(result)) {
                            return;
                        }
                        JSONObject jsonObject = JSONObject.parseObject(result);
                        // Shows the server's msg whatever the result is. An empty msg shows
                        // nothing.
                        showToastShortSync(jsonObject.getString(KeyUtil.get().getMsg()));
                    }
                });
                break;
            }
            case R.id.tvOk: {
                if (!checkEmail()) {
                    return;
                }
                // An empty code field stops here with a prompt that names the verify code, before
                // the button is disabled.
                if (Utils.isNull(edtCode)) {
                    showToastShort(String.format(getString(R.string.str_hint_input_format), getString(R.string.str_verify_code)));
                    return;
                }
                tvOk.setClickable(false);
                showProgress();
                // Captured as final so the success callback stores the address that was actually
                // sent, even if the field is edited while the request runs.
                final String email = edtEmail.getText().toString().trim();
                Map<String, String> param = new HashMap<>();
                param.put(KeyUtil.get().getEmail(), email);
                // The code is sent as typed, without the trim that the address gets.
                param.put(KeyUtil.get().getPinCode(), edtCode.getText().toString());
                param.put(KeyUtil.get().getOpenId(), PreferenceUtil.get().getString(KeyUtil.get().getOpenId()));
                param.put(KeyUtil.get().getToken(), PreferenceUtil.get().getString(KeyUtil.get().getToken()));
                // The map is sent as a JSON string, while the real-name screen sends its map
                // through postCardVerify.
                NetRequestUtil.getInstance().post(UrlUtil.get().getEmailBind(), JsonUtils.toJsonStr(param), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        enableOk();
                        dismissProgressSync();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        enableOk();
                        dismissProgressSync();
                        String result = response.body().string();
                        if (TextUtils.isEmpty(result)) {
                            return;
                        }
                        LogUtil.i(result);
                        JSONObject jsonObject = JSONObject.parseObject(result);
                        showToastShortSync(jsonObject.getString(KeyUtil.get().getMsg()));
                        // On code 1 both the flag and the address are stored, so other screens can
                        // read the bound address. Any other code leaves the screen open.
                        if (jsonObject.getIntValue(KeyUtil.get().getCode()) == 1) {
                            PreferenceUtil.get().putInt(KeyUtil.get().getEmailVerified(), 1);
                            PreferenceUtil.get().putString(KeyUtil.get().getEmail(), email);
                            EmailBindActivity.this.finish();
                        }
                    }
                });
                break;
            }
        }
    }

    /**
     * Called from the network callbacks, so the change is posted to the UI thread.
     */
    private void enableOk() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvOk.setClickable(true);
            }
        });
    }

    /**
     * An empty address is refused first, then one that is not an e-mail address.
     */
    private boolean checkEmail() {
        String email = edtEmail.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            showToastShort(String.format(getString(R.string.str_hint_input_format), getString(R.string.screen_email)));
            return false;
        }
        // The format check comes from Utils.isEmail and runs only after the empty check has
        // passed.
        if (!Utils.isEmail(email)) {
            showToastShort(String.format(getString(R.string.str_hint_input_right_format), getString(R.string.screen_email)));
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown before the activity is torn down.
        vvCode.stop();
        super.onDestroy();
    }
}
