package com.mellazo.xxdyfz;

import android.app.Application;

import com.vellalia.sdk.QdSdk;

/**
 * The game's Application: it starts the channel SDK before any activity is created.
 */
public class GameApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        QdSdk.getInstance().init(this);
    }
}
