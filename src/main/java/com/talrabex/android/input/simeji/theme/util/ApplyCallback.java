package com.talrabex.android.input.simeji.theme.util;

public interface ApplyCallback {
    void onApply();
    /**
     * packageType is 1 or 2 as sent by ThemeApplier.
     */
    void onOpenApp(int packageType, String packageName);
}
