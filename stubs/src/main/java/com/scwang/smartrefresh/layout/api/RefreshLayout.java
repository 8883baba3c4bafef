// Stand-in for the SmartRefreshLayout 1.x API (api.RefreshLayout), written from this app's calls.
package com.scwang.smartrefresh.layout.api;

/** The layout as the 1.x listeners receive it; it has every member of the 2.x kernel's RefreshLayout. */
public interface RefreshLayout extends com.scwang.smart.refresh.layout.api.RefreshLayout {
}
