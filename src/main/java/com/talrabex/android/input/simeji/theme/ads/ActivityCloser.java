/*
 * Uses reflection on the platform's hidden ActivityThread to reach the activity record of every
 * activity in the current process, and finishes each one whose class is exactly the Audience
 * Network ad activity. Only the five listed reflection exceptions are caught and printed; runtime
 * exceptions still reach the caller.
 */
package com.talrabex.android.input.simeji.theme.ads;

import android.app.Activity;

import com.facebook.ads.AudienceNetworkActivity;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

public class ActivityCloser {
    public static void closeAudienceNetworkActivities() {
        try {
            // walk the running activities of the current ActivityThread and finish every AudienceNetworkActivity
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            // currentActivityThread is static, so it is invoked with a null receiver.
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");

            activitiesField.setAccessible(true);
            Map<Object, Object> activities = (Map<Object, Object>) activitiesField.get(activityThread);
            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field activityField = activityRecordClass.getDeclaredField("activity");
                activityField.setAccessible(true);
                Activity activity = (Activity) activityField.get(activityRecord);
                // The class names must match exactly, so a subclass of AudienceNetworkActivity is
                // not finished; records whose activity field is null are skipped.
                if (activity != null && activity.getClass().getName().equals(AudienceNetworkActivity.class.getName())) {
                    activity.finish();   //finish the activity
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }
}
