/*
 * Builds its tabs from the bound pager's adapter and mirrors the pager into TabStrip through two
 * shared fields, position and offset, which TabStrip reads when it draws. InternalPageListener is
 * the only path from the pager back to the strip: scroll events move the indicator and the scroll
 * position, and selections mark the selected tab. setTabViewLayout and the colours must be set
 * before setViewPager, which inflates the tabs at once.
 */
package it.android.demi.elettronica.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A scrolling strip of tabs bound to a ViewPager: one tab per page, titled with the adapter's
 * page title. A click on a tab selects its page, and an indicator under the tabs follows the
 * pager. Tabs share out any width left over, so a few tabs fill the strip.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Holds one view per page in adapter order, so a child's index equals its page position.
     */
    private final TabStrip strip;
    private int tabLayoutId;
    private int tabTextViewId;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * One instance for the view's lifetime, so setViewPager can remove it from a previous pager
     * before adding it to a new one.
     */
    private final InternalPageListener internalListener = new InternalPageListener();

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // fillViewport stretches the strip to at least this view's width. The weight of 1 given to
        // each tab shares the spare width; when the tabs are wider than the view, the strip
        // scrolls.
        setFillViewport(true);
        strip = new TabStrip(context);
        addView(strip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Each tab is inflated from layoutId, and its title goes into the TextView textViewId.
     */
    public void setTabViewLayout(int layoutId, int textViewId) {
        tabLayoutId = layoutId;
        tabTextViewId = textViewId;
    }

    /**
     * Indicator colours, used in turn by page position.
     */
    public void setSelectedIndicatorColors(int... colors) {
        // With three colours, page 4 draws in colors[1]; an empty array draws no indicator.
        strip.colors = colors;
        strip.invalidate();
    }

    /**
     * Receives the pager's page changes after the strip has followed them.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /**
     * The pager must already have its adapter.
     */
    public void setViewPager(ViewPager pager) {
        // Detaching first keeps the old pager's events from moving this strip after a rebind.
        if (viewPager != null)
            viewPager.removeOnPageChangeListener(internalListener);
        viewPager = pager;
        pager.addOnPageChangeListener(internalListener);

        // Tabs are rebuilt from scratch, so calling this again after the adapter's count or titles
        // change brings the strip up to date.
        strip.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // attachToRoot is false because the strip adds the tab itself with its own weighted
            // params.
            View tab = inflater.inflate(tabLayoutId, strip, false);
            ((TextView) tab.findViewById(tabTextViewId)).setText(adapter.getPageTitle(i));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the field at click time, so the tab always targets the pager currently
                    // bound.
                    viewPager.setCurrentItem(position);
                }
            });
            strip.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
        }
        // No page event arrives for a pager that does not move, so the indicator, selection and
        // scroll are set here.
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        strip.position = position;
        // An offset of 0 puts the indicator wholly under the tab, with no animation.
        strip.offset = 0;
        for (int i = 0; i < strip.getChildCount(); i++)
            strip.getChildAt(i).setSelected(i == position);
        strip.invalidate();
        scrollToTab(position, 0);
    }

    /**
     * Centres the tab, shifted by offset times its width. Example: left 400, width 200, view width
     * 1080 and offset 0.5 give 400 + 100 - 440 = 60; HorizontalScrollView clamps values outside
     * its scroll range.
     */
    private void scrollToTab(int position, float offset) {
        View tab = strip.getChildAt(position);
        if (tab != null)
            scrollTo(tab.getLeft() + (int) (offset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2, 0);
    }

    private class InternalPageListener implements ViewPager.OnPageChangeListener {
        /**
         * Starts idle, like a pager at rest, so a selection before any drag goes through select.
         */
        private int state = ViewPager.SCROLL_STATE_IDLE;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the left page of the visible pair, and positionOffset is the fraction
            // scrolled toward the next page, from 0 up to below 1.
            strip.position = position;
            strip.offset = positionOffset;
            strip.invalidate();
            scrollToTab(position, positionOffset);
            if (pageChangeListener != null)
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageScrollStateChanged(int newState) {
            state = newState;
            if (pageChangeListener != null)
                pageChangeListener.onPageScrollStateChanged(newState);
        }

        @Override
        public void onPageSelected(int position) {
            // While idle (a tab click or setCurrentItem without scrolling) no onPageScrolled
            // moves the indicator, so it is placed here.
            if (state == ViewPager.SCROLL_STATE_IDLE)
                select(position);
            else
                for (int i = 0; i < strip.getChildCount(); i++)
                    strip.getChildAt(i).setSelected(i == position);
            if (pageChangeListener != null)
                pageChangeListener.onPageSelected(position);
        }
    }

    /**
     * The row of tabs; draws the indicator under the tab at position, moved by offset toward the
     * next one.
     */
    private static class TabStrip extends LinearLayout {
        int[] colors = {0xFF33B5E5};
        int position;
        float offset;
        private final Paint paint = new Paint();
        private final int indicatorHeight;

        TabStrip(Context context) {
            super(context);
            // ViewGroups skip onDraw by default; clearing this flag lets the indicator paint.
            setWillNotDraw(false);
            // 3 dp in pixels: at density 2.75 that is 8.25, which rounds to 8.
            indicatorHeight = Math.round(3 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = getChildAt(position);
            // The colour check also keeps the modulo below from dividing by zero.
            if (tab == null || colors.length == 0)
                return;
            float left = tab.getLeft(), right = tab.getRight();
            View next = getChildAt(position + 1);
            // Example: tab 200..400, next tab 400..700 and offset 0.25 give an indicator from 250
            // to 475.
            if (offset > 0 && next != null) {
                left += offset * (next.getLeft() - left);
                right += offset * (next.getRight() - right);
            }
            // The colour depends on position only, so it changes in one step when the next page
            // becomes position.
            paint.setColor(colors[position % colors.length]);
            canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), paint);
        }
    }
}
