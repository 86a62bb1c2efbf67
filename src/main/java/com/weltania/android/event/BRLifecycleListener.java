package com.weltania.android.event;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.annotation.Keep;

/**
 * Activity lifecycle callbacks plus the results and configuration changes that the game forwards
 * through the SDK API.
 */
@Keep
public interface BRLifecycleListener extends Application.ActivityLifecycleCallbacks {

    @Keep
    void onActivityResult(int requestCode, int resultCode, Intent data);

    @Keep
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    @Keep
    void onConfiguration(Configuration newConfig);
}
