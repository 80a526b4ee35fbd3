/*
 * Shortens a share link through a URL-shortening service and caches the short form in preferences.
 * run() posts the long URL as JSON, reads the id field of the reply and writes it on the main
 * thread, where isShortUrlCached and getShortUrl read it back.
 */
package com.talrabex.android.input.simeji.theme.data.source;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.talrabex.android.input.simeji.theme.App;
import com.talrabex.android.input.simeji.theme.util.PreferenceUtil;
import com.sdk.download.core.network.NetworkHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareUrlShortener implements Runnable {

    private String longUrl;

    public ShareUrlShortener(String url) {
        longUrl = url;
    }

    public static boolean isShortUrlCached(Context context) {
        String shortUrl = PreferenceUtil.getString(context, "key_share_shorten_url", null);
        // A missing or empty stored value counts as not cached.
        return !TextUtils.isEmpty(shortUrl);
    }

    public static String getShortUrl(Context context) {
        return PreferenceUtil.getString(context, "key_share_shorten_url", null);
    }

    public static String buildShareUrl(Context context) {
        return String.format("https://play.google.com/store/apps/details?id=%s&referrer=extapk_share", context.getPackageName());
    }

    @Override
    public void run() {
        String rawUrl = "https://www.googleapis.com/urlshortener/v1/url?key=YOUR_API_KEY";

        // quote escapes the URL and wraps it in quotes, so characters such as & or " keep the body
        // valid JSON.
        String arg = "{\"longUrl\": " + JSONObject.quote(longUrl) + "}";

        String body = NetworkHelper.httpPostJson(rawUrl, arg);
        try {
            if (!TextUtils.isEmpty(body)) {
                JSONObject json = new JSONObject(body);
                // A reply without an id field yields null, which is still stored.
                final String shortUrl = json.optString("id", null);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (App.instance != null) {
                            PreferenceUtil.putString(App.instance, "key_share_shorten_url", shortUrl);
                        }
                    }
                });
            }
        } catch (JSONException e) {
            // A reply that is not valid JSON is only logged, and nothing is stored.
            e.printStackTrace();
        }
    }
}
