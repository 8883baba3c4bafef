// Stand-in for the ethanhua Skeleton API (Skeleton), written from this app's calls.
package com.ethanhua.skeleton;

import android.support.v7.widget.RecyclerView;

/** Entry point: Skeleton.bind(recyclerView).adapter(real).load(layout).frozen(true).show(). */
public class Skeleton {
    public static RecyclerViewSkeletonScreen.Builder bind(RecyclerView recyclerView) {
        return new RecyclerViewSkeletonScreen.Builder(recyclerView);
    }
}
