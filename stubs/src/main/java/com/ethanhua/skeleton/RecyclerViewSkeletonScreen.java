// Stand-in for the ethanhua Skeleton API (RecyclerViewSkeletonScreen), written from this app's calls.
package com.ethanhua.skeleton;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * show() swaps in an adapter of ten rows of the placeholder layout (and, when frozen, swallows
 * touches on the list); hide() gives the RecyclerView its real adapter back.
 */
public class RecyclerViewSkeletonScreen implements SkeletonScreen {
    private static final int ITEM_COUNT = 10;
    private final RecyclerView recyclerView;
    private final RecyclerView.Adapter actualAdapter;
    private final RecyclerView.Adapter skeletonAdapter;
    private final boolean frozen;
    private final RecyclerView.OnItemTouchListener blocker = new RecyclerView.SimpleOnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            return true;
        }
    };

    private RecyclerViewSkeletonScreen(Builder builder) {
        recyclerView = builder.recyclerView;
        actualAdapter = builder.actualAdapter;
        frozen = builder.frozen;
        final int layoutRes = builder.layoutRes;
        // These placeholder rows are static, unlike the library, which by default wraps them in a
        // shimmer animation.
        skeletonAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return ITEM_COUNT;
            }
        };
    }

    @Override
    public void show() {
        recyclerView.setAdapter(skeletonAdapter);
        recyclerView.removeOnItemTouchListener(blocker);
        // Freezing here only intercepts touches on the list, where the library freezes the
        // RecyclerView's layout instead.
        if (frozen) recyclerView.addOnItemTouchListener(blocker);
    }

    @Override
    public void hide() {
        recyclerView.removeOnItemTouchListener(blocker);
        recyclerView.setAdapter(actualAdapter);
    }

    public static class Builder {
        private final RecyclerView recyclerView;
        private RecyclerView.Adapter actualAdapter;
        private int layoutRes;
        private boolean frozen = true;

        public Builder(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        public Builder adapter(RecyclerView.Adapter adapter) {
            actualAdapter = adapter;
            return this;
        }

        public Builder load(int skeletonLayoutResID) {
            layoutRes = skeletonLayoutResID;
            return this;
        }

        public Builder frozen(boolean frozen) {
            this.frozen = frozen;
            return this;
        }

        public RecyclerViewSkeletonScreen show() {
            RecyclerViewSkeletonScreen screen = new RecyclerViewSkeletonScreen(this);
            screen.show();
            return screen;
        }
    }
}
