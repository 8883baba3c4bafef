package com.cyrivia.otc.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * The name the list screens use for FragmentStateAdapter: a pager over a fixed list of fragments.
 */
public class FragmentAdapter extends FragmentStateAdapter {

    public FragmentAdapter(List<Fragment> fragmentList, FragmentManager fm, String[] titles) {
        super(fragmentList, fm, titles);
    }
}
