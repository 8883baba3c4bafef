/*
 * Shows a bottom pop-up grid of filter conditions and records which one the user tapped.
 * generateView inflates the layout, builds nine condition labels from string resources and binds
 * them to a three-column grid. Tapping a cell stores its position in resultIndex and dismisses the
 * window; the cancel view sets resultIndex to -1 and dismisses. Callers read getResultIndex after
 * dismissal to learn the choice.
 */
package com.cyrivia.otc.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ok.coin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述: 条件筛选框
 */
public class ConditionSearchView extends PushBottomWindow implements View.OnClickListener {
    private TextView tvCancel;
    private RecyclerView recyclerView;

    private ConditionAdapter adapter;
    private GridLayoutManager gridLayoutManager;
    private List<String> list;
    /**
     * -1 means nothing was chosen. Any other value is a zero-based position in list, which for the
     * default list follows the order getConditions adds the labels, e.g. 0 for the first label
     * added.
     */
    private int resultIndex = -1;

    public ConditionSearchView(Context context) {
        super(context);
    }

    public ConditionSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConditionSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View generateView() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_condition_select, null);

        tvCancel = view.findViewById(R.id.tvCancel);
        recyclerView = view.findViewById(R.id.recyclerView);
        isMatchHeight = false;

        // Runs before the adapter is built because the adapter takes list. It also replaces any
        // list given to setConditions earlier, so a custom list must be set after generateView has
        // run.
        getConditions();
        adapter = new ConditionAdapter(R.layout.item_list_view_condition_search, list);
        // Three columns, so the nine default labels fill three rows; position 4, for example, is
        // the middle cell of the second row.
        gridLayoutManager = new GridLayoutManager(context, 3);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The adapter position is stored as is, so it indexes whatever list the adapter
                // currently holds, including one passed to setConditions.
                resultIndex = position;
                ConditionSearchView.this.dismiss();
            }
        });
        tvCancel.setOnClickListener(this);

        return view;
    }

    /**
     * The order of these calls fixes what each resultIndex value means, so inserting or reordering
     * labels shifts the indices callers see.
     */
    private void getConditions() {
        list = new ArrayList<String>();
        list.add(context.getString(R.string.str_condition_all));
        list.add(context.getString(R.string.str_condition_from_net));
        list.add(context.getString(R.string.str_condition_out_net));
        list.add(context.getString(R.string.str_condition_from_trade));
        list.add(context.getString(R.string.str_condition_out_trade));
        list.add(context.getString(R.string.str_condition_from_platform));
        list.add(context.getString(R.string.str_condition_out_platform));
        list.add(context.getString(R.string.str_condition_award));
        list.add(context.getString(R.string.str_condition_reward_activity));
    }

    /**
     * The adapter is null until generateView has run, so no refresh is attempted before that. The
     * adapter is handed the new list, since it holds the one it was built with.
     */
    public void setConditions(List<String> list) {
        this.list = list;
        if (null != adapter) {
            adapter.setNewData(list);
        }
    }

    public int getResultIndex() {
        return resultIndex;
    }

    /**
     * Lets a caller preset or reset the stored choice, e.g. back to -1 before showing the window
     * again, since the field otherwise keeps the previous selection.
     */
    public void setResultIndex(int resultIndex) {
        this.resultIndex = resultIndex;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCancel:
                // A cancel is reported as -1 so callers can tell it apart from every valid
                // position.
                resultIndex = -1;
                dismiss();
                break;
            case R.id.tvOk:
                dismiss();
                break;
        }
    }

    private class ConditionAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public ConditionAdapter(int layoutResId, @Nullable List<String> data) {
            super(layoutResId, data);
        }

        public ConditionAdapter(@Nullable List<String> data) {
            super(data);
        }

        public ConditionAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            // For a null or empty label setText is skipped, and the cell view keeps whatever text
            // it already holds.
            if (!TextUtils.isEmpty(item)) {
                helper.setText(R.id.tvCondition, item);
            }
        }
    }
}
