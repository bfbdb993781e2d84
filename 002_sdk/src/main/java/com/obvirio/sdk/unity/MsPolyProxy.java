/*
 * Bridges the SDK to a Unity game: it finds the game's Activity, the UnityPlayer object and its
 * UnitySendMessage method by reflection, then forwards SDK callbacks to Unity as JSON strings.
 * Entry points such as initSDK, initGoogleBilling, showTestSuite and GetLanguage each resolve the
 * activity first through tryToGetGameActivity. State lives in static fields: the target game
 * object and function names stored by the init calls, and the player object and method found by
 * reflection, which the shared polyProxyCallback reads. Until an init call has stored names and
 * the lookup has found the method, callbacks are dropped without any error.
 */
package com.obvirio.sdk.unity;

import android.app.Activity;
import android.util.Log;

import com.obvirio.sdk.hepler.AdUnionCheckHelper;
import com.obvirio.sdk.tool.GlobalSettings;
import com.obvirio.sdk.unity.billing.GoogleBilling;
import com.obvirio.sdk.util.LogHelper;
import com.applovin.sdk.AppLovinSdk;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

import org.json.JSONObject;

public class MsPolyProxy extends MsBaseProxy {
    //=========================================
    //==========调用MsSDK的代理方法==========
    //========================================
    public static void unityLogi(String tag, String msg){
        LogHelper.i(tag + msg);
    }
    /**
     * Reports only whether an activity is already cached; it does not try to resolve one, so it
     * can be false until one of the resolving entry points has run.
     */
    public static boolean isUnityGame(){
        return getActivity() != null;
    }

    /**
     * Filled by ivokeUnityActivity and read by polyProxyCallback; they stay null when the
     * UnityPlayer class or its send method cannot be found.
     */
    private static Object sUnityPlayerObject;
    /**
     * Unity receiver names; initSDKNative always overwrites them, while initGoogleBilling sets
     * them only if either is still null.
     */
    private static String sGameObjectName;
    private static String sGameFunctionName;
    private static Method sUnitySendMessageMethod;

    public static String initSDK(String gameobject, String gamefunction){
        return initSDKNative(gameobject,gamefunction);
    }

    public static void showTestSuite(){
        // Logs and returns when the helper reports MAX mediation absent, so the AppLovin call is
        // reached only when it is present.
        if( !AdUnionCheckHelper.hasMaxMediation() ){
            unityLogi("MsPolyProxy ===>","max missing,can't show test suite :");
            return;
        }
        Activity activity;
        tryToGetGameActivity();
        activity = getActivity();
        if(activity != null){
            AppLovinSdk.getInstance(activity).showMediationDebugger();
        }else {
            unityLogi("MsPolyProxy ===>","can't get activity");
        }
    }


    public static String initSDKNative(String gameobject, String gamefunction){

        unityLogi("MsPolyProxy ===>","iniSDK, sGameObjectName :" + gameobject);
        unityLogi("MsPolyProxy ===>","iniSDK, sGameFunctionName :" + gamefunction);
        // Names are stored before the activity lookup, so they are kept even when the lookup fails
        // and the failure string is returned.
        sGameObjectName = gameobject;
        sGameFunctionName = gamefunction;
        Activity activity;
        tryToGetGameActivity();
        activity = getActivity();
        if(activity != null){
            // The shared callback is bound even if the UnitySendMessage method was not found; its
            // messages are then dropped.
            bindSDKWithPolyProxyCallback(activity,polyProxyCallback);
            return "---- unity ini MsSDK Susscess-----";
        }else{
            return "---- unity init MsSDK Fail-----";
        }
    }

    /**
     * Reflection runs only while no activity is cached; if it still yields none, the result of the
     * inherited getCurrentActivity is cached instead, and that may itself be null.
     */
    private static void tryToGetGameActivity(){
        Activity activity = getActivity();
        if(activity != null){
            return;
        }
        ivokeUnityActivity();
        activity = getActivity();
        if(activity == null){
            activity = getCurrentActivity();
            setActivity(activity);
        }
    }

