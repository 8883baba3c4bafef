/*
 * Inflates a title layout and shows the title that was set beforehand, then logs the display name
 * of the US country locale. setTitle must run before onCreateView, because a later call does not
 * update the shown text.
 */
package com.cyrivia.otc.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ok.coin.R;

import java.util.Locale;

public class TitleFragment extends Fragment {
    private String tag = "TitleFragment";
    private String title;
    private View contentView;
    private TextView tvTitle;

    public TitleFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i(tag, "--onCreateView--" + this);

        // Inflated with a null root, so the container's layout parameters are not applied to the
        // root view.
        contentView = inflater.inflate(R.layout.fragment_subject_title, null);
        tvTitle = contentView.findViewById(R.id.tvTitle);
        // The title is applied only if it is not empty, which leaves the layout's own text in
        // place otherwise.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }

        logUsCountryName();

        return contentView;
    }


    private void logUsCountryName() {
        //从Locale中获取国家名称
        Locale local = new Locale("", "US");
        Locale[] locals = Locale.getAvailableLocales();
        Log.i(tag, "----disp--" + local.getDisplayCountry());
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
