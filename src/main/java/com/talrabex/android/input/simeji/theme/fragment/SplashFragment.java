/*
 * Shows a timed splash screen, then hands control to the activity through notifyListener.
 * initViews picks the description text by KeyboardVersion.packageType and schedules an ad load 500
 * ms later. onStart posts finishRunnable after the splash time and steps the progress bar with
 * progressRunnable. It also starts the background animation, prefetches the skin list, schedules a
 * version check and shortens the share URL if none is cached. onStop cancels the navigation and
 * progress runnables, and onDestroy clears everything on the handler. navigateNext sends either a
 * download action or a switch to ThemeMainFragment.
 */
package com.talrabex.android.input.simeji.theme.fragment;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvetor.utils.PriorityExecutor;
import com.talrabex.android.input.simeji.global.sticker.emotionalemojisticker.R;
import com.talrabex.android.input.simeji.theme.ads.AdConstants;
import com.talrabex.android.input.simeji.theme.ads.AdManager;
import com.talrabex.android.input.simeji.theme.fragment.action.SplashAction;
import com.talrabex.android.input.simeji.theme.fragment.action.SwitchFragmentAction;
import com.talrabex.android.input.simeji.theme.util.KeyboardVersion;
import com.talrabex.android.input.simeji.theme.util.SimejiUtil;
import com.talrabex.android.input.simeji.theme.data.loader.KeyboardVersionChecker;
import com.talrabex.android.input.simeji.theme.data.loader.SkinListLoader;
import com.talrabex.android.input.simeji.theme.data.source.ShareUrlShortener;
import com.talrabex.android.input.simeji.theme.util.statistic.StatisticManager;

public class SplashFragment extends BaseThemeFragment {
    private ProgressBar progressBar;

    /**
     * Cached in milliseconds by getSplashTime. A value of 0 means the resource has not been read
     * yet.
     */
    private long splashTime = 0;
    private long progressInterval = 0;

    public static SplashFragment newInstance(Activity activity) {
        SplashFragment fragment = new SplashFragment();
        if (activity instanceof OnSelectedListener) {
            fragment.setListener((OnSelectedListener) activity);
        }
        return fragment;
    }

    /**
     * An all-digit splash_time string is parsed as milliseconds, so "3000" gives 3000. An empty or
     * non-digit string, such as "-3000", gives 4500.
     */
    private long getSplashTime()
    {
        if(splashTime == 0){
            String time = getString(R.string.splash_time);
            splashTime = !TextUtils.isEmpty(time) && TextUtils.isDigitsOnly(time)
                    ? Long.parseLong(time) : 4500;
        }
        return splashTime;
    }

    /**
     * All delayed work is posted on this handler so onStop and onDestroy can cancel it.
     */
    private Handler handler = new Handler();

    /**
     * The splash ad is requested 500 ms after views are set up, using the activity attached when
     * the runnable fires.
     */
    private void postSplashStart() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AdManager.load(getActivity(), AdConstants.AdScene.SPLASH_START);
            }
        }, 500);
    }

    /**
     * Posted in onStart with the splash time as delay, so navigation happens once the splash has
     * been visible that long.
     */
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            navigateNext();
        }
    };

    /**
     * Called by finishRunnable when the splash time runs out. It is public, so it can also be
     * triggered directly.
     */
    public void navigateNext(){
        boolean install = SimejiUtil.hasPreInstalledPackage(getActivity());
        boolean guidePageExist = SimejiUtil.isActivityAvailable(getActivity(), "com.baidu.simeji.settings.guide.GuidingForUserActivity");
        // without the keyboard and its guide page, lead the user to the download page
        if (!install && !guidePageExist) {
          notifyListener(new SplashAction(SplashAction.ActionType.START_DOWNLOAD_ACTIVITY));
        } else {
          notifyListener(new SwitchFragmentAction(ThemeMainFragment.newInstance(getActivity())));
        }

    }

    /**
     * Adds 10 and reposts itself until progress reaches 100, and stops if progressInterval is 0.
     * With the default 4500 ms, the interval is 450 ms. Starting from 10, progress hits 100 at
     * 4050 ms, before navigation at 4500 ms.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (progressBar == null || progressInterval == 0) {
                return;
            }
            int progress = progressBar.getProgress();
            if (progress < 100) {
                setProgress(progress + 10);
                handler.postDelayed(progressRunnable, progressInterval);
            }
        }
    };

    public void setProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    @Override
    protected void initViews() {
        view.setVisibility(View.INVISIBLE);
        TextView descText = (TextView) view.findViewById(R.id.desc_text);
        TextView bottomText = (TextView) view.findViewById(R.id.bottom_text);
        // Only package types 0, 1 and 2 have a description text; any other value throws.
        switch (KeyboardVersion.packageType) {
            case 0:
                descText.setText(getResources().getString(R.string.splash_desc_text));
                break;
            case 1:
                descText.setText(getResources().getString(R.string.splash_desc_text_sticker));
                break;
            case 2:
                descText.setText(getResources().getString(R.string.splash_desc_text_emoji));
                break;
            default:
                throw new IllegalArgumentException();
        }
        bottomText.setText(R.string.splash_bottom_text);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // The maximum of 100 matches the ten 10-point steps of progressRunnable.
        progressBar.setMax(100);
        postSplashStart();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the batch that onResume started and flushes collected statistics when the splash
        // leaves the foreground.
        StatisticManager.endBatch();
        StatisticManager.flushStatistic(getActivity(), true);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatisticManager.startBatch();
        StatisticManager.send(100001);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Navigation and progress wait while the splash is not seen; onStart posts them again.
        handler.removeCallbacks(finishRunnable);
        handler.removeCallbacks(progressRunnable);
    }

    @Override
    public void onStart() {
        super.onStart();
        SkinListLoader.prefetch(getActivity(), "https://skins.example/skins/androidI18n/getApkRec?version=1&");
        KeyboardVersionChecker.scheduleVersionCheck(getActivity());
        // Each onStart reposts the full delay and resets progress to 10, so returning from a stop
        // restarts the splash wait from the beginning.
        handler.postDelayed(finishRunnable, getSplashTime());
        progressBar.setProgress(10);
        // One tenth of the splash time per step, so the ten steps span the whole splash.
        progressInterval = getSplashTime() / 10;
        handler.postDelayed(progressRunnable, progressInterval);
        ImageView slogan = (ImageView) view.findViewById(R.id.splash_animation);
        Drawable background = slogan.getBackground();
        // Only an AnimationDrawable background is started; any other background is left as is.
        if (background != null && background instanceof AnimationDrawable) {
            ((AnimationDrawable) background).start();
        }
        // The short URL is built in the background only when none is cached yet.
        if (!ShareUrlShortener.isShortUrlCached(getActivity())) {
            ShareUrlShortener task = new ShareUrlShortener(ShareUrlShortener.buildShareUrl(getActivity()));
            PriorityExecutor.getInstance().submit(task, true);
        }
    }
}
