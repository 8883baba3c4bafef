// Stand-in for the contrarywind WheelView API (listener.OnItemSelectedListener), written from this app's calls.
package com.contrarywind.listener;

/** Told the index a WheelView settles on after the user scrolls it. */
public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
