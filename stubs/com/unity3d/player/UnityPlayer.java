/** Stand-in for the Unity player (the Unity engine can't be had here): messages to the game go to the Android log. */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public UnityPlayer(Context context) {
    }

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        // Only logs, unlike Unity, which calls the named method on that GameObject.
        Log.i("UnityPlayer", gameObject + "." + methodName + "(" + message + ")");
    }
}
