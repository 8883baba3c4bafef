/*
 * Shows a bottom-anchored wheel for picking one item from a list of any type, keeping the pick in
 * result and resultIndex. onCreate inflates the layout, binds the views and attaches the current
 * adapter to the wheel. setList shows the dialog first so those views exist, then copies the
 * items, builds a new adapter and defaults the pick to the first item. Moving the wheel updates
 * the pick; OK dismisses and keeps it, while cancel clears it and dismisses. The overridden show
 * stretches the window across the bottom of the screen.
 */
package com.cyrivia.otc.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cyrivia.otc.bean.CoinKind;
import com.cyrivia.otc.bean.CountryServer;
import com.cyrivia.otc.bean.CurrencyServer;
import com.cyrivia.otc.bean.Payment;
import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;
import com.ok.coin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述: 选项列表选择框
 */
public class DialogItemChoose<T> extends Dialog implements View.OnClickListener {

    private Context context;
    private TextView tvTitle;
    private TextView tvCancel;
    private TextView tvOk;
    private WheelView wheelView;

    private ArrayWheelAdapter adapter;
    /**
     * Private copy of the items, which the wheel listener indexes to produce result.
     */
    private List<T> list = new ArrayList<T>();
    private T result;
    private int resultIndex;

    public DialogItemChoose(@NonNull Context context) {
        super(context, R.style.transparent_dialog_borderless);
        this.context = context;
    }

    public DialogItemChoose(@NonNull Context context, @StyleRes int themeResId) {
        super(context, R.style.transparent_dialog_borderless);
        this.context = context;
    }

    public DialogItemChoose(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, R.style.transparent_dialog_borderless);
        this.context = context;
        this.setCancelable(cancelable);
        this.setOnCancelListener(cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_item_choose, null);
        this.setContentView(view);
        // A tap outside closes the dialog without going through onClick, so result keeps its last
        // value.
        setCanceledOnTouchOutside(true);

        initViews(view);
    }

    private void initViews(View view) {
        tvTitle = view.findViewById(R.id.tvTitle);
        tvCancel = view.findViewById(R.id.tvCancel);
        tvOk = view.findViewById(R.id.tvOk);
        wheelView = view.findViewById(R.id.wheelView);

        initData();
        initListener();
    }

    private void initData() {
        // On the first show the adapter may still be null; setList calls this again once it has
        // built one.
        wheelView.setAdapter(adapter);
        wheelView.setCyclic(false);
        wheelView.setCurrentItem(0);
        wheelView.setDividerColor(context.getResources().getColor(R.color.white));
        wheelView.setTextColorCenter(context.getResources().getColor(R.color.bg_btn_login_sel));
    }

    private void initListener() {
        tvCancel.setOnClickListener(this);
        tvOk.setOnClickListener(this);
        wheelView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int i) {
                if (null == list || list.size() <= 0) {
                    return;
                }

                // The wheel position indexes the copy in list, so position 2 gives the third item
                // passed to setList.
                resultIndex = i;
                result = list.get(i);
            }
        });
    }

    public void setTitle(String title) {
        // Does nothing until tvTitle exists, which needs a first show. After that it shows the
        // dialog again and sets the text.
        if (TextUtils.isEmpty(title) || null == tvTitle) {
            return;
        }

        this.show();
        tvTitle.setText(title);
    }

    public void setList(List<T> list) {
        if (null == list || list.size() <= 0) {
            return;
        }

        // show comes first because Dialog.show runs onCreate on first use, and that creates the
        // wheelView that initData needs.
        this.show();
        this.list.clear();
        this.list.addAll(list);
        // The adapter wraps the caller's list, while result is read from the copy in this.list.
        adapter = new ArrayWheelAdapter(list);
        initData();

        // Defaults the pick to the first item, so pressing OK without moving the wheel returns it.
        result = list.get(0);
        resultIndex = 0;
    }

    public T getResult() {
        return result;
    }

    public int getResultIndex() {
        return resultIndex;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCancel:
                result = null;
                // A cancel gives a null result with index 0, so callers must check result, not the
                // index, to detect it.
                resultIndex = 0;
                dismiss();
                break;
            case R.id.tvOk:
                dismiss();
                break;
        }
    }

    @Override
    public void show() {
        super.show();
        // These window changes come after super.show, which creates the window content on first
        // use. They pin the dialog to the bottom, set it to the full display width with the height
        // wrapping the content, and remove the decor padding so it reaches the screen edges.
        Window dialogWindow = this.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);

        WindowManager manager = dialogWindow.getWindowManager();
        Display display = manager.getDefaultDisplay(); // 获取屏幕宽、高
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes(); // 获取对话框布局参数
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = display.getWidth(); // 设置宽度

        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        View decorView = dialogWindow.getDecorView();
        decorView.setPadding(0, 0, 0, 0);
        dialogWindow.setAttributes(layoutParams);
    }

    private class ArrayWheelAdapter<T> implements WheelAdapter {
        private List<T> list;

        public void setList(List<T> list) {
            this.list.clear();
            this.list.addAll(list);
        }

        public ArrayWheelAdapter(List<T> list) {
            this.list = list;
        }

        @Override
        public int getItemsCount() {
            return list.size();
        }

        /**
         * Picks a label by runtime type. Payment and CoinKind give one field each, CountryServer
         * and CurrencyServer join two fields with a space, and any other item uses toString.
         */
        @Override
        public String getItem(int index) {
            T item = list.get(index);
            if (item instanceof Payment) {
                return ((Payment) item).getLang();
            }
            if (item instanceof CoinKind) {
                return ((CoinKind) item).getName();
            }
            if (item instanceof CountryServer) {
                CountryServer countryServer = (CountryServer) item;
                return countryServer.getISO2() + " " + countryServer.getLang();
            }
            if (item instanceof CurrencyServer) {
                CurrencyServer currencyServer = (CurrencyServer) item;
                return currencyServer.getCurrency() + " " + currencyServer.getLang();
            }
            return list.get(index).toString();
        }

        @Override
        public int indexOf(Object o) {
            // Always -1; nothing in this class looks items up by value.
            return -1;
        }
    }
}
