/*
 * At application start, loads the identifier SDK and then starts the OAID lookup, printing and
 * swallowing any Throwable so startup continues.
 */
package com.JC.cnaccesslib;

import android.app.Application;

import com.bun.miitmdid.core.JLibrary;

public class MyApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            JLibrary.InitEntry(this);
            MiitHelper.Init(this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
