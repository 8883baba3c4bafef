/*
 * Builds a row of text tabs with a matching row of underline views, one pair per title, and
 * colours the selected pair differently from the others. Titles come in through setTitles, and
 * both rows are rebuilt in setTabItem, which also runs on every size change so each tab's width
 * can be set to an equal share of the measured width. Clicking a tab stores its index in
 * selectedPos, recolours every pair and then notifies the TabClickListener with that position. The
 * colour and selection setters only store values; the views pick them up when they are rebuilt or
 * recoloured.
 */
package com.cyrivia.otc.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrivia.otc.util.Utils;
import com.ok.coin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 带下划线的tab切换控件
 */
public class EasyTabView extends LinearLayout {

    private LinearLayout llContent;
    private LinearLayout llLine;
    /**
     * Either a list owned here, filled by the array setter, or the caller's own list when set
     * through setTitles(List).
     */
    private List<String> titles;
    /**
     * Set from the title count on each rebuild and used as the divisor for tab and underline
     * widths.
     */
    private int tabCount;

    private int selectedPos;
    private int colorSelectedUnderLine;
    private int colorSelectedText;
    private int colorNormalUnderLine;
    private int colorNormalText;
    private TabClickListener tabClickListener;

    public EasyTabView(Context context) {
        super(context);
        titles = new ArrayList<>();
        init(context);
    }

