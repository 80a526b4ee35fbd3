/*
 * Builds a device and app report (time, referrer, config fields, OS version, brand, model, locale,
 * screen size), encrypts it with AesUtil and posts it gzipped to uuUrl on the config's executor.
 * The extra string passed in stays in StatPrefs until a post succeeds, so sendPendingUu can repeat
 * the report on later broadcasts.
 */
package com.talmetec.sdk.core.stat;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import com.sdk.download.core.network.NetworkHelper;
import com.welvetor.utils.AesUtil;

public class UuUploader {

    /**
     * Called by the receiver after most broadcasts; an empty stored extra means no report is
     * pending.
     */
    public static void sendPendingUu(Context context) {
        String uuExtra = StatPrefs.getUuExtra(context);
        if (!TextUtils.isEmpty(uuExtra)) {
            uploadUuAsync(context, uuExtra);
        }
    }


    public static void uploadUuAsync(final Context context, final String muid) {
        // Checked on the caller thread, so a missing config throws here instead of on the
        // executor.
        StatPrefs.checkInitialized();
        StatPrefs.config.executor.execute(new Runnable() {
            @Override
            public void run() {
                doUploadUu(context, muid);
            }
        });
    }



    private static void doUploadUu(Context context, String muid) {
        StatConfig config = StatPrefs.config;
        JSONObject commonObject = new JSONObject();
        try {
            // Unlike action uploads, the time uses underscores, in the form yyyy_MM_dd_HH_mm_ss.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
            // putOpt skips null values, so unset config fields are left out of the report instead
            // of sent as null.
            commonObject.putOpt("Tm", sdf.format(new Date()));
            commonObject.putOpt("Referrer", StatPrefs.getReferrer(context));
            commonObject.putOpt("GUID", config.uuid);
            commonObject.putOpt("ProName", config.proName);
            commonObject.putOpt("Packet", config.packet);
            commonObject.putOpt("Ver", config.version);
            commonObject.putOpt("Cha", config.channel);
            commonObject.putOpt("OsVersion", Build.VERSION.RELEASE);
            commonObject.putOpt("SDKVersion", Build.VERSION.SDK_INT + "");
            commonObject.putOpt("Brand", Build.BRAND);
            commonObject.putOpt("Model", Build.MODEL);
            commonObject.putOpt("Locale", Locale.getDefault().toString());
            commonObject.putOpt("CodeVersion",config.codeVersion);
            DisplayMetrics dm=context.getResources().getDisplayMetrics();
            // Written as height*width, for example "1920*1080".
            commonObject.putOpt("Screen",dm.heightPixels+"*"+dm.widthPixels);
            if(!TextUtils.isEmpty(muid)){
                commonObject.putOpt("Extra",muid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }



        byte[] bytes = AesUtil.encrypt(commonObject.toString());
        // When encryption fails nothing is posted and the stored extra stays pending.
        if(bytes==null){//加密失败
            return ;
        }
        boolean result = NetworkHelper.httpPostGzip(config.uuUrl, bytes);
        if (result) {
            if (config.debug) {
                Log.d(StatConfig.TAG, "upload uu success.");
            }
            // Clearing the extra ends the retries from sendPendingUu.
            StatPrefs.setUuExtra(context, "");
        } else {
            if (config.debug) {
                Log.d(StatConfig.TAG, "upload uu failed.");
            }
        }
    }
}
