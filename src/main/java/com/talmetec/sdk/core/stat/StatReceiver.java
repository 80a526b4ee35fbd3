/*
 * Receives broadcasts and routes each action to action recording, uu reporting, referrer storage
 * or an upload. handleIntent is static and synchronized, so broadcasts are handled one at a time,
 * and StatPrefs must be initialized first. After recording an action, a batch, a referrer or a
 * connectivity change, it also resends any pending uu report; a uu send, a forced action send and
 * unknown actions skip that step.
 */
package com.talmetec.sdk.core.stat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class StatReceiver extends BroadcastReceiver {
    public static final String SIMEJI_ACTION_STATISTIC="com.baidu.simeji.common.push.ACTION.WRITE_STATISTIC";
    public static final String SIMEJI_ACTION_BATCH="com.baidu.simeji.common.push.ACTION.WRITE_BATCH_STATISTIC";
    public static final String SIMEJI_SEND_ACTION="com.baidu.simeji.common.push.SEND_ACTION_STATISTIC";
    public static final String SIMEJI_SEND_UU="com.baidu.simeji.common.push.SEND_UU_STATISTIC";

    public static final String GOOGLE_ACTION_INSTALL_REFERRER="com.android.vending.INSTALL_REFERRER";

    public static final String KEY_STATISTIC_EXTRA="statistic_extra";
    public static final String KEY_STATISTIC_ID ="statistic_id";
    private static final String KEY_IGNORE_TIME="ignore_time";
    private static final String KEY_REFERRER="referrer";


    @Override
    public void onReceive(Context context, Intent intent) {
        handleIntent(context, intent);
    }

    public static synchronized void handleIntent(Context context, Intent intent){
        StatPrefs.checkInitialized();
        boolean uu=true;
        // The intent must carry an action, since switching on a null string throws a
        // NullPointerException.
        switch (intent.getAction()){

            case SIMEJI_ACTION_STATISTIC:
                int id=intent.getIntExtra(KEY_STATISTIC_ID,-1);
                String value = intent.getStringExtra(KEY_STATISTIC_EXTRA);
                boolean ignoreTime= intent.getBooleanExtra(KEY_IGNORE_TIME, false);
                // A missing id defaults to -1, and only positive ids are recorded; an early return
                // here also skips the pending uu resend.
                if(id<=0)
                    return;
                ActionUploader.writeAction(context,id,value,ignoreTime);
                // Uploads only if the upload interval has passed since the last success.
                ActionUploader.flush(context,false);
            break;

            case SIMEJI_ACTION_BATCH:
            ActionUploader.sendBatch(context,intent.getStringExtra(KEY_STATISTIC_EXTRA));
            ActionUploader.flush(context,false);
            break;

            case SIMEJI_SEND_UU:
                String uuExtra = intent.getStringExtra(KEY_STATISTIC_EXTRA);
                // Stored before uploading, so a failed post is retried by later sendPendingUu
                // calls; uu is cleared because this upload already carries the extra.
                StatPrefs.setUuExtra(context, uuExtra);
                UuUploader.uploadUuAsync(context, uuExtra);
                uu=false;
            break;

            case GOOGLE_ACTION_INSTALL_REFERRER:
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
                String refererStr = intent.getStringExtra(KEY_REFERRER);
                // A missing or empty referrer is stored as "organic", the same value getReferrer
                // falls back to.
                refererStr = TextUtils.isEmpty(refererStr) ? "organic" : refererStr;
                StatPrefs.setReferrer(context,refererStr);
            break;

            //网络状态变化
            case ConnectivityManager.CONNECTIVITY_ACTION:
                ActionUploader.flush(context,false);
            break;
            case SIMEJI_SEND_ACTION://统计动作信息
                // Forces the current pool file into an archive and uploads now, whatever the
                // interval.
                ActionUploader.flush(context,true);
            uu=false;
            break;

            default:
                uu=false;
                break;
        }
        if(uu) {
            UuUploader.sendPendingUu(context);
        }
    }
}
