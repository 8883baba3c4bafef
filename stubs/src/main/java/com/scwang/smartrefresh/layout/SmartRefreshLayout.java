// Stand-in for the SmartRefreshLayout 1.x API, forwarding to the served refresh-layout-kernel 2.0.6.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * The 2.x kernel layout under its 1.x name. The listener setters take the 1.x listener types and
 * hand this layout to them. 1.x brought its own header and footer; the kernel has none, and
 * without one its automatic refresh does not reliably reach the refreshing state, so unless a
 * default creator is set already, a one-line text header and footer (built in code) are used.
 */
public class SmartRefreshLayout extends com.scwang.smart.refresh.layout.SmartRefreshLayout implements com.scwang.smartrefresh.layout.api.RefreshLayout {

    static {
        if (sHeaderCreator == null) setDefaultRefreshHeaderCreator((context, layout) -> new Header(context));
        if (sFooterCreator == null) setDefaultRefreshFooterCreator((context, layout) -> new Footer(context));
    }

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public com.scwang.smart.refresh.layout.api.RefreshLayout setOnRefreshListener(final OnRefreshListener listener) {
        return super.setOnRefreshListener(listener == null ? null : layout -> listener.onRefresh(this));
    }

    public com.scwang.smart.refresh.layout.api.RefreshLayout setOnLoadMoreListener(final OnLoadMoreListener listener) {
        return super.setOnLoadMoreListener(listener == null ? null : layout -> listener.onLoadMore(this));
    }

    /** A centred grey line of text saying what pulling, releasing or waiting will do. */
    private static class Label extends SimpleComponent {
        private final String pull, release, busy;

        Label(Context context, String pull, String release, String busy) {
            super(new TextView(context));
            this.pull = pull;
            this.release = release;
            this.busy = busy;
            TextView text = (TextView) mWrappedView;
            text.setGravity(Gravity.CENTER);
            text.setTextColor(0xFF888888);
            int pad = Math.round(16 * context.getResources().getDisplayMetrics().density);
            text.setPadding(0, pad, 0, pad);
            text.setText(pull);
        }

        @Override
        public void onStateChanged(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout layout,
                                   @NonNull RefreshState oldState, @NonNull RefreshState newState) {
            ((TextView) mWrappedView).setText(newState.isOpening ? busy : newState.isReleaseToOpening ? release : pull);
        }
    }

    private static class Header extends Label implements RefreshHeader {
        Header(Context context) {
            super(context, "Pull down to refresh", "Release to refresh", "Refreshing…");
        }
    }

    private static class Footer extends Label implements RefreshFooter {
        Footer(Context context) {
            super(context, "Pull up to load more", "Release to load more", "Loading…");
        }
    }
}
