/*
 * Collects a real-name form and sends it in one request. Tapping either ID image opens a picker
 * whose request code records which side was tapped. onActivityResult turns the returned Uri into a
 * file path, stores it in frontPath or backPath and shows a preview. Tapping OK runs checkInput,
 * disables the button, shows progress and posts the trimmed fields, both paths and the stored
 * openid and token. The network callback runs off the UI thread, so it restores the button and the
 * dialog through helpers that post to the UI thread, shows the server's msg and closes the screen
 * only when code is 1.
 */
package com.cyrivia.otc;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.cyrivia.otc.util.GalleryUtil;
import com.cyrivia.otc.util.KeyUtil;
import com.cyrivia.otc.util.LogUtil;
import com.cyrivia.otc.util.NetRequestUtil;
import com.cyrivia.otc.util.PreferenceUtil;
import com.cyrivia.otc.util.UrlUtil;
import com.cyrivia.otc.view.NormalTitleBar;
import com.ok.coin.R;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Real-name verification: name, ID number, nationality and the two sides of the ID picked from the
 * album, posted with NetRequestUtil.postCardVerify. On success is_certficated = 1, which
 * SettingActivity shows on resume.
 */
public class AuthRealNameActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes for the two pickers. onActivityResult maps them back to the front or back
     * slot, so the two values only need to differ.
     */
    private static final int CODE_FRONT = 1;
    private static final int CODE_BACK = 2;
    private NormalTitleBar titleBar;
    private EditText edtName, edtIdCard, edtNationality;
    private ImageView ivFront, ivBack;
    private TextView tvOk;
    /**
     * Local file paths returned by GalleryUtil. Each is null until its side has been picked, and
     * checkInput refuses to submit while either is empty.
     */
    private String frontPath, backPath;

    @Override
    public int initLayoutID() {
        return R.layout.activity_auth_real_name;
    }

    @Override
    public void getIntentOnCreate(Bundle savedInstanceState) {

    }

    @Override
    public void initViews() {
        titleBar = getViewById(R.id.titleBar);
        edtName = getViewById(R.id.edtName);
        edtIdCard = getViewById(R.id.edtIdCard);
        edtNationality = getViewById(R.id.edtNationality);
        ivFront = getViewById(R.id.ivFront);
        ivBack = getViewById(R.id.ivBack);
        tvOk = getViewById(R.id.tvOk);
    }

    @Override
    public void initData() {
        titleBar.setTitle(getString(R.string.screen_real_name));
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
        ivFront.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivFront:
            case R.id.ivBack: {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // Both image views share this block, so the id chooses the code: ivFront gives
                // CODE_FRONT and any other id gives CODE_BACK.
                startActivityForResult(intent, v.getId() == R.id.ivFront ? CODE_FRONT : CODE_BACK);
                break;
            }
            case R.id.tvOk: {
                if (!checkInput()) {
                    return;
                }
                // Disabled before the request goes out so a second tap cannot send the same form
                // twice. enableOk turns it back on in both callbacks.
                tvOk.setClickable(false);
                showProgress();
                Map<String, String> param = new HashMap<>();
                param.put(KeyUtil.get().getName(), edtName.getText().toString().trim());
                param.put(KeyUtil.get().getIdCard(), edtIdCard.getText().toString().trim());
                param.put(KeyUtil.get().getNationality(), edtNationality.getText().toString().trim());
                param.put(KeyUtil.get().getFrontPath(), frontPath);
                param.put(KeyUtil.get().getBackPath(), backPath);
                // Openid and token are read from preferences when OK is tapped, not when the
                // screen opens.
                param.put(KeyUtil.get().getOpenId(), PreferenceUtil.get().getString(KeyUtil.get().getOpenId()));
                param.put(KeyUtil.get().getToken(), PreferenceUtil.get().getString(KeyUtil.get().getToken()));
                // OkHttp runs this callback on a background thread, which is why every step that
                // touches the UI goes through runOnUiThread or a *Sync helper.
                NetRequestUtil.getInstance().postCardVerify(UrlUtil.get().getCardVerifyUrl(), param, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A network failure only restores the button and the dialog. No message is
                        // shown, and the form stays filled so the user can tap again.
                        enableOk();
                        dismissProgressSync();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The button and the dialog are restored before the body is read, so an
                        // empty body that returns early still leaves the screen usable.
                        enableOk();
                        dismissProgressSync();
                        // string() reads the whole body in one go, and an OkHttp body can be read
                        // only once.
                        String result = response.body().string();
                        if (TextUtils.isEmpty(result)) {
                            return;
                        }
                        LogUtil.i(result);
                        JSONObject jsonObject = JSONObject.parseObject(result);
                        // The server's msg is shown whatever the code is. An empty or missing msg
                        // shows nothing, because showToastShort skips empty text.
                        showToastShortSync(jsonObject.getString(KeyUtil.get().getMsg()));
                        // Only code 1 counts as success. It records 1 under the certification key
                        // and closes the screen. Any other code leaves the form open for another
                        // try.
                        if (jsonObject.getIntValue(KeyUtil.get().getCode()) == 1) {
                            PreferenceUtil.get().putInt(KeyUtil.get().getIsCertficated(), 1);
                            AuthRealNameActivity.this.finish();
                        }
                    }
                });
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a result with no Uri keeps whatever image was picked before.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // A Uri that does not map to a file leaves the side unpicked.
        String path = GalleryUtil.uriConvertPath(mBaseContext, data.getData());
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // A request code that is neither of the two is ignored.
        if (requestCode == CODE_FRONT) {
            frontPath = path;
            // Glide loads the picked file into the tapped image view as a preview of what will be
            // sent.
            Glide.with(mBaseActivity).load(new File(path)).into(ivFront);
        } else if (requestCode == CODE_BACK) {
            backPath = path;
            Glide.with(mBaseActivity).load(new File(path)).into(ivBack);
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
     * Checks in screen order and stops at the first empty field or missing image.
     */
    private boolean checkInput() {
        // Each text-field message fills this shared format with the name of the first field that
        // is empty.
        String format = getString(R.string.str_hint_input_format);
        if (TextUtils.isEmpty(edtName.getText().toString().trim())) {
            showToastShort(String.format(format, getString(R.string.screen_name)));
            return false;
        }
        if (TextUtils.isEmpty(edtIdCard.getText().toString().trim())) {
            showToastShort(String.format(format, getString(R.string.screen_id_card)));
            return false;
        }
        if (TextUtils.isEmpty(edtNationality.getText().toString().trim())) {
            showToastShort(String.format(format, getString(R.string.screen_nationality)));
            return false;
        }
        // The two image checks use a different format string, filled with the name of the ID side
        // that is missing.
        if (TextUtils.isEmpty(frontPath)) {
            showToastShort(String.format(getString(R.string.str_hint_choose_country_format), getString(R.string.screen_id_front)));
            return false;
        }
        if (TextUtils.isEmpty(backPath)) {
            showToastShort(String.format(getString(R.string.str_hint_choose_country_format), getString(R.string.screen_id_back)));
            return false;
        }
        return true;
    }
}
