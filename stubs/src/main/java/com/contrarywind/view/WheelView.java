// Stand-in for the contrarywind WheelView API (view.WheelView), written from this app's calls.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

/**
 * A vertical wheel of the adapter's items: the current item sits between two divider lines in the
 * centre colour, its neighbours above and below in grey. Dragging moves the items; on release (or
 * after a fling) the wheel settles on the nearest item and tells the listener its index.
 */
public class WheelView extends View {
    private static final int VISIBLE = 7;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;
    private WheelAdapter adapter;
    private OnItemSelectedListener listener;
    private boolean cyclic = true;
    private int current;
    private float offset;
    private int dividerColor = 0xFFD5D5D5;
    private int textColorCenter = 0xFF2A2A2A;
    private final int textColorOut = 0xFFA8A8A8;
    private final float itemHeight;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
        itemHeight = paint.getTextSize() * 2.2f;
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                offset += dy;
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // A fling here adds an eighth of the fling velocity to the offset at once, and
                // that is folded into the settle() on the same release: for vy = -1600 px/s, the
                // offset grows by 200 px. The library instead keeps scrolling with inertia.
                offset -= vy / 8;
                return true;
            }
        });
    }

    public final void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        current = 0;
        offset = 0;
        invalidate();
    }

    public final void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setCurrentItem(int currentItem) {
        current = currentItem;
        offset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return current;
    }

    public int getItemsCount() {
        return adapter != null ? adapter.getItemsCount() : 0;
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        invalidate();
    }

    public void setTextColorCenter(int textColorCenter) {
        this.textColorCenter = textColorCenter;
        invalidate();
    }

    public final void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /** The adapter index shown at {@code current + step}, or -1 past the ends of a non-cyclic wheel. */
    private int indexAt(int step) {
        int count = getItemsCount();
        int index = current + step;
        if (count == 0) return -1;
        if (cyclic) return ((index % count) + count) % count;
        return index >= 0 && index < count ? index : -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) (itemHeight * VISIBLE), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        int steps = (int) (offset / itemHeight);
        float rest = offset - steps * itemHeight;
        for (int i = -VISIBLE / 2 - 1; i <= VISIBLE / 2 + 1; i++) {
            int index = indexAt(i + steps);
            if (index < 0) continue;
            float y = centerY + i * itemHeight - rest;
            paint.setColor(Math.abs(y - centerY) < itemHeight / 2 ? textColorCenter : textColorOut);
            Object item = adapter.getItem(index);
            canvas.drawText(String.valueOf(item), getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
        paint.setColor(dividerColor);
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestures.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            settle();
        }
        return handled || super.onTouchEvent(event);
    }

    /** Moves to the item nearest the dragged position and reports it. */
    private void settle() {
        int count = getItemsCount();
        int target = current + Math.round(offset / itemHeight);
        offset = 0;
        if (count == 0) return;
        if (cyclic) {
            target = ((target % count) + count) % count;
        } else {
            target = Math.max(0, Math.min(count - 1, target));
        }
        // This stub jumps straight to the target in one redraw and tells the listener at once,
        // unlike the library, which animates into place before reporting the selection.
        current = target;
        invalidate();
        if (listener != null) listener.onItemSelected(current);
    }
}
