/*
 * Draws a tab bar for a ViewPager: one equally weighted TextView per page goes into the tab
 * container, and a selection indicator moves by scrolling the strip layout's content. setViewPager
 * registers this view as the pager's page listener and builds the tabs. Pager events restyle the
 * tabs and call setSelection, which starts a Scroller animation that computeScroll plays frame by
 * frame. Tab width comes from the measured width, so until layout gives a nonzero size a selection
 * is kept pending and applied on the next populateTabs. onFinishInflate must have run, finding the
 * child views, before any tabs are built.
 */
package com.talrabex.android.input.simeji.theme.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.talrabex.android.input.simeji.global.sticker.emotionalemojisticker.R;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerTabs extends LinearLayout implements ViewPager.OnPageChangeListener {
    /**
     * -1 means no tab. selection is the tab the indicator is at or moving to; previousSelection is
     * where its last animation began.
     */
    private int previousSelection = -1;
    private int selection = -1;
    private LinearLayout tabStrip;
    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private LinearLayout tabContainer;
    private int tabLayoutId = -1;
    private int tabWidth;
    private View tabStripView;
    private Scroller scroller;
    /**
     * Holds a selection requested while tabWidth was 0; populateTabs applies it ahead of the
     * current selection once the width is known.
     */
    private int pendingSelection = -1;
    /**
     * Tab views by position, kept across clearTabs so that populateTabs reuses them instead of
     * inflating new ones.
     */
    private List<TextView> tabViews;

    public ViewPagerTabs(Context context) {
        this(context, null);
    }

    public ViewPagerTabs(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewPagerTabs(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ViewPagerTabs);
        // Tab views are inflated from this layout, whose root must be a TextView;
        // include_view_pager_title_view is used when the attribute is absent.
        this.tabLayoutId = typedArray.getResourceId(R.styleable.ViewPagerTabs_tabLayout, R.layout.include_view_pager_title_view);
        typedArray.recycle();
    }

    private void animateScrollTo(int fromTab, int toTab) {
        if (this.scroller != null)
            this.scroller.abortAnimation();
        this.scroller = new Scroller(getContext());
        // Offsets are negative because scrolling to -x shows the content shifted right by x. With
        // tabWidth 200, moving from tab 0 to tab 2 scrolls from 0 to -400 over 800 ms.
        int fromX = fromTab * -this.tabWidth;
        int toX = toTab * -this.tabWidth;
        this.scroller.startScroll(fromX, 0, toX - fromX, 0, 800);
        invalidate();
    }

    private void addTab(int position, CharSequence title) {
        TextView tabView;
        // Views are reused by position, so each gets its click listener only once. The position
        // tag is refreshed on every call and read back by tabClickListener.
        if (position < this.tabViews.size()) {
            tabView = this.tabViews.get(position);
        } else {
            tabView = (TextView) View.inflate(getContext(), this.tabLayoutId, null);
            tabView.setOnClickListener(this.tabClickListener);
            this.tabViews.add(tabView);
        }
        tabView.setTag(Integer.valueOf(position));
        tabView.setText(title);
        tabView.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
        // Width 0 with weight 1 splits the container equally among all tabs.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0F);
        this.tabContainer.addView(tabView, layoutParams);
    }

    private void clearTabs() {
        // Only detaches the views; tabViews keeps them for reuse.
        this.tabContainer.removeAllViews();
    }

    public void populateTabs() {
        clearTabs();
        if (this.pagerAdapter != null) {
            int tabCount = this.pagerAdapter.getCount();
            if (tabCount > 0) {
                // Example: a measured width of 1080 over 3 pages gives 360. Before first layout
                // the width is 0, so the indicator is hidden, and onSizeChanged calls back here
                // once a size is known.
                int newTabWidth = getMeasuredWidth() / tabCount;
                if ((this.tabWidth != newTabWidth) && (newTabWidth != 0)) {
                    this.tabWidth = newTabWidth;
                    ViewGroup.LayoutParams layoutParams = this.tabStripView.getLayoutParams();
                    layoutParams.width = this.tabWidth;
                    this.tabStripView.setLayoutParams(layoutParams);
                    // The indicator's offset is in pixels of the old width; move it under the
                    // selected tab at the new one.
                    if (this.selection != -1)
                        animateScrollTo(this.selection, this.selection);
                    // The indicator is made visible and laid out again from a posted task, after
                    // its new width has been set.
                    this.tabStripView.post(new Runnable() {
                        @Override
                        public void run() {
                            ViewPagerTabs.this.tabStripView.setVisibility(View.VISIBLE);
                            ViewPagerTabs.this.tabStripView.requestLayout();
                        }
                    });
                } else if (newTabWidth == 0) {
                    this.tabStripView.setVisibility(View.INVISIBLE);
                }
            }
            for (int position = 0; position < tabCount; position++)
                addTab(position, this.pagerAdapter.getPageTitle(position));
            // A pending selection wins over the current one; with neither, the first tab is
            // chosen.
            int selected = 0;
            if (this.pendingSelection != -1) {
                selected = this.pendingSelection;
            } else if (this.selection != -1) {
                selected = this.selection;
            }
            // With no pages there is no tab to select.
            if (tabCount > 0)
                setSelection(selected);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Events are passed on to the outside listener, because the pager itself holds only this
        // view as its listener.
        if (this.pageChangeListener != null)
            this.pageChangeListener.onPageSelected(position);
        // Every tab is restyled: the tab at position gets the medium font and darker text, the
        // rest the regular font and lighter text. The indicator then moves.
        for (int i = 0; i < this.tabViews.size(); i++) {
            TextView tabView = this.tabViews.get(i);
            if (position == i) {
                tabView.setSelected(true);
                tabView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                tabView.setTextColor(Color.parseColor("#BD000000"));
            } else {
                tabView.setSelected(false);
                tabView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
                tabView.setTextColor(Color.parseColor("#4D000000"));
            }
        }

        setSelection(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (this.pageChangeListener != null)
            this.pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    public void setViewPager(ViewPager viewPager, PagerAdapter pagerAdapter) {
        if (this.viewPager != null)
            this.viewPager.setOnPageChangeListener(null);
        this.viewPager = viewPager;
        this.viewPager.setOnPageChangeListener(this);
        this.pagerAdapter = pagerAdapter;
        populateTabs();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (this.pageChangeListener != null)
            this.pageChangeListener.onPageScrollStateChanged(state);
    }

    public void highlightTab(int position) {
        // Changes only each tab's selected state; selection, fonts and the indicator are left
        // alone, and an out-of-range position leaves every tab unselected.
        if (this.tabViews != null)
            for (int i = 0; i < this.tabViews.size(); i++) {
                this.tabViews.get(i).setSelected(false);
                if ((position < this.tabViews.size()) && (position >= 0))
                    this.tabViews.get(position).setSelected(true);
            }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // The framework calls this while drawing; each call applies the scroller's current offset
        // to the strip and asks for another frame until the animation ends.
        if ((this.scroller != null) && (this.scroller.computeScrollOffset())) {
            int x = this.scroller.getCurrX();
            int y = this.scroller.getCurrY();
            this.tabStrip.scrollTo(x, y);
            postInvalidate();
        }
    }

    public int getSelection() {
        // Stays -1 until a tab has been selected while the tab width was known.
        return this.selection;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The list is created here, so addTab, onPageSelected and setSelection all need inflation
        // to have finished; the three child ids must exist in the inflated layout.
        this.tabViews = new ArrayList<>();
        setOrientation(LinearLayout.VERTICAL);
        this.tabContainer = (LinearLayout) findViewById(R.id.view_pager_tab_container);
        this.tabStrip = (LinearLayout) findViewById(R.id.view_pager_tab_strip);
        this.tabStripView = findViewById(R.id.view_pager_tab_strip_view);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        populateTabs();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setSelection(int position) {
        if (this.selection != position) {
            // Moving the indicator needs a known tabWidth; while it is 0 the request is only
            // remembered.
            if (this.tabWidth != 0) {
                this.previousSelection = this.selection;
                this.selection = position;
                this.pendingSelection = -1;
                // The first selection has no earlier tab, so its animation starts and ends at
                // position and the indicator appears there without sliding.
                if (this.previousSelection == -1)
                    this.previousSelection = position;
                animateScrollTo(this.previousSelection, position);
            } else {
                // Width not known yet; applied on the next populateTabs().
                this.pendingSelection = position;
            }
        }
        // Styling runs even when the selection is unchanged or deferred; position must be a valid
        // tab index.
        this.tabViews.get(position).setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        this.tabViews.get(position).setTextColor(Color.parseColor("#BD000000"));
    }

    public final View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object tag = view.getTag();
            if (tag instanceof Integer) {
                // The tag is the page position that addTab stored on this view.
                int position = (Integer) tag;
                if (ViewPagerTabs.this.viewPager != null)
                    ViewPagerTabs.this.viewPager.setCurrentItem(position);
            }
        }
    };
}
