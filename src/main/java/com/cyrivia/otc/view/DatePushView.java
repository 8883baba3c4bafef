/*
 * Offers a year-and-month picker in a bottom pop-up and returns the choice as text. generateView
 * binds two wheels plus the cancel and OK views. initData fills the wheels with the last six years
 * and the twelve months and selects the current year and month, and initListener tracks the wheel
 * positions in yearIndex and monthIndex. OK copies the selected entries into year and month,
 * cancel clears them, and both dismiss. getResult then joins year and month, or returns null.
 */
package com.cyrivia.otc.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cyrivia.otc.util.KeyUtil;
import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;
import com.ok.coin.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 功能描述: 日期选择框
 */
public class DatePushView extends PushBottomWindow implements View.OnClickListener {

    private TextView tvTitle;
    private TextView tvCancel;
    private TextView tvOk;
    private WheelView yearWheel;
    private WheelView monthWheel;
    private ArrayWheelAdapter yearAdapter;
    private ArrayWheelAdapter monthAdapter;
    private List<String> yearList;
    private List<String> monthList;

    private String result;
    private String year;
    /**
     * year and month hold list text without zero padding, such as "7" for the month. They stay
     * null until a wheel fires its listener or OK is pressed.
     */
    private String month;
    private int yearIndex;
    private int monthIndex;

    public DatePushView(Context context) {
        super(context);
    }

    public DatePushView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DatePushView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View generateView() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_date_option_push, null);

        tvTitle = view.findViewById(R.id.tvTitle);
        tvCancel = view.findViewById(R.id.tvCancel);
        tvOk = view.findViewById(R.id.tvOk);
        yearWheel = view.findViewById(R.id.yearWheel);
        monthWheel = view.findViewById(R.id.monthWheel);

        isMatchHeight = false;

        initData();
        initListener();

        return view;
    }

    private void initData() {
        Resources resources = context.getResources();
        yearList = new ArrayList<String>();
        monthList = new ArrayList<String>();
        Calendar calendar = Calendar.getInstance();
        int curYear = calendar.get(Calendar.YEAR);
        int curMonth = calendar.get(Calendar.MONTH);

        // Years run from five before the current year up to it, oldest first: if the current year
        // is Y, the list is Y-5 through Y, six entries.
        for (int i = 0; i < 6; i++) {
            yearList.add(String.valueOf(curYear + i - 5));
        }

        yearAdapter = new ArrayWheelAdapter(yearList);
        yearWheel.setAdapter(yearAdapter);
        yearWheel.setCyclic(false);
        // Index 5, the last entry, is the current year.
        yearWheel.setCurrentItem(yearWheel.getItemsCount() - 1);
        yearWheel.setDividerColor(resources.getColor(R.color.white));
        yearWheel.setTextColorCenter(resources.getColor(R.color.bg_btn_login_sel));

        for (int i = 0; i < 12; i++) {
            monthList.add(String.valueOf(i + 1));
        }

        monthAdapter = new ArrayWheelAdapter(monthList);
        monthWheel.setAdapter(monthAdapter);
        monthWheel.setCyclic(false);
        // Calendar.MONTH counts from 0, so index curMonth lands on the label curMonth + 1; for
        // example, MONTH 2 selects "3".
        monthWheel.setCurrentItem(curMonth);
        monthWheel.setDividerColor(resources.getColor(R.color.white));
        monthWheel.setTextColorCenter(resources.getColor(R.color.bg_btn_login_sel));

        // Kept in step with the wheels' starting positions so that OK returns the current year and
        // month even if neither wheel is moved.
        yearIndex = yearWheel.getItemsCount() - 1;
        monthIndex = curMonth;
    }

    private void initListener() {
        tvCancel.setOnClickListener(this);
        tvOk.setOnClickListener(this);
        yearWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (null == yearList || yearList.size() <= 0) {
                    return;
                }

                yearIndex = index;
                year = yearList.get(index);
            }
        });
        monthWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (null == monthList || monthList.size() <= 0) {
                    return;
                }

                monthIndex = index;
                // Parsing the label and printing it again gives the same digits without padding,
                // so "9" stays "9".
                month = String.valueOf(Integer.valueOf(monthList.get(index)));
            }
        });
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches at or above the top edge (y ≤ 0) are consumed by returning true and go
                // no further; all other touches pass through.
                if (event.getY() <= 0) {
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCancel:
                // Clearing year and month makes getResult return null, which is how callers see a
                // cancel.
                result = null;
                year = null;
                month = null;
                dismiss();
                break;
            case R.id.tvOk:
                // Reads by index instead of relying on year and month, because those fields are
                // only filled when a wheel fires its listener.
                year = yearList.get(yearIndex);
                month = monthList.get(monthIndex);
                dismiss();
                break;
        }
    }

    public String getResult() {
        if (TextUtils.isEmpty(year) || TextUtils.isEmpty(month)) {
            return null;
        }

        // Rebuilt on every call, with the separator taken from KeyUtil.get().getBlank(); a March
        // pick gives the year, the separator, then "3".
        result = new StringBuffer().append(year).append(KeyUtil.get().getBlank()).append(month).toString();
        return result;
    }

    public String getYear() {
        return year;
    }

    /**
     * Setting year or month here changes what getResult returns without moving the wheels.
     */
    public void setYear(String year) {
        this.year = year;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    /**
     * Wraps the given list without copying it, so getItem reads the same list that yearIndex and
     * monthIndex point into. indexOf always reports -1.
     */
    private class ArrayWheelAdapter implements WheelAdapter {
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
        public String getItem(int i) {
            return list.get(i);
        }

        @Override
        public int indexOf(Object o) {
            return -1;
        }
    }
}
