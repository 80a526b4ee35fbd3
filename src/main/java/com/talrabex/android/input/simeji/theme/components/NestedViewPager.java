/*
 * Sizes a ViewPager to its current page when the adapter is a GalleryPagerAdapter. That page is
 * measured with unspecified height and the result is stored in calculateHeight. The pager is then
 * measured again with an exact height of at least minHeight. Other adapters, or no current page,
 * keep the incoming spec.
 */
package com.talrabex.android.input.simeji.theme.components;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class NestedViewPager extends ViewPager{
    private int calculateHeight;
    private int minHeight;

    public NestedViewPager(Context context) {
        super(context);
    }

    public NestedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns the page's own measured height before minHeight is applied. It stays 0 until a
     * GalleryPagerAdapter page has been measured.
     */
    public int getCalculateHeight() {
        return calculateHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        PagerAdapter adapter = getAdapter();
        if (adapter != null && adapter instanceof GalleryPagerAdapter) {
            View view = ((GalleryPagerAdapter) adapter).getCurrentView();
            if (view != null) {
                view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                calculateHeight = view.getMeasuredHeight();
                // A page of 300 px with minHeight 400 gives an exact 400 px spec, and a page of
                // 500 px gives 500 px.
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(calculateHeight < minHeight ? minHeight : calculateHeight, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Takes effect on the next measure pass. It is 0 by default, so no floor applies.
     */
    public void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
    }
}
