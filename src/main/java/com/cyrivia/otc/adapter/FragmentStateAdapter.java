/*
 * Serves pager pages from a fixed list of fragments, with titles taken from a parallel array.
 * Because saveState returns null, the pager saves no fragment state for this adapter when its own
 * state is saved.
 */
package com.cyrivia.otc.adapter;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cyrivia.otc.util.LogUtil;

import java.util.List;

public class FragmentStateAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragmentList;
    private FragmentManager fm;
    private String[] titles;

    public FragmentStateAdapter(List<Fragment> fragmentList, FragmentManager fm, String[] titles) {
        super(fm);
        this.fragmentList = fragmentList;
        this.fm = fm;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        LogUtil.i("getItemSheaf:" + position);
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives a pager with no pages instead of throwing.
        return fragmentList != null ? fragmentList.size():0;
    }

    @Override
    public Parcelable saveState(){
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        LogUtil.i("getPageSheaf:"+position);
        // Titles are indexed by page position, so the array must be at least as long as the
        // fragment list; a null array falls back to the superclass title.
        return titles == null ? super.getPageTitle(position):titles[position];
    }

}
