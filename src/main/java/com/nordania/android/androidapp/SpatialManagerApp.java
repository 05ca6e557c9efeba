package com.nordania.android.androidapp;

import android.app.Application;

import com.facebook.stetho.Stetho;

/**
 * Sets up Stetho, a debug tool for inspecting app data
 */
public final class SpatialManagerApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per process, before any activity is created, so inspection is available from
        // the first screen.
        Stetho.initializeWithDefaults(this);
    }
}
