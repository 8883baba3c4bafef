/*
 * A title bar that inflates its layout into itself and offers setters for a left icon, a middle
 * title with an optional arrow icon, and a right text, each with its own click listener. Every
 * constructor runs init, which binds the four views and hides the right text. The setters ignore
 * empty text, negative sizes or ids, and null listeners, so they can set values but never clear
 * them.
 */
package com.cyrivia.otc.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ok.coin.R;

/**
 * 普通标题控件
 */
public class NormalTitleBar extends RelativeLayout {

    private ImageView ivLeft;
    private ImageView ivArrow;
    private TextView tvMiddle;
    private TextView tvRight;

    public NormalTitleBar(Context context) {
        super(context);
        init(context);
    }

    public NormalTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NormalTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflation attaches the layout to this view, so findViewById can search it directly. The
     * right text starts hidden through setRightVisible(GONE), which maps to INVISIBLE, so it keeps
     * its space.
     */
    private void init(Context context) {
        // 创建控件
        LayoutInflater.from(context).inflate(R.layout.layout_page_title_normal, this);
        // 绑定容器
        ivLeft = findViewById(R.id.ivLeft);
        ivArrow = findViewById(R.id.ivArrow);
        tvMiddle = findViewById(R.id.tvMiddle);
        tvRight = findViewById(R.id.tvRight);
        // 绑定默认值
        setRightVisible(GONE);
    }

    /**
     * 设置标题大小
     */
    public void setTitleTextSize(int size) {
        // Negative sizes are ignored. The value goes to TextView.setTextSize, which treats it as
        // scaled pixels.
        if (size < 0) {
            return;
        }
        tvMiddle.setTextSize(size);
    }

    /**
     * 设置标题字
     */
    public void setTitle(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        tvMiddle.setText(text);
    }

    /**
     * 设置标题字
     */
    public void setTitle(int resId) {
        // An unknown resource id makes getString throw. The exception is caught and printed, and
        // the title stays unchanged.
        if (resId < 0) {
            return;
        }
        try {
            setTitle(getResources().getString(resId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置右字
     */
    public void setRightText(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Setting text also makes the right text visible, undoing its hidden starting state.
        tvRight.setVisibility(VISIBLE);
        tvRight.setText(text);
    }

    /**
     * 设置右字
     */
    public void setRightText(int resId) {
        if (resId < 0) {
            return;
        }
        try {
            // Visibility is set before the lookup, so the right text shows even if the string
            // cannot be found.
            tvRight.setVisibility(VISIBLE);
            setRightText(getResources().getString(resId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置左箭头是否可见, 可见/不可见
     */
    public void setLeftVisible(int visible) {
        // Any value other than VISIBLE, including GONE, becomes INVISIBLE, so the icon keeps its
        // place in the layout. The other two visibility setters follow the same rule.
        if (visible == VISIBLE) {
            ivLeft.setVisibility(VISIBLE);
        } else {
            ivLeft.setVisibility(INVISIBLE);
        }
    }

    /**
     * 设置右字是否可见, 可见/不可见
     */
    public void setRightVisible(int visible) {
        if (visible == VISIBLE) {
            tvRight.setVisibility(VISIBLE);
        } else {
            tvRight.setVisibility(INVISIBLE);
        }
    }

    /**
     * 设置中间箭头是否可见, 可见/不可见
     */
    public void setMiddleIconVisible(int visible) {
        if (visible == VISIBLE) {
            ivArrow.setVisibility(VISIBLE);
        } else {
            ivArrow.setVisibility(INVISIBLE);
        }
    }

    /**
     * 设置左箭头单击事件
     */
    public void setLeftClickListener(OnClickListener listener) {
        // Null is ignored, so an existing listener cannot be removed through this or the other
        // listener setters.
        if (listener != null) {
            ivLeft.setOnClickListener(listener);
        }
    }

    /**
     * 设置右字单击事件
     */
    public void setRightClickListener(OnClickListener listener) {
        if (listener != null) {
            tvRight.setOnClickListener(listener);
        }
    }

    /**
     * 设置标题单击事件
     */
    public void setMiddleClickListener(OnClickListener listener) {
        if (listener != null) {
            tvMiddle.setOnClickListener(listener);
        }
    }
}
