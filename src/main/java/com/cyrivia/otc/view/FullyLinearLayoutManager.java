/*
 * Lets a RecyclerView size itself to its items when its size is not fixed in both directions, by
 * measuring the items itself. onMeasure walks the adapter positions, measures each item through
 * the recycler with measureChild, adds up sizes along the orientation, takes the first item's
 * cross size, then adds padding and clamps to any limit. The shared childDimensions array holds
 * the last measured item size and is reused when an item can't be measured or a fixed size is set
 * with setChildSize. When built with a RecyclerView, the manager can also switch the overscroll
 * effect depending on whether the content fits.
 */
package com.cyrivia.otc.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyrivia.otc.util.LogUtil;

import java.lang.reflect.Field;

/**
 * 按子项实际尺寸测量RecyclerView内容的LinearLayoutManager
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    private static final int CHILD_WIDTH = 0;
    private static final int CHILD_HEIGHT = 1;
    private static final int DEFAULT_CHILD_SIZE = 100;
    /**
     * Holds the last item size as width and height; seeded by initChildDimensions and overwritten
     * by each successful measureChild.
     */
    private final int[] childDimensions = new int[2];
    /**
     * Null when built from a Context, in which case overscroll is never changed by this class.
     */
    private final RecyclerView view;
    private int childSize;
    /**
     * When true, onMeasure skips per-item measuring and adds the same seeded childDimensions for
     * every item.
     */
    private boolean hasChildSize;
    private int overScrollMode;
    /**
     * Receives decoration insets from calculateItemDecorationsForChild, reused so measuring does
     * not allocate.
     */
    private final Rect tmpRect;

    public FullyLinearLayoutManager(Context context) {
        super(context);
        childSize = DEFAULT_CHILD_SIZE;
        overScrollMode = ViewCompat.OVER_SCROLL_ALWAYS;
        tmpRect = new Rect();
        view = null;
    }

    public FullyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        childSize = DEFAULT_CHILD_SIZE;
        overScrollMode = ViewCompat.OVER_SCROLL_ALWAYS;
        tmpRect = new Rect();
        view = null;
    }

    public FullyLinearLayoutManager(RecyclerView view) {
        super(view.getContext());
        childSize = DEFAULT_CHILD_SIZE;
        overScrollMode = ViewCompat.OVER_SCROLL_ALWAYS;
        tmpRect = new Rect();
        this.view = view;
        // Replaces the default with the RecyclerView's current mode, so IF_CONTENT_SCROLLS on the
        // view enables the fit check in onMeasure.
        overScrollMode = ViewCompat.getOverScrollMode(view);
    }

    public FullyLinearLayoutManager(RecyclerView view, int orientation, boolean reverseLayout) {
        super(view.getContext(), orientation, reverseLayout);
        childSize = DEFAULT_CHILD_SIZE;
        overScrollMode = ViewCompat.OVER_SCROLL_ALWAYS;
        tmpRect = new Rect();
        this.view = view;
        overScrollMode = ViewCompat.getOverScrollMode(view);
    }

    public void setOverScrollMode(int overScrollMode) {
        // Accepts only values from OVER_SCROLL_ALWAYS to OVER_SCROLL_NEVER, and needs a manager
        // constructed with a RecyclerView.
        if (overScrollMode < ViewCompat.OVER_SCROLL_ALWAYS || overScrollMode > ViewCompat.OVER_SCROLL_NEVER) {
            throw new IllegalArgumentException("Unknown overscroll mode: " + overScrollMode);
        }
        if (view == null) {
            throw new IllegalStateException("view == null");
        } else {
            this.overScrollMode = overScrollMode;
            ViewCompat.setOverScrollMode(view, overScrollMode);
            return;
        }
    }

    public static int makeUnspecifiedSpec() {
        return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);
        boolean hasWidthSize = widthMode != View.MeasureSpec.UNSPECIFIED;
        boolean hasHeightSize = heightMode != View.MeasureSpec.UNSPECIFIED;
        boolean exactWidth = widthMode == View.MeasureSpec.EXACTLY;
        boolean exactHeight = heightMode == View.MeasureSpec.EXACTLY;
        int unspecified = makeUnspecifiedSpec();
        if (exactWidth && exactHeight) {
            // Fixed in both directions, so the standard LinearLayoutManager measuring applies.
            super.onMeasure(recycler, state, widthSpec, heightSpec);
        } else {
            boolean vertical = getOrientation() == VERTICAL;
            initChildDimensions(widthSize, heightSize, vertical);
            // Drops scrapped and cached views before getViewForPosition is used below.
            recycler.clear();
            int measuredHeight = 0;
            int measuredWidth = 0;
            int stateItemCount = state.getItemCount();
            int adapterItemCount = getItemCount();
            int i = 0;

            // For a vertical list with an AT_MOST height of 500, padding 10 top and bottom and
            // five 120-pixel items, heights sum to 120, 240, 360, 480, 600; the loop stops at 600
            // >= 500, padding makes 620, and the clamp below gives 500.
            while (i < adapterItemCount) {
                if (vertical) {
                    if (!hasChildSize) {
                        // Positions at or beyond the state's count can't be fetched, so the
                        // previous item's size is counted again.
                        if (i < stateItemCount) {
                            measureChild(recycler, i, widthSize, unspecified, childDimensions);
                        } else {
                            logMeasureWarning(i);
                        }
                    }

                    measuredHeight += childDimensions[CHILD_HEIGHT];
                    if (i == 0) {
                        // The first item's cross-axis size becomes the content width; later items
                        // don't change it.
                        measuredWidth = childDimensions[CHILD_WIDTH];
                    }

                    if (hasHeightSize && measuredHeight >= heightSize) {
                        break;
                    }
                } else {
                    if (!hasChildSize) {
                        if (i < stateItemCount) {
                            measureChild(recycler, i, unspecified, heightSize, childDimensions);
                        } else {
                            logMeasureWarning(i);
                        }
                    }

                    measuredWidth += childDimensions[CHILD_WIDTH];
                    if (i == 0) {
                        measuredHeight = childDimensions[CHILD_HEIGHT];
                    }

                    if (hasWidthSize && measuredWidth >= widthSize) {
                        break;
                    }
                }

                ++i;
            }

            // An exact size wins; otherwise padding is added and an AT_MOST bound caps the result.
            if (exactWidth) {
                measuredWidth = widthSize;
            } else {
                measuredWidth += getPaddingLeft() + getPaddingRight();
                if (hasWidthSize) {
                    measuredWidth = Math.min(measuredWidth, widthSize);
                }
            }

            if (exactHeight) {
                measuredHeight = heightSize;
            } else {
                measuredHeight += getPaddingTop() + getPaddingBottom();
                if (hasHeightSize) {
                    measuredHeight = Math.min(measuredHeight, heightSize);
                }
            }

            this.setMeasuredDimension(measuredWidth, measuredHeight);
            // Content that fits inside the bound, or any content when unbounded, turns overscroll
            // off; otherwise it is always on. Only the view's mode changes, so this field keeps
            // IF_CONTENT_SCROLLS and the check repeats on every measure.
            if (view != null && overScrollMode == ViewCompat.OVER_SCROLL_IF_CONTENT_SCROLLS) {
                boolean fit = vertical && (!hasHeightSize || measuredHeight < heightSize) || !vertical && (!hasWidthSize || measuredWidth < widthSize);
                ViewCompat.setOverScrollMode(view, fit ? ViewCompat.OVER_SCROLL_NEVER : ViewCompat.OVER_SCROLL_ALWAYS);
            }

        }
    }

    private void logMeasureWarning(int child) {
        LogUtil.i("LinearLayoutManager", "Can\'t measure child #" + child + ", previously used dimensions will be reused.To remove this message either use #setChildSize() method or don't run RecyclerView animations");
    }

    private void initChildDimensions(int width, int height, boolean vertical) {
        // Seeds only when both values are zero, which holds before the first measure or after an
        // orientation change; a vertical list gets the available width and childSize as height,
        // e.g. 1080 by 100.
        if (childDimensions[CHILD_WIDTH] == 0 && childDimensions[CHILD_HEIGHT] == 0) {
            if (vertical) {
                childDimensions[CHILD_WIDTH] = width;
                childDimensions[CHILD_HEIGHT] = childSize;
            } else {
                childDimensions[CHILD_WIDTH] = childSize;
                childDimensions[CHILD_HEIGHT] = height;
            }

        }
    }


    @Override
    public void setOrientation(int orientation) {
        // The null check covers calls from the LinearLayoutManager constructor, which run before
        // this class's field initializers. Zeroing makes the next measure reseed for the new
        // orientation.
        if (childDimensions != null && getOrientation() != orientation) {
            childDimensions[CHILD_WIDTH] = 0;
            childDimensions[CHILD_HEIGHT] = 0;
        }

        super.setOrientation(orientation);
    }

    public void clearChildSize() {
        // setChildSize sets hasChildSize, so it is cleared afterwards; the net effect is a size of
        // 100 and per-item measuring again.
        setChildSize(DEFAULT_CHILD_SIZE);
        hasChildSize = false;
    }

    public void setChildSize(int childSize) {
        hasChildSize = true;
        // A layout is requested only when the size changes, though the flag is set either way.
        if (this.childSize != childSize) {
            this.childSize = childSize;
            requestLayout();
        }

    }

    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] dimensions) {
        View child;
        try {
            // A failure here, which the log ties to animations, leaves the dimensions untouched so
            // the previous size is reused.
            child = recycler.getViewForPosition(position);
        } catch (IndexOutOfBoundsException exception) {
            LogUtil.i("LinearLayoutManager", "LinearLayoutManager doesn't work well with animations." +
                    " Consider switching them off" + exception.getMessage());
            return;
        }

        RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) child.getLayoutParams();
        int hPadding = this.getPaddingLeft() + this.getPaddingRight();
        int vPadding = this.getPaddingTop() + this.getPaddingBottom();
        int hMargin = p.leftMargin + p.rightMargin;
        int vMargin = p.topMargin + p.bottomMargin;
        // Marking insets dirty makes calculateItemDecorationsForChild recompute decorations
        // instead of using cached values; it is marked again after measuring so the real layout
        // pass recomputes them too.
        makeInsetsDirty(p);
        this.calculateItemDecorationsForChild(child, this.tmpRect);
        int hDecoration = this.getRightDecorationWidth(child) + this.getLeftDecorationWidth(child);
        int vDecoration = this.getTopDecorationHeight(child) + this.getBottomDecorationHeight(child);
        // Subtracts padding, margins and decorations from the parent spec; the scroll flag lets
        // the child go unbounded along the scrolling axis.
        int childWidthSpec = getChildMeasureSpec(widthSpec, hPadding + hMargin + hDecoration, p.width, this.canScrollHorizontally());
        int childHeightSpec = getChildMeasureSpec(heightSpec, vPadding + vMargin + vDecoration, p.height, this.canScrollVertically());
        child.measure(childWidthSpec, childHeightSpec);
        // Stored sizes include decorations and margins, matching the space the item takes in the
        // list.
        dimensions[CHILD_WIDTH] = this.getDecoratedMeasuredWidth(child) + p.leftMargin + p.rightMargin;
        dimensions[CHILD_HEIGHT] = this.getDecoratedMeasuredHeight(child) + p.bottomMargin + p.topMargin;
        makeInsetsDirty(p);
        // Returns the view to the recycler so the layout pass can reuse it.
        recycler.recycleView(child);
    }

    /**
     * Static, so one failed reflection attempt stops the field write for every instance in the
     * process.
     */
    private static boolean canMakeInsetsDirty = true;
    private static Field insetsDirtyField = null;

    private static void makeInsetsDirty(RecyclerView.LayoutParams lp) {
        if (canMakeInsetsDirty) {
            try {
                if (insetsDirtyField == null) {
                    // The field is looked up once by name in RecyclerView.LayoutParams, made
                    // accessible, and cached for later calls.
                    insetsDirtyField = RecyclerView.LayoutParams.class.getDeclaredField("mInsetsDirty");
                    insetsDirtyField.setAccessible(true);
                }

                insetsDirtyField.set(lp, true);
            } catch (NoSuchFieldException e) {
                onMakeInsertDirtyFailed();
            } catch (IllegalAccessException e) {
                onMakeInsertDirtyFailed();
            }

        }
    }

    private static void onMakeInsertDirtyFailed() {
        canMakeInsetsDirty = false;
        LogUtil.i("LinearLayoutManager", "Can\'t make LayoutParams insets dirty, decorations measurements might be incorrect");
    }
}
