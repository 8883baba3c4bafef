/*
 * Shows a bottom popup with a title, a wheel of items of any type, and Cancel/OK buttons, and
 * keeps the chosen item and its row for the caller to read after it closes. The superclass
 * constructor calls generateView, which binds the views and attaches the listeners. setList must
 * then be called to fill the wheel, and it resets the selection to the first entry. Scrolling
 * updates result and resultIndex as it goes; OK just closes, while Cancel clears the result to
 * null first.
 */
package com.cyrivia.otc.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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
 * 选择列表(自带确定和取消按钮 底部弹出控件)
 */
public class ItemChooseView<T> extends PushBottomWindow implements View.OnClickListener {

    /**
     * These are assigned in generateView, which runs inside the superclass constructor before this
     * class's field initializers. They must stay without initializers, or the bound views would be
     * reset to null afterwards.
     */
    private TextView tvTitle;
    private TextView tvCancel;
    private TextView tvOk;
    private WheelView wheelView;

    /**
     * Its initializer runs only after generateView has returned, which works because nothing
     * during construction reads it. It holds a copy of the last list given to setList, and
     * selection indexes into it.
     */
    private List<T> list = new ArrayList<>();
    private ArrayWheelAdapter adapter;

    /**
     * Both stay unset until setList runs, so until then getResult returns null and getResultIndex
     * returns 0.
     */
    private int resultIndex;
    private T result;

    public ItemChooseView(Context context) {
        super(context);
    }

    public ItemChooseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemChooseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 生成自定义View
     *
     * @return view
     */
    @Override
    protected View generateView() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_optin_push, null);
        tvTitle = view.findViewById(R.id.tvTitle);
        tvCancel = view.findViewById(R.id.tvCancel);
        tvOk = view.findViewById(R.id.tvOk);
        wheelView = view.findViewById(R.id.wheelView);
        // Set before returning because the superclass reads this flag right after generateView to
        // pick a wrap-content height instead of full height.
        isMatchHeight = false;

        initListener();
        return view;
    }

    /**
     * 设置滚动列表
     *
     * @param list list
     */
    public void setList(List<T> list) {
        // A null or empty list is ignored, and the previous items and selection stay in place.
        if (list == null || list.size() <= 0) {
            return;
        }

        this.list.clear();
        this.list.addAll(list);
        // A new adapter is built on every call. initData then installs it and moves the wheel back
        // to row 0, so result and resultIndex are reset to match.
        this.adapter = new ArrayWheelAdapter<>(list);
        initData();
        result = list.get(0);
        resultIndex = 0;
        // PopupWindow.update() re-applies the popup's state, so a window that is already showing
        // picks up the new content.
        update();
    }

    /**
     * 设置标题
     *
     * @param title 标题
     */
    public void setTitle(String title) {
        if (TextUtils.isEmpty(title) || tvTitle == null) {
            return;
        }

        tvTitle.setText(title);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Needs adapter to be set first, which setList does. The wheel is non-cyclic, so it stops
        // at the first and last rows.
        wheelView.setAdapter(adapter);
        wheelView.setCyclic(false);
        wheelView.setCurrentItem(0);
        wheelView.setDividerColor(context.getResources().getColor(R.color.white));
        wheelView.setTextColorCenter(context.getResources().getColor(R.color.bg_btn_login_sel));
    }

    /**
     * 初始化点击事件
     */
    private void initListener() {
        tvCancel.setOnClickListener(this);
        tvOk.setOnClickListener(this);

        // 滑动选择监听
        wheelView.setOnItemSelectedListener(new OnItemSelectedListener() {
            // index is the row now centered on the wheel. The guard keeps list.get from failing
            // before any items are set.
            @Override
            public void onItemSelected(int index) {
                if (list == null || list.size() <= 0) {
                    return;
                }
                resultIndex = index;
                result = list.get(index);
            }
        });

        // 点击空闲区域消失
        setTouchInterceptor(new View.OnTouchListener() {
            // Touches at or above the popup's top edge (y <= 0 in its coordinates) are consumed
            // here and never reach the content. All other touches go on as usual.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return event.getY() <= 0;
            }
        });
    }

    /**
     * 获得选项
     *
     * @return result
     */
    public T getResult() {
        // Returns the item last scrolled to, the first item right after setList, or null after
        // Cancel.
        return result;
    }

    /**
     * 获得索引
     *
     * @return resultIndex
     */
    public int getResultIndex() {
        return resultIndex;
    }

    @Override
    public void onClick(View v) {
        // Cancel resets both values, so a caller reading them after dismissal sees null and 0. OK
        // leaves the last selection intact.
        switch (v.getId()) {
            case R.id.tvCancel: {
                result = null;
                resultIndex = 0;
                dismiss();
                break;
            }

            case R.id.tvOk: {
                dismiss();
                break;
            }

            default: {
                break;
            }
        }
    }

    /**
     * 滚动适配器
     */
    private class ArrayWheelAdapter<T> implements WheelAdapter {
        /**
         * This class's own T shadows the outer one. The list is the object handed to the
         * constructor, not a copy.
         */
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

        @Override
        public String getItem(int index) {
            // Rows are labelled by item type: Payment and CoinKind each use one field, while
            // CountryServer and CurrencyServer join two. For example, ISO2 "CN" and lang "China"
            // give "CN China". Any other type falls back to toString().
            T item = list.get(index);
            if (item instanceof Payment) {
                return ((Payment) item).getLang();
            } else if (item instanceof CoinKind) {
                return ((CoinKind) item).getName();
            } else if (item instanceof CountryServer) {
                CountryServer country = (CountryServer) item;
                return country.getISO2() + " " + country.getLang();
            } else if (item instanceof CurrencyServer) {
                CurrencyServer server = (CurrencyServer) item;
                return server.getCurrency() + " " + server.getLang();
            }
            return list.get(index).toString();
        }

        @Override
        public int indexOf(Object o) {
            // Always returns -1, so the wheel cannot look up a row from an item.
            return -1;
        }
    }
}
