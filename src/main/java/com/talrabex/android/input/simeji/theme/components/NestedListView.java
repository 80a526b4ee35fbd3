/*
 * Lets a ListView report the full height of its rows so it can sit inside a scrolling parent.
 * onMeasure runs the normal ListView measure and then replaces the height with measureListHeight's
 * result.
 */
package com.talrabex.android.input.simeji.theme.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class NestedListView extends ListView {
    public NestedListView(Context context) {
        super(context);
    }

    public NestedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * An EXACTLY spec keeps the height that super.onMeasure set, and a null or empty adapter gives
     * 0. Otherwise the result is the sum of each row's measured height plus one divider per item,
     * capped at the spec size under AT_MOST. For example, three 50 px rows with 2 px dividers give
     * 156, and an AT_MOST of 120 returns 120.
     */
    private int measureListHeight(int widthMeasureSpec, int heightMeasureSpec) {
        int listHeight = 0;
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            return getMeasuredHeight();
        }
        int listHeightSpec = MeasureSpec.getSize(heightMeasureSpec);
        ListAdapter adapter = getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return listHeight;
        } else {
            int adapterCount = adapter.getCount();
            int headerCount = getHeaderViewsCount();
            for (int i = 0; i < adapterCount; i++) {
                View view;
                // Header positions reuse the attached child at that position instead of asking the
                // adapter for a view, while the list shows it.
                if (i < headerCount && getChildAt(i - getFirstVisiblePosition()) != null) {
                    view = getChildAt(i - getFirstVisiblePosition());
                } else {
                    // Non-header positions get a new view from the adapter with no recycled view,
                    // so every row is built again on each measure.
                    view = adapter.getView(i, null, this);
                }
                // Each row is measured with the list's own width and height specs.
                view.measure(widthMeasureSpec, heightMeasureSpec);
                listHeight += view.getMeasuredHeight();
            }
            // The divider height is counted once per item, including after the last one.
            listHeight += getDividerHeight() * adapterCount;
            if (mode == MeasureSpec.AT_MOST && listHeight > listHeightSpec) {
                return listHeight > listHeightSpec ? listHeightSpec : listHeight;
            }
            return listHeight;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = measureListHeight(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), height);
    }
}
