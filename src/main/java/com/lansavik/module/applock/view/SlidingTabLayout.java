package com.lansavik.module.applock.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.lansavik.module.applock.R;

/**
 * Horizontally scrolling tab row for a ViewPager; tabStrip holds one child per page, in page
 * order.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Allows complete control over the colors drawn in the tab layout. Set with
     * {@link #setCustomTabColorizer(TabColorizer)}.
     */
    public interface TabColorizer {

        /**
         * @return return the color of the indicator used when {@code position}
         * is selected.
         */
        int getIndicatorColor(int position);
        /**
         * @return return the color of the divider drawn to the right of {@code position}.
         */
        int getDividerColor(int position);
    };

    private int tabViewLayoutId;

    private int tabViewTextViewId;

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private PageChangeListener tabPageChangeListener;

    /**
     * 24dp in pixels; e.g. 48px at density 2.
     */
    private int tabScrollOffset;

    public SlidingTabStrip getmTabStrip() {
        return tabStrip;
    }

    private final SlidingTabStrip tabStrip;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Disable the Scroll Bar
        setHorizontalScrollBarEnabled(false);
        // Make sure that the Tab Strips fills this View
        setFillViewport(true);

        tabScrollOffset = (int) (24 * getResources().getDisplayMetrics().density);

        // The strip is the only direct child, as HorizontalScrollView requires.
        tabStrip = new SlidingTabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Set the custom {@link TabColorizer} to be used.
     *
     * If you only require simple custmisation then you can use
     * {@link #setSelectedIndicatorColors(int...)} to achieve
     * similar effects.
     */
    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.setCustomTabColorizer(tabColorizer);
    }

    /**
     * Sets the colors to be used for indicating the selected tab. These colors are treated as a
     * circular array. Providing one color will mean that all tabs are indicated with the same color.
     */
    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.setSelectedIndicatorColors(colors);
    }

    public void setIndicatorHeight(int height){
        tabStrip.setIndicatorHeight(height);
    }

    public void updateIndicator(int position , int offset){

        tabStrip.updateIndicatorPosition(position,offset);
    }

    /**
     * Sets the colors to be used for tab dividers. These colors are treated as a circular array.
     * Providing one color will mean that all tabs are indicated with the same color.
     */
    public void setDividerColors(int... colors) {
        tabStrip.setDividerColors(colors);
    }

    /**
     * Set the {@link ViewPager.OnPageChangeListener}. When using {@link SlidingTabLayout} you are
     * required to set any {@link ViewPager.OnPageChangeListener} through this method. This is so
     * that the layout can update it's scroll position correctly.
     *
     * @see ViewPager#setOnPageChangeListener(ViewPager.OnPageChangeListener)
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    /**
     * Set the custom layout to be inflated for the tab views.
     *
     * @param layoutResId Layout id to be inflated
     * @param textViewId id of the {@link TextView} in the inflated view
     */
    public void setTabViewResources(int layoutResId, int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    /** The name the main screen uses for {@link #setTabViewResources(int, int)}. */
    public void setCustomTabView(int layoutResId, int textViewId) {
        setTabViewResources(layoutResId, textViewId);
    }

    /** The name the main screen uses for {@link #setViewPager(ViewPager, int)}. */
    public void setupWithViewPager(ViewPager viewPager, int width) {
        setViewPager(viewPager, width);
    }

    /** Shows (View.VISIBLE) or hides the red dot of the tab at {@code position}. */
    public void setTabIndicator(int position, int visibility) {
        View tab = tabStrip.getChildAt(position);
        View title = tab == null || tabViewTextViewId == 0 ? tab : tab.findViewById(tabViewTextViewId);
        if (title instanceof RedTipTextView) {
            ((RedTipTextView) title).setTipVisibility(visibility);
        }
    }

    private int tabWidth;

    /**
     * Sets the associated view pager. Note that the assumption here is that the pager content
     * (number of tabs and tab titles) does not change after this call has been made.
     */
    public void setViewPager(ViewPager viewPager,int width) {
        // viewPager and its adapter must be non-null with at least one page. Integer division:
        // 1080 / 4 = 270, 1080 / 7 = 154, and the remainder is dropped.
        tabWidth = width/viewPager.getAdapter().getCount();

        // Clearing first keeps repeated calls from duplicating tabs.
        tabStrip.removeAllViews();

        if (this.viewPager != null && tabPageChangeListener != null) {
            this.viewPager.removeOnPageChangeListener(tabPageChangeListener);
        }
        this.viewPager = viewPager;
        if (viewPager != null) {
            tabPageChangeListener = new PageChangeListener();
            viewPager.addOnPageChangeListener(tabPageChangeListener);
            populateTabStrip();
        }
    }

    /**
     * Create a default view to be used for tabs. This is called if a custom tab view is not set via
     * {@link #setTabViewResources(int, int)}.
     */
    @SuppressLint("NewApi")
    protected TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setGravity(Gravity.CENTER);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        // Every tab gets the same fixed width.
        textView.setWidth(tabWidth);

        if (Build.VERSION.SDK_INT >= 11) {
            // If we're running on Honeycomb or newer, then we can use the Theme's
            // selectableItemBackground to ensure that the View has a pressed state
            TypedValue outValue = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground,
                    outValue, true);
            textView.setBackgroundResource(outValue.resourceId);
        }

        if (Build.VERSION.SDK_INT >= 14) {
            // If we're running on ICS or newer, enable all-caps to match the Action Bar tab style
            textView.setAllCaps(true);
        }

        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);

        return textView;
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = viewPager.getAdapter();
        final View.OnClickListener tabClickListener = new TabClickListener();

        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = null;
            TextView tabTitleView = null;

            // A custom layout must contain a TextView with tabViewTextViewId; its text is set
            // unconditionally below.
            if (tabViewLayoutId != 0) {
                // If there is a custom tab view layout id set, try and inflate it
                tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip,
                        false);
                tabTitleView = (TextView) tabView.findViewById(tabViewTextViewId);
                tabTitleView.setGravity(Gravity.CENTER);
                tabTitleView.setWidth(tabWidth);
                int padding = (int) (16 * getResources().getDisplayMetrics().density);
                tabTitleView.setPadding(padding, padding, padding, padding);
            }

            if (tabView == null) {
                tabView = createDefaultTabView(getContext());
            }

            // A default tab is itself the TextView.
            if (tabTitleView == null && TextView.class.isInstance(tabView)) {
                tabTitleView = (TextView) tabView;
            }

            tabTitleView.setText(adapter.getPageTitle(i));
            // Page 0 starts highlighted; onPageSelected recolours once the selection changes.
            tabTitleView.setTextColor(i == 0 ? Color.WHITE : getResources().getColor(R.color.white_60));
            tabView.setOnClickListener(tabClickListener);

            tabStrip.addView(tabView);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (viewPager != null) {
            // Scrolling waits until attach, when the current item is known to the strip.
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    private TextView getTabTitleView(int index) {
        View tab = tabStrip.getChildAt(index);
        return (TextView) (tab == null || tabViewLayoutId == 0 ? tab : tab.findViewById(tabViewTextViewId));
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = tabStrip.getChildCount();
        // Ignores indexes outside the strip, including an empty strip.
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }

        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;

            // Pulls the selected tab 24dp in from the left edge, except for the first tab at rest,
            // which stays at scroll 0.
            if (tabIndex > 0 || positionOffset > 0) {
                // If we're not at the first child and are mid-scroll, make sure we obey the offset
                targetScrollX -= tabScrollOffset;
            }

            scrollTo(targetScrollX, 0);
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = tabStrip.getChildCount();
            if ((position < 0) || (position >= tabStripChildCount)) {
                return;
            }

            tabStrip.updateIndicatorPosition(position, positionOffset);

            View selectedTitle = tabStrip.getChildAt(position);
            // Scroll follows the drag; e.g. offset 0.5 on a 270px tab adds 135px.
            int extraOffset = (selectedTitle != null)
                    ? (int) (positionOffset * selectedTitle.getWidth())
                    : 0;
            scrollToTab(position, extraOffset);

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Each tab's title TextView is looked up, inside a custom layout if one is set.
            TextView textView = getTabTitleView(position);
            textView.setTextColor(Color.WHITE);

            for (int i=0; i<tabStrip.getChildCount();i++){
                if (i!=position){
                    getTabTitleView(i).setTextColor(getResources().getColor(R.color.white_60));
                }
            }



            // Only when no drag or settle is active; while scrolling, onPageScrolled already moves
            // the indicator and scroll.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.updateIndicatorPosition(position, 0f);
                scrollToTab(position, 0);
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Remembered for onPageSelected; the outer listener still gets every state.
            scrollState = state;

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    private class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Matched by identity; a view not in the strip changes nothing.
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                if (v == tabStrip.getChildAt(i)) {
                    viewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }
}
