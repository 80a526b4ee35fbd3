package com.talrabex.android.input.simeji.theme.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.talrabex.android.input.simeji.global.sticker.emotionalemojisticker.R;

public class ConstrainLayout extends FrameLayout {
    private int ratioMode;
    private int ratioWidth;
    private int ratioHeight;

    public ConstrainLayout(Context paramContext) {
        super(paramContext);
        readAttributes(null, 0);
    }

    public ConstrainLayout(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        readAttributes(paramAttributeSet, 0);
    }

    public ConstrainLayout(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
        readAttributes(paramAttributeSet, paramInt);
    }

    private void readAttributes(AttributeSet paramAttributeSet, int paramInt) {
        TypedArray localTypedArray = getContext().obtainStyledAttributes(paramAttributeSet, R.styleable.ConstrainLayout, paramInt, 0);
        // Defaults give a 1:1 ratio and mode 1 when the attributes are missing.
        this.ratioWidth = localTypedArray.getInt(R.styleable.ConstrainLayout_ratioWidth, 1);
        this.ratioHeight = localTypedArray.getInt(R.styleable.ConstrainLayout_ratioHeight, 1);
        this.ratioMode = localTypedArray.getInt(R.styleable.ConstrainLayout_ratioMode, 1);
        localTypedArray.recycle();
    }

    @Override
    protected void onMeasure(int paramInt1, int paramInt2) {
        super.onMeasure(paramInt1, paramInt2);
        paramInt1 = getMeasuredWidth();
        paramInt2 = getMeasuredHeight();
        // Mode 1 derives the height from the width, mode 2 the width from the height.
        if (this.ratioMode == 1) {
            // Height is computed from width, e.g. width 300 with ratio 16:9 gives 300*9/16 = 168
            // after integer truncation. A ratio width of 0 would throw.
            paramInt2 = paramInt1 * this.ratioHeight / this.ratioWidth;
        } else if (this.ratioMode == 2) {
            paramInt1 = paramInt2 * this.ratioWidth / this.ratioHeight;
        }
        // The second measure forces children to the computed size; 1073741824 is
        // MeasureSpec.EXACTLY.
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(paramInt1, 1073741824), View.MeasureSpec.makeMeasureSpec(paramInt2, 1073741824));
    }
}
