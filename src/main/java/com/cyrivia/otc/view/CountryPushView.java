/*
 * Presents a searchable country list in a bottom pop-up and records the country the user taps.
 * generateView binds the title bar, search field and list. initDatas then loads every country from
 * CountryUtil into the adapter, and initListeners wires up search, item taps and the back action.
 * Typing filters allCountryes into resultCountryes and swaps the adapter's data, and clearing the
 * text restores the full list. A tap stores the CountryCode in result and dismisses, so callers
 * read getResult afterwards; closing through the back action leaves result unchanged.
 */
package com.cyrivia.otc.view;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrivia.otc.bean.CountryCode;
import com.cyrivia.otc.util.CountryUtil;
import com.ok.coin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述: 国家列表视图
 */
public class CountryPushView extends PushBottomWindow {

    NormalTitleBar titleBar;
    EditText etSearch;
    RecyclerView rvCountryes;

    CountryAdapter adapter;
    LinearLayoutManager linearLayoutManager;
    List<CountryCode> allCountryes;
    /**
     * Reused buffer for filtered matches, cleared and refilled on each search that finds
     * something, then handed to the adapter as its data.
     */
    List<CountryCode> resultCountryes;

    private CountryCode result;

    public CountryPushView(Context context) {
        super(context);
    }

    public CountryPushView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountryPushView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View generateView() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_country_list, null);
        titleBar = view.findViewById(R.id.titleBar);
        etSearch = view.findViewById(R.id.etSearch);
        rvCountryes = view.findViewById(R.id.rvCountryes);

        // Created before initDatas because that method attaches it to the list.
        linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        initDatas();
        initListeners();

        return view;
    }

    /**
     * Needs the views looked up in generateView, because it writes to titleBar and rvCountryes,
     * which are null before that.
     */
    public void initDatas() {
        titleBar.setTitle(context.getString(R.string.str_country_area));

        allCountryes = CountryUtil.getAllCountry(context);
        resultCountryes = new ArrayList<>();

        adapter = new CountryAdapter(R.layout.view_item_list_country, allCountryes);
        rvCountryes.setLayoutManager(linearLayoutManager);
        rvCountryes.setAdapter(adapter);
    }

    private void initListeners() {
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty search shows the full list again, undoing any earlier filter.
                if (null == editable || TextUtils.isEmpty(editable.toString())) {
                    adapter.setNewData(allCountryes);
                    return;
                }

                searchCountry(editable.toString());
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Ignores taps while the data is empty or the entry is null. Otherwise the item is
                // cast to CountryCode and kept as the result.
                if (adapter.getData().size() == 0) {
                    return;
                }

                if (adapter.getData().get(position) == null) {
                    return;
                }

                result = (CountryCode) adapter.getData().get(position);
                dismiss();
            }
        });
        // 标题栏左侧返回事件监听
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Matching is a plain, case-sensitive substring test on name, dialling code and ISO code; for
     * example "86" matches any entry whose phoneAreaCode contains 86. All three fields must be
     * non-null, or contains throws.
     */
    private void searchCountry(String searchText) {
        List<CountryCode> temp = new ArrayList<>();

        for (CountryCode code : allCountryes) {
            if (code.countryName.contains(searchText)
                    || code.phoneAreaCode.contains(searchText)
                    || code.countryISO.contains(searchText)) {
                temp.add(code);
            }
        }

        // When nothing matches, the adapter keeps its previous data, so the list shown is whatever
        // the last successful search or the full list produced.
        if (temp.size() > 0) {
            resultCountryes.clear();
            resultCountryes.addAll(temp);
            adapter.setNewData(resultCountryes);
        }
    }

    public CountryCode getResult() {
        return result;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private class CountryAdapter extends BaseQuickAdapter<CountryCode, BaseViewHolder> {

        public CountryAdapter(@LayoutRes int layoutResId, @Nullable List<CountryCode> data) {
            super(layoutResId, data);
        }

        public CountryAdapter(@Nullable List<CountryCode> data) {
            super(data);
        }

        public CountryAdapter(@LayoutRes int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, CountryCode item) {
            if (null == item) {
                return;
            }

            StringBuffer buffer = new StringBuffer();
            // Row text is the country name, then the str_space_add string, then the dialling code.
            buffer.append(item.countryName).append(context.getString(R.string.str_space_add)).append(item.phoneAreaCode);
            helper.setText(R.id.tvCountryInfo, buffer.toString());
        }
    }
}
