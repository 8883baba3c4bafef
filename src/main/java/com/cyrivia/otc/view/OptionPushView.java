/*
 * Shows a bottom popup with a title, a wheel of coin names, and Cancel/OK buttons; the wheel
 * starts with five names from string resources. Construction runs generateView from the
 * superclass, which binds the views, fills the list, sets up the wheel through initData and
 * attaches the listeners. Scrolling updates result and resultIndex. setList can replace the names
 * later, and the result then follows the row the wheel shows. OK closes with the current choice;
 * Cancel closes with result set to null.
 */
package com.cyrivia.otc.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;
import com.ok.coin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 币种选择
 */
public class OptionPushView extends PushBottomWindow implements View.OnClickListener {

    /**
     * Bound in generateView during the superclass constructor, so these fields must stay without
     * initializers.
     */
    private TextView tvTitle;
    private TextView tvCancel;
    private TextView tvOk;
    private WheelView wheelView;

    /**
     * Created in generateView rather than at its declaration, for the same reason. The adapter
     * wraps this same list object, so clearing and refilling it changes what the wheel shows.
     */
    private List<String> list;
    private ArrayWheelAdapter adapter;

    private String result;
    /**
     * Set with result in initData, from the superclass constructor, so it has no initializer: both
     * start at the wheel's first entry, which OK without scrolling returns.
     */
    private int resultIndex;

    public OptionPushView(Context context) {
        super(context);
    }

    public OptionPushView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OptionPushView(Context context, AttributeSet attrs, int defStyleAttr) {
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
        isMatchHeight = false;

        // The list has to exist before initData adds the default names.
        list = new ArrayList<>();
        initData();
        initListener();
        return view;
    }

    private void initData() {
        Resources resources = context.getResources();
        list.add(resources.getString(R.string.str_coin_btc));
        list.add(resources.getString(R.string.str_coin_eth));
        list.add(resources.getString(R.string.str_coin_usdt));
        list.add(resources.getString(R.string.str_coin_bch));
        list.add(resources.getString(R.string.str_coin_ltc));

        // The adapter reads the list directly, so it is built after the names are added. The wheel
        // then starts at row 0, which matches result and resultIndex.
        adapter = new ArrayWheelAdapter(list);
        wheelView.setAdapter(adapter);
        wheelView.setCyclic(false);
        wheelView.setCurrentItem(0);
        result = list.get(0);
        resultIndex = 0;
        wheelView.setDividerColor(context.getResources().getColor(R.color.white));
        wheelView.setTextColorCenter(context.getResources().getColor(R.color.bg_btn_login_sel));
    }

    public void setList(List<String> list) {
        if (list == null || list.size() <= 0) {
            return;
        }
        this.list.clear();
        this.list.addAll(list);
        // wheelView is bound during construction, so this guard only skips the block if the layout
        // has no wheel. A new adapter is installed so the wheel redraws with the new rows.
        if (wheelView != null) {
            adapter = new ArrayWheelAdapter(this.list);
            wheelView.setAdapter(adapter);
            // The result follows the entry the wheel shows in the new list.
            resultIndex = wheelView.getCurrentItem();
            result = this.list.get(resultIndex);
        }
    }

    private void initListener() {
        tvCancel.setOnClickListener(this);
        tvOk.setOnClickListener(this);

        // 滑动选择监听
        wheelView.setOnItemSelectedListener(new OnItemSelectedListener() {
            // The guard keeps list.get from failing when the list is empty.
            @Override
            public void onItemSelected(int index) {
                if (list == null || list.size() <= 0) {
                    return;
                }
                result = list.get(index);
                resultIndex = index;
            }
        });

        // 点击空闲区域消失
        setTouchInterceptor(new View.OnTouchListener() {
            // Touches at or above the popup's top edge (y <= 0) are consumed here instead of
            // reaching the content.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return event.getY() <= 0;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCancel: {
                // Only result is cleared; resultIndex keeps the last row. A null result is
                // therefore what marks a cancel, unlike ItemChooseView, which also resets the
                // index.
                result = null;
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
     * 获得选项
     *
     * @return result
     */
    public String getResult() {
        return result;
    }

    public int getResultIndex() {
        return resultIndex;
    }

    /**
     * 滚动适配器
     */
    private class ArrayWheelAdapter implements WheelAdapter {
        /**
         * The same list object the outer class holds, not a copy.
         */
        private List<String> list;

        public void setList(List<String> list) {
            this.list.clear();
            this.list.addAll(list);
        }

        public ArrayWheelAdapter(List<String> list) {
            this.list = list;
        }

        @Override
        public int getItemsCount() {
            return list.size();
        }

        @Override
        public String getItem(int index) {
            return list.get(index);
        }

        @Override
        public int indexOf(Object o) {
            // Always returns -1, so the wheel cannot find a row from a value.
            return -1;
        }
    }
}
