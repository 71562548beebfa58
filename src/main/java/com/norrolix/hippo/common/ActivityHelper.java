/*
 * Holds one shared record of the current Activity and its saved Bundle, and relays lifecycle
 * events to registered ActivityListener objects. attachActivity, onActivityResult and onDestroy
 * each call every listener in the order it was added, and CallbackManager reads the stored
 * activity through getInstance().getActivity().
 */
package com.norrolix.hippo.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class ActivityHelper {
    private static ActivityHelper INSTANCE = new ActivityHelper();

    private Activity activity;
    private Bundle savedBundle;
    private ArrayList<ActivityListener> listeners;

    private ActivityHelper() {
        listeners = new ArrayList<ActivityListener>();
    }

    public static ActivityHelper getInstance() {
        return INSTANCE;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Listeners are told before the fields change, so inside onActivityCreate getActivity() still
     * returns the previous activity, or null on the first attach.
     */
    public void attachActivity(Activity curActivity, Bundle savedState) {
        //通知所有监听器
        for (int i = 0; i < listeners.size(); i++) {
            ActivityListener listener = listeners.get(i);
            if (listener != null) {
                listener.onActivityCreate(curActivity);
            }
        }

        activity = curActivity;
        savedBundle = savedState;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //通知所有监听器
        for (int i = 0; i < listeners.size(); i++) {
            ActivityListener listener = listeners.get(i);
            if (listener != null) {
                listener.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void onDestroy() {
        //通知所有监听器
        for (int i = 0; i < listeners.size(); i++) {
            ActivityListener listener = listeners.get(i);
            if (listener != null) {
                listener.onDestroy();
            }
        }
    }

    public void addListener(ActivityListener listener) {
        // Duplicates are judged by reference identity, not equals, so adding the same object twice
        // keeps one entry and gives one notification per event.
        for (ActivityListener l : listeners) {
            if (l == listener) {
                return;
            }
        }
        listeners.add(listener);
    }

    public void removeListener(ActivityListener listener) {
        // Only the first identical entry is removed; a listener that was never added leaves the
        // list unchanged.
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i) == listener) {
                listeners.remove(i);
                break;
            }
        }
    }

}
