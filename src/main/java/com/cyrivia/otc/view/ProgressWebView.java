/*
 * Extends WebView with a thin horizontal progress bar across the top of the visible page. The
 * constructor adds the bar as a child view and installs a WebChromeClient that feeds every
 * progress value into setProgress. setProgress fills the bar and hides it half a second after it
 * reaches 100. onScrollChanged moves the bar with the scroll offset so it stays at the top of the
 * viewport.
 */
package com.cyrivia.otc.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.ok.coin.R;

public class ProgressWebView extends WebView {

    private ProgressBar mProgressBar;

    private Handler mHandler = new Handler();

    /**
     * Only the attribute-taking constructor exists, which is the one layout inflation uses. The
     * bar is full width, 10 pixels high and placed at 0,0 with AbsoluteLayout params, since
     * WebView lays out its children that way.
     */
    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        //进度条控件
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        //设置最大进度值
        mProgressBar.setMax(100);
        //设置控件样式(自适应全屏)
        mProgressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10, 0, 0));

        //设置颜色跟随更进变化
        Drawable progressDrawable = context.getResources().getDrawable(R.drawable.progress_states_bar);
        mProgressBar.setProgressDrawable(progressDrawable);

        //添加到容器中
        addView(mProgressBar);

        //设置WebChromeClient类
        setWebChromeClient(new MyWebChromeClient());
    }

    /**
     * 设置前景颜色
     *
     * @param progress 当前前景值
     */
    public void setProgress(int progress) {
        if (mProgressBar != null) {
            // At 100 the bar is filled and then hidden 500 ms later. Any lower value shows it
            // again, so a new load brings it back.
            if (progress == 100) {
                mProgressBar.setProgress(progress);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mProgressBar.setVisibility(View.GONE);
                        // Removes any other pending posts of this same runnable from the handler.
                        mHandler.removeCallbacks(this);
                    }
                }, 500);
            } else {
                if (mProgressBar.getVisibility() == View.GONE) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                mProgressBar.setProgress(progress);
            }
        }
    }

    //监听滚动条
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Children of the WebView scroll with its content, so the bar's position is set to the
        // scroll offset. For example, after scrolling down 300 px, y becomes 300 and the bar stays
        // at the top of the view.
        AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) mProgressBar.getLayoutParams();
        layoutParams.x = l;
        layoutParams.y = t;
        mProgressBar.setLayoutParams(layoutParams);
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * Installing a different WebChromeClient through setWebChromeClient replaces this one and
     * stops the bar from receiving progress.
     */
    public class MyWebChromeClient extends WebChromeClient {
        //进度变化
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }
    }
}
