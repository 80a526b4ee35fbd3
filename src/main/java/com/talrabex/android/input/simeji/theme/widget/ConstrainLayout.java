/*
 * A FrameLayout that forces itself, and through an exact second measure its children, to a
 * width-to-height ratio. The ratio comes from the XML attributes ratioWidth, ratioHeight and
 * ratioMode, each defaulting to 1. The first super.onMeasure gives the size the parent allows; one
 * side is then recomputed from the other. A mode other than 1 or 2 keeps the first measured size
 * but still re-measures exactly.
 */
package com.talrabex.android.input.simeji.theme.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.talrabex.android.input.simeji.global.sticker.emotionalemojisticker.R;

public class ConstrainLayout extends FrameLayout {
    private int ratioMode;
    private int ratioWidth;
    private int ratioHeight;

    public ConstrainLayout(Context context) {
        super(context);
        readAttributes(null, 0);
    }

    public ConstrainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs, 0);
    }

    public ConstrainLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs, defStyleAttr);
    }

    private void readAttributes(AttributeSet attrs, int defStyleAttr) {
        // With null attrs, as from the one-argument constructor, every value falls back to 1,
        // giving a square sized from the width.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ConstrainLayout, defStyleAttr, 0);
        this.ratioWidth = typedArray.getInt(R.styleable.ConstrainLayout_ratioWidth, 1);
        this.ratioHeight = typedArray.getInt(R.styleable.ConstrainLayout_ratioHeight, 1);
        this.ratioMode = typedArray.getInt(R.styleable.ConstrainLayout_ratioMode, 1);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Mode 1 derives the height from the width, mode 2 the width from the height.
        if (this.ratioMode == 1) {
            // Integer math truncates: width 300 at ratio 16:9 gives 300 * 9 / 16 = 168. ratioWidth
            // must not be 0 here, nor ratioHeight in mode 2.
            height = width * this.ratioHeight / this.ratioWidth;
        } else if (this.ratioMode == 2) {
            width = height * this.ratioWidth / this.ratioHeight;
        }
        // The second measure forces children to the computed size.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
