package com.talrabex.android.input.simeji.theme.template;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import com.talrabex.android.input.simeji.theme.ads.AdConstants;
import com.talrabex.android.input.simeji.theme.ads.AdManager;
import com.talrabex.android.input.simeji.theme.fragment.BaseThemeFragment;
import com.talrabex.android.input.simeji.theme.fragment.SplashFragment;
import com.talrabex.android.input.simeji.theme.fragment.ThemeMainFragment;
import com.talrabex.android.input.simeji.theme.fragment.action.SplashAction;
import com.talrabex.android.input.simeji.theme.fragment.action.SwitchFragmentAction;
import com.talrabex.android.input.simeji.theme.util.MarketLauncher;

/**
 * Launcher activity: shows the splash, then the fragment that the splash hands on, or the
 * keyboard's store page when the keyboard is missing.
 */
public class MainActivity extends Activity implements BaseThemeFragment.OnSelectedListener {
    private Fragment current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // savedInstanceState is not read, so a recreated activity starts again at the splash.
        showFragment(SplashFragment.newInstance(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // SplashFragment.initViews leaves its root hidden; it is shown once the splash is started.
        if (current instanceof SplashFragment && current.getView() != null) {
            current.getView().setVisibility(View.VISIBLE);
        }
    }

    private void showFragment(Fragment fragment) {
        // Kept for onStart, onBackPressed and the permission results, which all act on the shown
        // fragment.
        current = fragment;
        // commitAllowingStateLoss lets the switch run even after onSaveInstanceState, where commit
        // would throw; the change may then be lost on restore.
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitAllowingStateLoss();
    }

    @Override
    public void onSelected(SplashAction action) {
        switch (action.getType()) {
            case SWITCH_FRAGMENT:
                showFragment(((SwitchFragmentAction) action).getFragment());
                // Shows the splash interstitial when it has loaded, and drops it either way.
                AdManager.showAndRemove(AdConstants.AdScene.SPLASH_START);
                // The exit interstitial loads now so it can be ready when back is pressed on the
                // main screen.
                AdManager.load(this, AdConstants.AdScene.APP_EXIT);
                break;
            case START_DOWNLOAD_ACTIVITY:
                // Without the keyboard, its store page opens and this activity ends.
                MarketLauncher.openDefaultMarketPage(this);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Only the main fragment shows the exit ad; back on any other fragment just leaves.
        if (current instanceof ThemeMainFragment) {
            // Shows the exit interstitial when it has loaded.
            AdManager.showAndRemove(AdConstants.AdScene.APP_EXIT);
        }
        // Runs in every case, so the activity finishes whether or not an ad was shown.
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The fragment asks through the activity, so the answer is handed back to it.
        if (current != null) {
            current.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
