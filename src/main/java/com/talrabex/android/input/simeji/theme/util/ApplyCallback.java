package com.talrabex.android.input.simeji.theme.util;

public interface ApplyCallback {
    void onApply();
    /**
     * messageType is the InstallPopupDialog mode, 1 or 2 as sent by ThemeApplier.
     */
    void onOpenApp(int messageType, String packageName);
}
