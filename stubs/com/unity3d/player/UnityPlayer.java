package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for the Unity player's message entry, which the Unity engine supplies in a real build.
 * CallbackManager finds UnitySendMessage by reflection; this one prints each message as the game
 * object would receive it, and logs it under the tag "Unity".
 */
public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("Unity <- " + gameObject + "." + method + "(" + message + ")");
        Log.i("Unity", message);
    }
}
