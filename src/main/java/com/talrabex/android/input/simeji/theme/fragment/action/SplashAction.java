/*
 * Tells the hosting activity what the splash should do next; the type chooses between a fragment
 * switch and the download screen.
 */
package com.talrabex.android.input.simeji.theme.fragment.action;

public class SplashAction {

    public enum ActionType {
        SWITCH_FRAGMENT,
        START_DOWNLOAD_ACTIVITY,
    }
    private ActionType type;
    public SplashAction(ActionType type) {
        this.type = type;
    }
    public ActionType getType() {
        return type;
    }
}
