package com.weltania.example;

import android.app.Application;

import com.weltania.android.core.WeltaNiaApi;

/** The example game's application: sets the SDK up first. */
public class ExampleApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        WeltaNiaApi.getInstance().onAppCreate(this);
    }
}