    public EasyTabView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        titles = new ArrayList<>();
        init(context);
    }

    public EasyTabView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        titles = new ArrayList<>();
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_easy_tab_view,this);
        selectedPos = 0;
        llContent = view.findViewById(R.id.llContent);
        llLine = view.findViewById(R.id.llLine);

        colorSelectedText = getResources().getColor(R.color.text_1798f2);
        colorNormalText = getResources().getColor(R.color.text_wallet_gray);
        colorSelectedUnderLine = getResources().getColor(R.color.text_login_selected);
        colorNormalUnderLine = getResources().getColor(R.color.text_login_normal);

    }

    /**
     * Clears both rows and recreates one text view and one underline per title, so the two rows
     * hold the same number of children in the same order. With no titles nothing is rebuilt, but
     * click handlers are still reattached to any existing children.
     */
    private void setTabItem() {

        if (titles != null && titles.size() > 0) {
            tabCount = titles.size();
            if (llContent.getChildCount() != 0) {
                llContent.removeAllViews();
            }
            if (llLine.getChildCount() != 0) {
                llLine.removeAllViews();
            }

            for (int i = 0 ; i < titles.size(); i++) {
                TextView tvChild;
                View vChild;
                if (i == selectedPos) {
                    tvChild = addContentView(true,titles.get(i));
                    vChild = addUnderLineView(true);
                } else {
                    tvChild = addContentView(false,titles.get(i));
                    vChild = addUnderLineView(false);
                }

                llContent.addView(tvChild);
                llLine.addView(vChild);
            }
        }


        if (llContent.getChildCount() != 0) {
            for (int j = 0 ; j < llContent.getChildCount(); j++) {

                View view = llContent.getChildAt(j);
                // The tag carries the tab's index so the shared click logic can recover it from
                // the clicked view.
                view.setTag(j);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Recolouring happens before the listener runs, so the listener sees the
                        // new selection already applied.
                        selectedPos = (int) v.getTag();
                        updateSelectedView();
                        if (tabClickListener != null) {
                            tabClickListener.onClick(v,selectedPos);
                        }
                    }
                });
            }
        }

        invalidate();
    }

    /**
     * Recolours in place without recreating views; it relies on llLine having a child at every
     * index llContent has, which setTabItem guarantees by adding them in pairs.
     */
    private void updateSelectedView() {

        for (int i = 0; i < llContent.getChildCount(); i++) {
            View viewText = llContent.getChildAt(i);
            View viewLine = llLine.getChildAt(i);

            if (viewText == null || viewText instanceof TextView == false) {
               continue;
            }
            if (i == selectedPos) {

                ((TextView)viewText).setTextColor(colorSelectedText);
                viewLine.setBackgroundColor(colorSelectedUnderLine);
            } else {
                ((TextView)viewText).setTextColor(colorNormalText);
                viewLine.setBackgroundColor(colorNormalUnderLine);
            }
        }

        invalidate();
    }

    private TextView addContentView(boolean isSelected, String title) {

        TextView textView = new TextView(getContext());

        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        // Before the first layout getWidth is 0, giving zero-width tabs; onSizeChanged rebuilds
        // with the real width, e.g. 1080 pixels over 3 tabs gives 360 each, with any remainder
        // dropped by integer division.
        params.width = getWidth()/tabCount;
        textView.setGravity(Gravity.CENTER);
        if (isSelected) {
            textView.setTextColor(colorSelectedText);
        } else {
            textView.setTextColor(colorNormalText);
        }
        textView.setText(title);
        // The size is converted from 14 sp to pixels here and applied as pixels, so it is scaled
        // only once.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2px(14));
        textView.setLayoutParams(params);
        return textView;
    }

    private View addUnderLineView(boolean isSelected) {

        View view = new View(getContext());
        // The underline is 2 dp tall and takes the same width share as its tab above it.
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Utils.dip2px(2));
        params.width = getWidth()/tabCount;
        if (isSelected) {
            view.setBackgroundColor(colorSelectedUnderLine);
        } else {
            view.setBackgroundColor(colorNormalUnderLine);
        }
        view.setLayoutParams(params);

        return view;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rebuilds on each size change so tab widths follow the view's current width.
        setTabItem();
    }

    public List<String> getTitles() {
        return titles;
    }

    public void setTitles(List<String> titles) {
        if (titles == null || titles.size() < 0) {
            return;
        }
        // The list is stored by reference, not copied.
        this.titles = titles;
        setTabItem();
    }

    public void setTitles(String[] titles) {
        if (titles == null || titles.length < 0) {
            return;
        }

        // Refills the current list in place, so a list passed earlier to setTitles(List) is
        // changed as well.
        if (this.titles != null && this.titles.size() > 0) {
            this.titles.clear();
        }

        for (String str : titles) {
            this.titles.add(str);
        }
        setTabItem();
    }

    public int getTabCount() {
        return tabCount;
    }

    /**
     * Only stores the count; setTabItem overwrites it from the title count on the next rebuild.
     */
    public void setTabCount(int tabCount) {
        this.tabCount = tabCount;
        invalidate();
    }

    public int getSelectedPos() {
        return selectedPos;
    }

    public void setSelectedPos(int selectedPos) {
        // Only stores the index and invalidates; tab colours change once setTabItem rebuilds or a
        // click recolours the tabs.
        this.selectedPos = selectedPos;
        invalidate();
    }

    public int getColorSelectedUnderLine() {
        return colorSelectedUnderLine;
    }

    public void setColorSelectedUnderLine(int colorSelectedUnderLine) {
        // This and the other colour setters affect only views created or recoloured afterwards, by
        // setTabItem or a tab click; existing children keep their colours until then.
        this.colorSelectedUnderLine = colorSelectedUnderLine;
        invalidate();
    }

    public int getColorSelectedText() {
        return colorSelectedText;
    }

    public void setColorSelectedText(int colorSelectedText) {
        this.colorSelectedText = colorSelectedText;
        invalidate();
    }

    public int getColorNormalUnderLine() {
        return colorNormalUnderLine;
    }

    public void setColorNormalUnderLine(int colorNormalUnderLine) {
        this.colorNormalUnderLine = colorNormalUnderLine;
        invalidate();
    }

    public int getColorNormalText() {
        return colorNormalText;
    }

    public void setColorNormalText(int colorNormalText) {
        this.colorNormalText = colorNormalText;
        invalidate();
    }

    public void setTabClickListener(TabClickListener tabClickListener) {
        this.tabClickListener = tabClickListener;
    }

    public interface TabClickListener {
        public void onClick(View v,int position);
    }
}
