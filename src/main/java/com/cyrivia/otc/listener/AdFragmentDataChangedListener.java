package com.cyrivia.otc.listener;

/**
 * Told which ad tab was clicked.
 */
public interface AdFragmentDataChangedListener {
    void onFragmentClickListener(int position);
}
