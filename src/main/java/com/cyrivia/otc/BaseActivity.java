/*
 * Gives every screen the same startup order, a progress dialog built on first use, toast and
 * clipboard helpers, and a way to switch threads for network callbacks. showProgress reposts
 * itself to the main thread when called from another thread. dismissProgressSync and
 * showToastShortSync always go through runOnUiThread, so callbacks can call them directly.
 * onDestroy dismisses and drops the dialog before it clears mBaseActivity.
 */
package com.cyrivia.otc;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.ok.coin.R;

/**
 * Activity base: layout and the five hooks run in onCreate in the order
 * initLayoutID, getIntentOnCreate, initViews, initData, initListeners.
 * mBaseActivity is null once destroyed, which callbacks test.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Context mBaseContext;
    protected BaseActivity mBaseActivity;
    protected Dialog progressDialog;

    public abstract int initLayoutID();

    public abstract void getIntentOnCreate(Bundle savedInstanceState);

    public abstract void initViews();

    public abstract void initListeners();

    public abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBaseContext = this;
        mBaseActivity = this;
        // The layout is set before initViews so that findViewById can find the views. initData
        // runs before initListeners, so the screen shows its data before any handler is attached.
        setContentView(initLayoutID());
        getIntentOnCreate(savedInstanceState);
        initViews();
        initData();
        initListeners();
    }

    /**
     * The generic return type saves a cast at each call. A wrong type fails with a
     * ClassCastException at the caller's assignment.
     */
    public <T extends View> T getViewById(int id) {
        return findViewById(id);
    }

    public void showProgress() {
        // Off the main thread, the call reposts itself once and then continues on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgress();
                }
            });
            return;
        }
        // Built once for each activity and reused by later calls.
        if (progressDialog == null) {
            progressDialog = new Dialog(this, R.style.DialogMain);
            progressDialog.setContentView(LayoutInflater.from(this).inflate(R.layout.progress_dialog, null));
            progressDialog.setCanceledOnTouchOutside(true);
        }
        // Not shown again while it is already showing, and never shown on an activity that is
        // finishing.
        if (!progressDialog.isShowing() && !isFinishing()) {
            progressDialog.show();
        }
    }

    public void dismissProgressSync() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    public void showToastShort(String tip) {
        // Null or empty text shows nothing, so a server response without a msg produces no toast.
        if (TextUtils.isEmpty(tip)) return;
        Toast.makeText(App.getApp(), tip, Toast.LENGTH_SHORT).show();
    }

    public void showToastShortSync(final String tip) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToastShort(tip);
            }
        });
    }

    //将文本复制到剪切板
    public void copyStr(String txt) {
        // Copying an empty string does nothing and shows no success toast.
        if (TextUtils.isEmpty(txt)) return;
        ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setPrimaryClip(ClipData.newPlainText("copy", txt));
        showToastShort(getString(R.string.str_copy_success));
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy() so its window does not outlive the
        // activity.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        mBaseActivity = null;
        super.onDestroy();
    }
}
