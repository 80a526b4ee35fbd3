package com.talrabex.android.input.simeji.common.ui.res;

import com.talrabex.android.input.simeji.global.sticker.emotionalemojisticker.R;

public class WidgetResources {

    public static class Styleable {
        public static final int[] ConstrainLayout = R.styleable.ConstrainLayout;
        public static final int[] ViewPagerTabs = R.styleable.ViewPagerTabs;
    }
}
