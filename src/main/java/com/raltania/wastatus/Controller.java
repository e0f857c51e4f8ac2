package com.raltania.wastatus;

import android.app.Application;

/**
 * The application class: getInstance gives the running instance.
 */
public class Controller extends Application {
    private static Controller instance;

    public static Controller getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
