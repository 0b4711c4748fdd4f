package com.pelneno.mobilereload;

import android.app.Application;

import io.paperdb.Paper;

public class MobileReloadApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Every screen reads and writes its state through Paper.book().
        Paper.init(this);
    }
}
