// Stand-in for the youth Banner 1.4 API (listener.OnBannerListener), written from this app's calls.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
