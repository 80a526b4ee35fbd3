/*
 * Picks an app directory on external storage when it is mounted and on internal storage otherwise.
 * Keeps a ".user" text file in two places: that directory's "traffic" folder and the app's
 * internal files directory. saveUser writes both copies; readUser reads the "traffic" copy and
 * falls back to the internal one.
 */
package com.welvetor.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtils {

    /**
     * Returns an application files directory. The directory is placed on SD card
     * ("/Android/data/[app_package_name]/files/[cacheDir]") (if card is mounted) or on device's file system
     * otherwise.
     *
     * @param appContext      Application context
     * @return Cache {@link File directory}.<br />
     */
    public static File getDiskCacheDir(Context appContext, String cacheDir) {
        File appCacheDir = null;
        if (isExternalStorageMounted()) {
            try{
                // getExternalFilesDir can return null or throw; both cases fall through to
                // building the path by hand.
                appCacheDir = appContext.getExternalFilesDir(cacheDir);
            }catch(Exception e) {
                e.printStackTrace();
            }
            if (appCacheDir == null) {
                appCacheDir = new File(Environment.getExternalStorageDirectory()+"/Android/data/" + appContext.getPackageName() + "/files/" + cacheDir);
                FileUtils.makeDir(appCacheDir.getAbsolutePath());
            }
        } else {
            // getDir creates, if needed, a private directory named "app_" plus cacheDir in
            // internal storage.
            appCacheDir = appContext.getDir(cacheDir, Context.MODE_PRIVATE);
        }
        return appCacheDir;
    }
    /**
     * 读取监控通用信息
     * @return
     */
    public static String readUser(Context context) {
        // The File is turned into its path string, giving a path such as .../traffic/.user.
        String info = FileUtils.readFile(getDiskCacheDir(context, "traffic") + "/.user");
        if (info == null) {
            info = FileUtils.readFile(context.getFilesDir().getAbsolutePath() + "/.user");
        }
        return info;
    }

    /**
     * 检查是否挂载到 SDCARD
     * @return
     */
    public static boolean isExternalStorageMounted() {
        // Read-only media reports a different state, so it counts here as not mounted.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static void saveUser(Context context, String content) {
        try{
            // Both writes share one try, so a failure on the first copy skips the second.
            FileUtils.writeFile(getDiskCacheDir(context, "traffic") + "/.user", content);
            FileUtils.writeFile(context.getFilesDir().getAbsolutePath() + "/.user", content);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }
}
