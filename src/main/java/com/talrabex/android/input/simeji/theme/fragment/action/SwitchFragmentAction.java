/*
 * Carries the fragment to show next together with the SWITCH_FRAGMENT type, so the listener can
 * switch to it after the splash.
 */
package com.talrabex.android.input.simeji.theme.fragment.action;

import com.talrabex.android.input.simeji.theme.fragment.BaseThemeFragment;

public class SwitchFragmentAction extends SplashAction {
    private BaseThemeFragment fragment;
    public SwitchFragmentAction(BaseThemeFragment fragment) {
        super(ActionType.SWITCH_FRAGMENT);
        this.fragment = fragment;
    }

    public BaseThemeFragment getFragment() {
        return fragment;
    }
}