    public static String ADS_UNITY_PLAER_CLASS = "com.unity3d.player.UnityPlayer";
    public static String ADS_UNITY_PLAER_SENDMESSAGE = "UnitySendMessage";
    public static String ADS_ANDROID_APP_CLASS = "android.app.Activity";
    public static String ADS_UNITY_ACTIVITY_CURRENT = "currentActivity";
    // Finds Unity's current activity, player object and UnitySendMessage method by reflection
    private static void ivokeUnityActivity() {
        try {
            Class<?> clsUnityPlayer = null;

            if(clsUnityPlayer == null){
                if(GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                    unityLogi("MsPolyProxy ===>", "try to setLoadCallback UnityPlayer");
                }
                // Outside a Unity build this throws ClassNotFoundException, and the outer catch
                // ends the lookup before anything is cached.
                clsUnityPlayer = Class.forName(ADS_UNITY_PLAER_CLASS);
            }

            if(clsUnityPlayer != null){
                if(GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                    unityLogi("MsPolyProxy ===>", "try to get currentActivity");
                }
                Field unityMainActivity = clsUnityPlayer.getDeclaredField(ADS_UNITY_ACTIVITY_CURRENT);
                unityMainActivity.setAccessible(true);
                // get(null) reads it as a static field; a value that is not an Activity, such as
                // null, sends control to the scan of all declared fields below.
                Object currObject = unityMainActivity.get(null);
                if (!(currObject instanceof Activity)) {
                    if(GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                        unityLogi("MsPolyProxy ===>", "will find the currentActivity in all fields.");
                    }
                    Field[] fs = clsUnityPlayer.getDeclaredFields();
                    if(fs != null){
                        for(Field f : fs){
                            String typename = f.getType().getName();
                            if(GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                                unityLogi("MsPolyProxy ===>", typename);
                            }
                            // Takes the first declared field whose type name is exactly
                            // android.app.Activity and reads it as static; a field typed as a
                            // subclass does not match.
                            if(typename.equals(ADS_ANDROID_APP_CLASS)){
                                f.setAccessible(true);
                                currObject = f.get(null);
                                setActivity((Activity) currObject);
                                if(GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                                    unityLogi("MsPolyProxy ===>", "has found the currentActivity");
                                }
                                break;
                            }
                        }
                    }
                } else {
                    if(GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                        unityLogi("MsPolyProxy ===>", "find the currentActivity");
                    }
                    setActivity((Activity) currObject);
                }

                Activity activity = getActivity();
                if(activity != null){
                    if(GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                        unityLogi("MsPolyProxy ===>", "will find the avail unityplayer object.");
                    }
                    Object unityplayer = null;
                    Class<?> actClass = activity.getClass();
                    // Climbs from the activity's runtime class up to Object, because the
                    // UnityPlayer field may be declared in a superclass; the break ends only the
                    // current class's scan, and errors in one class are caught so the climb goes
                    // on.
                    while (actClass != null) {
                        try {
                            Field[] flds = actClass.getDeclaredFields();
                            if(flds != null){
                                for(Field f : flds){
                                    String typename = f.getType().getName();
                                    if(ADS_UNITY_PLAER_CLASS.equals(typename)){
                                        f.setAccessible(true);
                                        unityplayer = f.get(activity);
                                        if(GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                                            unityLogi("MsPolyProxy ===>", "has found the unityplayer object: " + unityplayer);
                                        }
                                        break;
                                    }
                                }
                            }
                        } catch (Throwable t){
                            t.printStackTrace();
                        }
                        actClass = actClass.getSuperclass();
                    }

                    if(unityplayer != null){
                        if(GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                            unityLogi("MsPolyProxy ===>", "try to find the unityplayer UnitySendMessage method");
                        }
                        // Only methods declared on the player's own runtime class are searched,
                        // and the first one named UnitySendMessage is kept whatever its
                        // parameters; the player object is cached only together with it.
                        Method[] ms = unityplayer.getClass().getDeclaredMethods();
                        if(ms != null){
                            for(Method m : ms){
                                String name = m.getName();
                                if(name.equals(ADS_UNITY_PLAER_SENDMESSAGE)){
                                    sUnitySendMessageMethod = m;
                                    sUnitySendMessageMethod.setAccessible(true);
                                    sUnityPlayerObject = unityplayer;
                                    if(GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                                        unityLogi("MsPolyProxy ===>", "has found the unityplayer UnitySendMessage method:" + sUnitySendMessageMethod);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }

                // The engine type is set only when the send method was found.
                if(sUnitySendMessageMethod != null) {
                    setGameEngineType(11);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    public static String ADS_UNITY_KEY_message = "message";
    public static String ADS_UNITY_KEY_invokeUnitySendMessage = "invokeUnitySendMessage:";

    /**
     * Shared by initSDKNative and initGoogleBilling. For example callbackFunc "banner_didshow",
     * message "ok" and cpadsid "p1" become one JSON object holding those values under
     * callbackMessageKeyFunctionName, message and callbackMessageKeyParameter, sent to the stored
     * game object and function; a null argument leaves its key out. Nothing is sent while the
     * method is null, and errors are only printed.
     */
    private static MsPolyProxyCallback polyProxyCallback = new MsPolyProxyCallback() {
        @Override
        public void invokeUnitySendMessage(String callbackFunc, String message, String cpadsid) {
            if(sUnitySendMessageMethod != null){
                try {
                    JSONObject json = new JSONObject();
                    json.put("callbackMessageKeyFunctionName", callbackFunc);
                    json.put(ADS_UNITY_KEY_message, message);
                    json.put("callbackMessageKeyParameter", cpadsid);
                    String jsontext = json.toString();
                    sUnitySendMessageMethod.invoke(sUnityPlayerObject, sGameObjectName, sGameFunctionName, jsontext);
                    if(GlobalSettings.getInstance().getADS_RELEASE_LOG()){
                        unityLogi("MsPolyProxy ===>", ADS_UNITY_KEY_invokeUnitySendMessage + jsontext);
                    }

                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    };

    //=========================================
    //===================Billing===================
    //========================================
    public static void initGoogleBilling(String gameobject, String gamefuncation, String data){
        // Keeps names already set by initSDK, so billing results reach the same Unity receiver;
        // they are filled here only when one is missing.
        if(sGameFunctionName == null || sGameObjectName == null){
            sGameObjectName = gameobject;
            sGameFunctionName = gamefuncation;
        }

        Activity activity;
        tryToGetGameActivity();
        activity = getActivity();
        // Without an activity, billing setup is skipped silently.
        if(activity != null){
            GoogleBilling.getInstance().initGoogleBilling(activity,data,polyProxyCallback);
        }
    }


    public static String GetLanguage() {
        Activity activity;
        tryToGetGameActivity();
        activity = getActivity();
        if(activity != null){
            // Returns the locale's language code, for example "en" for English; the empty string
            // below means no activity could be found.
            Locale mLocale = activity.getResources().getConfiguration().locale;
            String language = mLocale.getLanguage();
            Log.i("language====>",language);

            return language;
        }else{
            return "";
        }
    }

}
