// Stand-in for the BaseRecyclerViewAdapterHelper 2.9 API (MultiItemEntity), written from this app's calls.
package com.chad.library.adapter.base.entity;

/** An item that tells BaseMultiItemQuickAdapter which row type it is. */
public interface MultiItemEntity {
    int getItemType();
}
