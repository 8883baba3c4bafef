/*
 * Base class for popups that slide up from the bottom of an activity, dimming it and hiding the
 * soft keyboard while shown. Each constructor calls init, which stores the context, asks the
 * subclass for its content through generateView, then applies size, touch, focus, animation and
 * input settings. The show methods check that the activity is alive and has a window token before
 * showing. They also record the activity so dismiss can restore full opacity and clear the dim
 * flag afterwards.
 */
package com.cyrivia.otc.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import com.cyrivia.otc.BaseActivity;
import com.ok.coin.R;

/**
 * 底边弹出控件
 */
public abstract class PushBottomWindow extends PopupWindow {
    /**
     * Set in init before generateView runs, so subclasses can use it to inflate their layouts.
     */
    protected Context context;
    /**
     * Subclasses set this to false inside generateView to get a wrap-content height. It is read
     * right after generateView returns.
     */
    protected boolean isMatchHeight = true;
    /**
     * The activity passed to the last show call, kept so dismiss can undo the dimming on it. It is
     * stored even when null, which makes dismiss skip the restore.
     */
    protected Activity activity;

    /*
     * 抽象方法, 生成自定义View
     *
     * @return view
     */
    protected abstract View generateView();

    public PushBottomWindow(Context context) {
        super(context);
        init(context);
    }

    public PushBottomWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PushBottomWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 界面初始化
     *
     * @param context 上下文
     */
    private void init(Context context) {
        this.context = context;
        // generateView runs here, inside the constructor and before any subclass field
        // initializers. Subclasses must not rely on their own initialized fields inside it.
        setContentView(generateView());
        //宽度和高度
        if (isMatchHeight) {
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        setOutsideTouchable(true);
        setTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(context.getResources().getDrawable(R.color.transparent));
        setAnimationStyle(R.style.PushBottomStyle);
        // Adjust-resize lets the popup's window resize for the soft keyboard when one of its
        // fields has focus.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * 显示控件
     *
     * @param activity 页面
     * @param alpha    透明度
     */
    public void show(Activity activity, final float alpha) {
        // Stored before the checks below, so a null or finishing activity still replaces the
        // previous one.
        this.activity = activity;

        // Each check returns without showing. showAtLocation needs the decor view's window token,
        // which stays null until the activity's window is attached.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (activity.getWindow() == null) {
            return;
        }

        if (activity.getWindow().getDecorView() == null) {
            return;
        }

        if (activity.getWindow().getDecorView().getWindowToken() == null) {
            return;
        }
        // Only this overload takes a custom alpha, and it does not add FLAG_DIM_BEHIND. For
        // example, alpha 0.7f leaves the activity at 70% opacity until dismiss sets it back to 1.
        activity.getWindow().getDecorView().setAlpha(alpha);

        //隐藏软键盘
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //判断软键盘是否激活, 如果激活则隐藏
        if (inputMethodManager.isActive()) {
            // isActive() with no argument reports whether any view in this window is using the
            // input method. The keyboard is then hidden with flags 0.
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getWindow().getDecorView().getWindowToken(),
                    0);
        }

        // Anchored to the decor view at the bottom, centered horizontally, with no offset.
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 显示控件
     *
     * @param activity 页面
     */
    public void show(Activity activity) {
        this.activity = activity;

        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (activity.getWindow() == null) {
            return;
        }

        if (activity.getWindow().getDecorView() == null) {
            return;
        }

        if (activity.getWindow().getDecorView().getWindowToken() == null) {
            return;
        }

        // Adds dimming behind the popup and halves the activity's opacity; dismiss undoes both.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().getDecorView().setAlpha(0.5f);

        //隐藏软键盘
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //判断软键盘是否激活, 如果激活则隐藏
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getWindow().getDecorView().getWindowToken(),
                    0);
        }

        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 显示控件
     *
     * @param activity 页面
     */
    public void show(BaseActivity activity) {
        // Same steps as show(Activity). Java picks this overload when the argument's static type
        // is BaseActivity.
        this.activity = activity;

        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (activity.getWindow() == null) {
            return;
        }

        if (activity.getWindow().getDecorView() == null) {
            return;
        }

        if (activity.getWindow().getDecorView().getWindowToken() == null) {
            return;
        }

        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().getDecorView().setAlpha(0.5f);

        //隐藏软键盘
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //判断软键盘是否激活, 如果激活则隐藏
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getWindow().getDecorView().getWindowToken(),
                    0);
        }

        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 显示控件
     *
     * @param activity 页面
     */
    public void showCenter(Activity activity) {
        // Same checks and dimming as show(Activity), but the popup is centered on screen instead
        // of at the bottom.
        this.activity = activity;

        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (activity.getWindow() == null) {
            return;
        }

        if (activity.getWindow().getDecorView() == null) {
            return;
        }

        if (activity.getWindow().getDecorView().getWindowToken() == null) {
            return;
        }

        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().getDecorView().setAlpha(0.5f);

        //隐藏软键盘
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //判断软键盘是否激活, 如果激活则隐藏
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getWindow().getDecorView().getWindowToken(),
                    0);
        }

        showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    @Override
    public void dismiss() {
        // The popup closes first. The restore below is skipped if the recorded activity is null,
        // finishing, or detached from its window.
        super.dismiss();

        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (activity.getWindow() == null) {
            return;
        }

        if (activity.getWindow().getDecorView() == null) {
            return;
        }

        if (activity.getWindow().getDecorView().getWindowToken() == null) {
            return;
        }

        // Sets the window's alpha attribute and the decor view's alpha back to fully opaque and
        // clears the dim flag, which undoes whichever show variant ran.
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        layoutParams.alpha = 1.0f;
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().getDecorView().setAlpha(1f);
    }
}
