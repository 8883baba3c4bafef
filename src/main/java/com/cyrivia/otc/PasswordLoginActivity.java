/*
 * Lets a logged-in user change the login password, then ends the session when the server accepts
 * it. onClick runs checkInput and, when it passes, posts the current, new and repeated passwords
 * with the stored openId and token. A response code of 1 clears the stored login state and starts
 * requestLoginOut, which opens LoginActivity whether or not that request succeeds, or just
 * finishes if it fails. Both network callbacks run off the UI thread, so view changes go through
 * runOnUiThread or the Sync helpers.
 */
package com.cyrivia.otc;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cyrivia.otc.util.JsonUtils;
import com.cyrivia.otc.util.KeyUtil;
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
import okhttp3.Response;

public class PasswordLoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Its left button finishes this activity; the title is set in initData.
     */
    NormalTitleBar titleBar;
    private TextView tvOk;
    /**
     * Holds the current password; edtNewPwd and edtRepeatPwd hold the new one and its
     * confirmation.
     */
    private EditText edtPwd;
    private EditText edtNewPwd;
    private EditText edtRepeatPwd;

    @Override
    public void initViews() {
        titleBar = findViewById(R.id.titleBar);
        tvOk = getViewById(R.id.tvOk);
        edtPwd = getViewById(R.id.edtPwd);
        edtNewPwd = getViewById(R.id.edtNewPwd);
        edtRepeatPwd = getViewById(R.id.edtRepeatPwd);
    }

    @Override
    public void initListeners() {
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvOk.setOnClickListener(this);
    }

    @Override
    public void getIntentOnCreate(Bundle extras) {

    }

    @Override
    public void initData() {
        titleBar.setTitle(getString(R.string.str_password_login));
        // The OK button is shown selected from the start, not only after input becomes valid.
        tvOk.setSelected(true);
    }

    @Override
    public int initLayoutID() {
        return R.layout.activity_password_login;
    }

    /**
     * Checks fields in a fixed order and stops at the first failure, so at most one toast appears:
     * all three non-empty, each at least 6 characters, then new equals repeat. With showTip false
     * it only reports the result.
     */
    private boolean checkInput(boolean showTip) {
        if (Utils.isNull(edtPwd)) {
            if (showTip)
                showToastShort(String.format(getString(R.string.str_hint_input_right_format), getString(R.string.str_password_now)));
            return false;
        }
        if (Utils.isNull(edtNewPwd)) {
            if (showTip)
                showToastShort(String.format(getString(R.string.str_hint_input_right_format), getString(R.string.str_password_new)));
            return false;
        }
        if (Utils.isNull(edtRepeatPwd)) {
            if (showTip)
                showToastShort(String.format(getString(R.string.str_hint_input_right_format), getString(R.string.str_password_new_confirm)));
            return false;
        }

        // Example: a 5-character current password fails here even when both new fields are valid.
        if (edtPwd.getText().toString().length() < 6) {
            if (showTip)
                showToastShort(String.format(getString(R.string.str_hint_input_right_format), getString(R.string.str_password_now)));
            return false;
        }

        String newpwd = edtNewPwd.getText().toString();
        if (newpwd.length() < 6) {
            if (showTip)
                showToastShort(String.format(getString(R.string.str_hint_input_right_format), getString(R.string.str_password_new)));
            return false;
        }
        String reppwd = edtRepeatPwd.getText().toString();
        if (reppwd.length() < 6) {
            if (showTip)
                showToastShort(String.format(getString(R.string.str_hint_input_right_format), getString(R.string.str_password_new_confirm)));
            return false;
        }

        // Example: new "abc123" and repeat "abc124" pass every length check and fail only here.
        if (!newpwd.equals(reppwd)) {
            if (showTip)
                showToastShort(String.format(getString(R.string.str_not_equal_format), getString(R.string.str_password_new)));
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvOk:
                if (!checkInput(true)) {
                    return;
                }
                // Blocks repeat taps while the request is in flight; both callbacks turn clicking
                // back on.
                tvOk.setClickable(false);
                showProgress();
                Map<String, String> map = new HashMap<>();
                map.put(KeyUtil.get().getNewPassword(), edtNewPwd.getText().toString());
                map.put(KeyUtil.get().getPassword(), edtPwd.getText().toString());
                map.put(KeyUtil.get().getRePassword(), edtRepeatPwd.getText().toString());
                // openId and token come from preferences as saved at login and identify the
                // session to the server.
                map.put(KeyUtil.get().getOpenId(), PreferenceUtil.get().getString(KeyUtil.get().getOpenId()));
                map.put(KeyUtil.get().getToken(), PreferenceUtil.get().getString(KeyUtil.get().getToken()));

                NetRequestUtil.getInstance().post(UrlUtil.get().getPasswordLogin(), JsonUtils.toJsonStr(map), new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // onFailure runs on an OkHttp thread, so the button change must be posted
                        // to the UI thread.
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
                        // Progress and the button are restored before the body is parsed, so an
                        // empty or non-success reply still leaves the screen usable.
                        dismissProgressSync();

                        String json = response.body().string();
                        if ("".equals(json)) {
                            return;
                        }
                        JSONObject obj = JSONObject.parseObject(json);
                        int code = obj.getIntValue(KeyUtil.get().getCode());
                        String msg = obj.getString(KeyUtil.get().getMsg());
                        if (!TextUtils.isEmpty(msg)) {
                            // Any server message is shown whatever the code, so failures are
                            // explained by the server's own text.
                            showToastShortSync(msg);
                        }
                        // Code 1 means the change was accepted; the password is treated as
                        // invalidating the session, so local login state goes first and then the
                        // server logout follows.
                        if (code == 1) {//退出登录
                            PreferenceUtil.get().setIsLogin(false);
                            PreferenceUtil.get().remove(KeyUtil.get().getToken());
                            PreferenceUtil.get().remove(KeyUtil.get().getOpenId());
                            // Stops the App from loading user details for a session that is
                            // ending.
                            App.getApp().setNeedLoadUserDetail(false);
                            requestLoginOut();
                        }
                    }
                });
                break;
        }
    }

    /**
     * Posts the token and openId read from preferences now, after the onClick branch has already
     * removed both keys.
     */
    private void requestLoginOut() {
        Map<String, String> map = new HashMap<>();
        map.put(KeyUtil.get().getToken(), PreferenceUtil.get().getString(KeyUtil.get().getToken()));
        map.put(KeyUtil.get().getOpenId(), PreferenceUtil.get().getString(KeyUtil.get().getOpenId()));
        NetRequestUtil.getInstance().post(UrlUtil.get().getLoginOut(), JsonUtils.toJsonStr(map), new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissProgressSync();
                // On failure the activity just closes without opening the login screen.
                finish();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                dismissProgressSync();

                // On any response, whatever its content, the login screen is opened and this
                // activity closed.
                Intent intent = new Intent();
                intent.setClass(mBaseContext, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

}
