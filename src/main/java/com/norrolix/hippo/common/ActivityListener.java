/*
 * Receives the activity lifecycle events that ActivityHelper relays: creation, results and
 * destruction.
 */
package com.norrolix.hippo.common;

import android.content.Context;
import android.content.Intent;

/**
 * 用于传递给unity相关的activity事件
 */

public interface ActivityListener {
    void onActivityCreate(Context activity);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();
}
