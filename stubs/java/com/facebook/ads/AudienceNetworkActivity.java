// Stand-in for the ad SDK, which is an outside ad service and not rebuilt here: the screen that
// shows an interstitial. Reports displayed when it shows, clicked on a tap, dismissed when it ends.
package com.facebook.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AudienceNetworkActivity extends Activity {
    private InterstitialAd ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = InterstitialAd.showing;
        // Shows only the title as text; the SDK's screen shows the ad's creative.
        TextView view = new TextView(this);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.DKGRAY);
        view.setTextColor(Color.WHITE);
        view.setText(ad != null ? ad.getTitle() : "");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ad != null && ad.getListener() != null) {
                    ad.getListener().onAdClicked(ad);
                }
            }
        });
        setContentView(view);
        if (ad != null && ad.getListener() != null) {
            ad.getListener().onInterstitialDisplayed(ad);
            ad.getListener().onLoggingImpression(ad);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ad != null && ad.getListener() != null) {
            ad.getListener().onInterstitialDismissed(ad);
        }
    }
}
