package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity player's activity, which the Unity engine supplies in a real build.
 * Here it is a plain Activity, so that MainActivity runs without the engine.
 */
public class UnityPlayerActivity extends Activity {
}
