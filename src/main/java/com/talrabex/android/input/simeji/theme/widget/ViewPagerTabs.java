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
    private int pendingSelection = -1;
    private List<TextView> tabViews;

    public ViewPagerTabs(Context paramContext) {
        this(paramContext, null);
    }

    public ViewPagerTabs(Context paramContext, AttributeSet paramAttributeSet) {
        this(paramContext, paramAttributeSet, 0);
    }

    public ViewPagerTabs(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
        TypedArray localTypedArray = paramContext.obtainStyledAttributes(paramAttributeSet, R.styleable.ViewPagerTabs);
        this.tabLayoutId = localTypedArray.getResourceId(R.styleable.ViewPagerTabs_tabLayout, R.layout.include_view_pager_title_view);
        localTypedArray.recycle();
    }

    private void animateScrollTo(int paramInt1, int paramInt2) {
        if (this.scroller != null)
            this.scroller.abortAnimation();
        this.scroller = new Scroller(getContext());
        // Tab indexes become pixel offsets; negative because scrollTo moves the strip's content,
        // so the indicator shifts right as the index grows.
        paramInt1 *= -this.tabWidth;
        paramInt2 *= -this.tabWidth;
        // Any running animation was aborted above, so each selection starts a fresh 800 ms slide
        // from the old tab to the new.
        this.scroller.startScroll(paramInt1, 0, paramInt2 - paramInt1, 0, 800);
        invalidate();
    }

    private void addTab(int paramInt, CharSequence paramCharSequence) {
        TextView localTextView;
        // Existing TextViews are reused by position, so repopulating keeps their click listener
        // and adds only what is missing.
        if (paramInt < this.tabViews.size()) {
            localTextView = (TextView) this.tabViews.get(paramInt);
        } else {
            localTextView = (TextView) View.inflate(getContext(), this.tabLayoutId, null);
            localTextView.setOnClickListener(this.tabClickListener);
            this.tabViews.add(localTextView);
        }
        // The position tag is what tabClickListener reads to choose the page.
        localTextView.setTag(Integer.valueOf(paramInt));
        localTextView.setText(paramCharSequence);
        localTextView.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
        LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(0, -1, 1.0F);
        this.tabContainer.addView(localTextView, localLayoutParams);
    }

    private void clearTabs() {
        this.tabContainer.removeAllViews();
    }

    public void populateTabs() {
        clearTabs();
        if (this.pagerAdapter != null) {
            int tabCount = this.pagerAdapter.getCount();
            if (tabCount > 0) {
                // Each tab gets an equal share of the measured width; before the first layout this
                // is 0 and the indicator stays hidden.
                int j = getMeasuredWidth() / tabCount;
                if ((this.tabWidth != j) && (j != 0)) {
                    this.tabWidth = j;
                    ViewGroup.LayoutParams localLayoutParams = this.tabStripView.getLayoutParams();
                    localLayoutParams.width = this.tabWidth;
                    this.tabStripView.setLayoutParams(localLayoutParams);
                    // The indicator's offset is in pixels of the old width; move it under the
                    // selected tab at the new one.
                    if (this.selection != -1)
                        animateScrollTo(this.selection, this.selection);
                    // Shown on a later frame so the new width is applied before the indicator
                    // appears.
                    this.tabStripView.post(new Runnable() {
                        @Override
                        public void run() {
                            ViewPagerTabs.this.tabStripView.setVisibility(View.VISIBLE);
                            ViewPagerTabs.this.tabStripView.requestLayout();
                        }
                    });
                } else if (j == 0) {
                    this.tabStripView.setVisibility(View.INVISIBLE);
                }
            }
            for (int j = 0; j < tabCount; j++)
                addTab(j, this.pagerAdapter.getPageTitle(j));
            int i = 0;
            // A selection deferred while the width was 0 wins, then the current one, else the
            // first tab.
            if (this.pendingSelection != -1) {
                i = this.pendingSelection;
            } else if (this.selection != -1) {
                i = this.selection;
            }
            // With no pages there is no tab to select.
            if (tabCount > 0)
                setSelection(i);
        }
    }

    @Override
    public void onPageSelected(int paramInt) {
        if (this.pageChangeListener != null)
            this.pageChangeListener.onPageSelected(paramInt);
        // Only tabs that have been inflated are restyled; positions past tabViews.size() are
        // skipped.
        for (int i = 0; i < this.tabViews.size(); i++) {
            TextView localTextView = (TextView) this.tabViews.get(i);
            Typeface localTypeface;
            if (paramInt == i) {
                localTextView.setSelected(true);
                localTypeface = Typeface.create("sans-serif-medium", 0);
                ((TextView) this.tabViews.get(i)).setTypeface(localTypeface);
                ((TextView) this.tabViews.get(i)).setTextColor(Color.parseColor("#BD000000"));
            } else {
                localTextView.setSelected(false);
                localTypeface = Typeface.create("sans-serif", 0);
                ((TextView) this.tabViews.get(i)).setTypeface(localTypeface);
                ((TextView) this.tabViews.get(i)).setTextColor(Color.parseColor("#4D000000"));
            }
        }

        setSelection(paramInt);
    }

    @Override
    public void onPageScrolled(int paramInt1, float paramFloat, int paramInt2) {
        if (this.pageChangeListener != null)
            this.pageChangeListener.onPageScrolled(paramInt1, paramFloat, paramInt2);
    }

    public void setViewPager(ViewPager paramViewPager, PagerAdapter paramPagerAdapter) {
        // Detaches from the old pager so it no longer drives these tabs.
        if (this.viewPager != null)
            this.viewPager.setOnPageChangeListener(null);
        this.viewPager = paramViewPager;
        this.viewPager.setOnPageChangeListener(this);
        this.pagerAdapter = paramPagerAdapter;
        populateTabs();
    }

    @Override
    public void onPageScrollStateChanged(int paramInt) {
        if (this.pageChangeListener != null)
            this.pageChangeListener.onPageScrollStateChanged(paramInt);
    }

    public void highlightTab(int paramInt) {
        if (this.tabViews != null)
            for (int i = 0; i < this.tabViews.size(); i++) {
                ((TextView) this.tabViews.get(i)).setSelected(false);
                // Out-of-range positions leave every tab unselected.
                if ((paramInt < this.tabViews.size()) && (paramInt >= 0))
                    ((TextView) this.tabViews.get(paramInt)).setSelected(true);
            }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if ((this.scroller != null) && (this.scroller.computeScrollOffset())) {
            int i = this.scroller.getCurrX();
            int j = this.scroller.getCurrY();
            // Keeps advancing the indicator animation each frame until the scroller finishes.
            this.tabStrip.scrollTo(i, j);
            postInvalidate();
        }
    }

    public int getSelection() {
        return this.selection;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views must be found here; populateTabs and addTab rely on these fields and fail if
        // the layout lacks them.
        this.tabViews = new ArrayList();
        setOrientation(LinearLayout.VERTICAL);
        this.tabContainer = ((LinearLayout) findViewById(R.id.view_pager_tab_container));
        this.tabStrip = ((LinearLayout) findViewById(R.id.view_pager_tab_strip));
        this.tabStripView = findViewById(R.id.view_pager_tab_strip_view);
    }

    @Override
    protected void onSizeChanged(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
        super.onSizeChanged(paramInt1, paramInt2, paramInt3, paramInt4);
        populateTabs();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener paramOnPageChangeListener) {
        this.pageChangeListener = paramOnPageChangeListener;
    }

    public void setSelection(int paramInt) {
        if (this.selection != paramInt) {
            if (this.tabWidth != 0) {
                // The first selection has no previous tab, so it starts at its own position and no
                // slide is visible.
                this.previousSelection = this.selection;
                this.selection = paramInt;
                this.pendingSelection = -1;
                if (this.previousSelection == -1)
                    this.previousSelection = paramInt;
                animateScrollTo(this.previousSelection, paramInt);
            } else {
                // Width not known yet; applied on the next populateTabs().
                this.pendingSelection = paramInt;
            }
        }
        // Styling runs even when the selection is unchanged or deferred; paramInt must be a valid
        // tab index.
        Typeface localTypeface = Typeface.create("sans-serif-medium", 0);
        ((TextView) this.tabViews.get(paramInt)).setTypeface(localTypeface);
        ((TextView) this.tabViews.get(paramInt)).setTextColor(Color.parseColor("#BD000000"));
    }

    public final View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View paramView) {
            Object localObject = paramView.getTag();
            if ((localObject instanceof Integer)) {
                int i = ((Integer) localObject).intValue();
                if (ViewPagerTabs.this.viewPager != null)
                    ViewPagerTabs.this.viewPager.setCurrentItem(i);
            }
        }
    };
}
