package com.raltania.wastatus;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Explains how to use the app; opened from the drawer.
 */
public class HowToUse extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to_use);
    }
}
