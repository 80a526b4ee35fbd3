/*
 * Keeps vertical drags for this scroll view while leaving mostly horizontal drags to its children.
 * From each ACTION_DOWN it sums absolute x and y movement. A move where the x total is larger
 * returns false, so the child keeps the gesture. Otherwise NestedScrollView decides, and any event
 * with two pointers is intercepted. For example, moves of (5, 2) then (3, 4) give totals 8 and 6,
 * so horizontal wins.
 */
package com.talrabex.android.input.simeji.theme.components;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ExtApkNestedScrollView extends NestedScrollView{
    private float lastX;
    private float lastY;
    private float totalDx;
    private float totalDy;
    public ExtApkNestedScrollView(Context context) {
        super(context);
    }

    public ExtApkNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtApkNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The totals restart on each new gesture, so earlier drags do not bias the
                // comparison.
                totalDx = 0;
                totalDy = 0;
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float currX = ev.getX();
                float currY = ev.getY();
                totalDx = totalDx + Math.abs(currX - lastX);
                totalDy = totalDy + Math.abs(currY - lastY);
                lastX = currX;
                lastY = currY;
                // Once horizontal movement leads, super is skipped for this move, and the gesture
                // is left to the child.
                if (totalDx > totalDy) {
                    return false;
                }
                break;
        }
        boolean intercepted = super.onInterceptTouchEvent(ev);
        // Two-finger events are claimed even when NestedScrollView would not intercept them.
        if (intercepted || (ev.getPointerCount() == 2)) {
            return true;
        }
        return false;
    }
}
