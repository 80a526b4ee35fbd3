/*
 * Application subclass that, on process start, publishes itself through the static instance field
 * and then configures the download network helper, the Fresco image pipeline and the stat
 * reporter, in that order. It then schedules a repeating wake-up broadcast with the action
 * "GlobalExtApk.AlarmReceiver".
 */
package com.talrabex.android.input.simeji.theme;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.talrabex.android.input.simeji.theme.util.SimejiUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.welvetor.utils.PriorityExecutor;
import com.sdk.download.core.network.NetworkHelper;
import com.talmetec.sdk.core.stat.StatConfig;
import com.talmetec.sdk.core.stat.StatPrefs;

public class App extends Application {
    public static App instance;

    private void initNoop() {
    }

    private void initNetworkHelper() {
        NetworkHelper.NetworkConfig config = new NetworkHelper.NetworkConfig();
        config.context = this;
        config.debug = false;
        config.cacheDir = SimejiUtil.getUserId(this);
        config.name = "traffic";
        // The cache directory is taken from the user id value rather than from a file path.
        config.threadCount = 111;
        NetworkHelper.setConfig(config);
    }

    private void initFresco() {
        Fresco.initialize(this);
    }

    public void initReporter() {
        StatConfig.StatConfigBuilder builder = new StatConfig.StatConfigBuilder();
        builder.setUuid(SimejiUtil.getUserId(this))
                .setVersion("v1.0")
                .setPacket("com.example.android.input.keyboard.global.sticker.emotionalemojisticker")
                .setExecutor(PriorityExecutor.getInstance())
                .setDebug(false)
                .setUuUrl("")
                .setActionUrl("https://report.example/report/c/appEn/android/KaomojiMSG?ty=act&enc=4&bt=1")
                .setProName("ext_apk_2_0")
                .setCodeVersion("10");

        // Reporter settings take effect only once this call installs the built config.
        StatPrefs.init(builder.build());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any init call, so code reached from the init steps can already read
        // App.instance.
        instance = this;

        initNetworkHelper();
        initFresco();
        initReporter();
        // The body of initNoop is empty, so this call has no effect.
        initNoop();

        // The same action, request code 0 and FLAG_UPDATE_CURRENT give back the same PendingIntent
        // on every start, so cancelling it removes any schedule left from an earlier start.
        PendingIntent operation = PendingIntent.getBroadcast(this, 0, new Intent("GlobalExtApk.AlarmReceiver"), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(operation);
        // The first broadcast fires at once, because the trigger time is the current elapsed time,
        // and then repeats every 2 × 3,600,000 = 7,200,000 ms; ELAPSED_REALTIME_WAKEUP wakes the
        // device for it.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), AlarmManager.INTERVAL_HOUR * 2L, operation);
    }
}
