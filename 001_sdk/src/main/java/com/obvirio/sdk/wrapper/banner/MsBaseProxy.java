/*
 * Static helpers shared across the SDK. They store one Activity reference and a game engine type,
 * pass log lines to LogHelper, and look up the first activity that is not paused. The Activity is
 * held weakly, so getActivity() returns null once it has been collected or was never set.
 * getCurrentActivity() works without any stored state by reading framework internals through
 * reflection.
 */
package com.obvirio.sdk.wrapper.banner;

import android.app.Activity;

import com.obvirio.sdk.util.LogHelper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Map;

/**
 * Unity3D 伪装类,用于获取Activity 环境，统一下Unity3D有关函数的入口。参见{@link MsPolyProxyCallback}
 */

public class MsBaseProxy {
    public static final String TAG = "MsPolyProxy ===>";

    /**
     * Held weakly so that storing the Activity never keeps it alive; setActivity() replaces it.
     */
    public static WeakReference<Activity> sActivity;
    public static int sActivityOrentation = -1;
    /**
     * Stays 0 until setGameEngineType() is called; the value is stored as given.
     */
    private static int sGameEngineType = 0;
    public static final String Function_User_Is_European_User = "user_is_european_union";
    public static final String Function_User_IsNot_European_User = "user_not_is_european_union";
    public static final String Function_Access_Privacy_Info_Accepted = "accepte_access_privacy_information";
    public static final String Function_Access_Privacy_Info_Defined = "define_access_privacy_information";
    public static final String Function_Access_Privacy_Info_Failed = "fail_access_privacy_information";

    //聚合unity LogI协议
    public static void unityLogi(String prefix, String info) {
        LogHelper.i(prefix + info);
    }

    public static Activity getActivity() {	//use unity activity
        return sActivity == null ? null : sActivity.get();
    }

    /**
     * With A stored, passing A changes nothing and passing B clears the reference and stores B. If
     * A has been collected, the new activity is stored. Passing null is ignored.
     */
    public static void setActivity(Activity activity) {	//unity activity
        if (activity == null) {
            return;
        }
        if (sActivity == null) {
            sActivity = new WeakReference<>(activity);
            return;
        }
        if (sActivity.get() != null && sActivity.get() != activity) {
            sActivity.clear();
        }
        if (sActivity.get() == null) {
            sActivity = new WeakReference<>(activity);
        }
    }

    public static int getGameEngineType() {
        return sGameEngineType;
    }

    public static void setGameEngineType(int gameEngineType) {
        MsBaseProxy.sGameEngineType = gameEngineType;
    }

    //返回第一个未处于paused状态的activity
    public static Activity getCurrentActivity() {
        //	进行的反射处理
        try {
            // Reads the hidden ActivityThread activity records by reflection; any missing class,
            // method or field, or any other Throwable, gives null.
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);

            Map<Object, Object> activities = (Map)activitiesField.get(activityThread);
            Iterator iterator = activities.values().iterator();
            // The outer loop runs only once: the inner loop either returns the first record whose
            // paused flag is false, or ends and null is returned.
            while (true) {
                while(iterator.hasNext()) {
                    Object activityRecord = iterator.next();
                    Class activityRecordClass = activityRecord.getClass();
                    // Fields are looked up on each record's own class, one record at a time.
                    Field pausedField = activityRecordClass.getDeclaredField("paused");
                    pausedField.setAccessible(true);
                    if (!pausedField.getBoolean(activityRecord)) {
                        Field activityField = activityRecordClass.getDeclaredField("activity");
                        activityField.setAccessible(true);
                        return (Activity)activityField.get(activityRecord);
                    }
                }
                return null;
            }
        } catch (Throwable e ) {
            return null;
        }
    }
}
