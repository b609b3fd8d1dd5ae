/*
 * Builds one TextView per adapter page in a horizontal LinearLayout inside this scroll view, and
 * keeps the selected tab styled and scrolled into view. setViewPager registers an internal
 * listener on the pager that restyles the tabs when a page is selected and forwards every event to
 * an optional delegate. A tab tap sets the pager's current item, which then fires that same
 * listener. Tabs are rebuilt only by notifyDataSetChanged, so it must be called again when the
 * adapter's pages or titles change.
 */
package com.free.data.recharge.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tab titles (the pager adapter's page titles) over a ViewPager: a tap selects the page,
 * the highlighted tab follows the pager.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    private static final int SELECTED_COLOR = Color.WHITE;
    /**
     * White at 0xB3 = 179 of 255 alpha, about 70% opaque.
     */
    private static final int OTHER_COLOR = 0xB3FFFFFF;
    private LinearLayout tabsContainer;
    private ViewPager pager;
    /**
     * Optional, so every forward checks for null.
     */
    private ViewPager.OnPageChangeListener delegate;
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (delegate != null) {
                delegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Restyles before forwarding, so the delegate already sees the new tab state.
            select(position);
            if (delegate != null) {
                delegate.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegate != null) {
                delegate.onPageScrollStateChanged(state);
            }
        }
    };

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Fill viewport lets the weighted tabs stretch across the strip when they are narrower
        // than it in total.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        if (this.pager != null) {
            // Detaches from the previous pager so it no longer drives this strip.
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        // Adds rather than replaces, so other listeners already on the pager keep working.
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    /** Listener that gets the pager's page changes through the strip. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Events are forwarded as they happen, so this can be set before or after setViewPager.
        delegate = listener;
    }

    /** Rebuilds the tabs from the pager's adapter. */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        // setViewPager must have been called first, since pager is otherwise null here.
        PagerAdapter adapter = pager.getAdapter();
        // A null adapter gives zero tabs, and only the selection below runs.
        int count = adapter == null ? 0 : adapter.getCount();
        // 12dp converted to pixels for this display, for example 24 px at density 2.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; i < count; i++) {
            // A final copy of the index, captured by the click listener below.
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            // A null title shows as an empty tab.
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(padding, padding, padding, padding);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // WRAP_CONTENT with weight 1 shares spare width equally when the tabs fit; when they
            // don't, the row grows wider than the strip and scrolls.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
        }
        // onPageSelected does not fire for the starting page, so the current page is styled here.
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        // Every tab is visited, so a position past the end leaves all tabs unselected and nothing
        // scrolls.
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            boolean selected = i == position;
            tab.setSelected(selected);
            tab.setTextColor(selected ? SELECTED_COLOR : OTHER_COLOR);
            tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            if (selected) {
                // Centres the tab: left 400, width 100 and strip width 300 give 400 - 150 + 50 =
                // 300, and the first tabs clamp to 0. Before layout, positions and widths are 0,
                // so a rebuild scrolls to 0.
                smoothScrollTo(Math.max(0, tab.getLeft() - getWidth() / 2 + tab.getWidth() / 2), 0);
            }
        }
    }
}
