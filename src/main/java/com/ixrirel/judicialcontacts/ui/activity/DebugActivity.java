package com.ixrirel.judicialcontacts.ui.activity;

import android.view.View;
import android.widget.Button;

import com.ixrirel.judicialcontacts.ui.activity.base.BaseActivity;

import app.common.FileUtils;

/**
 * DebugActivity_ fills button and routes its click to backupDatabase.
 */
public class DebugActivity extends BaseActivity {

    Button button;

    // Copies the app database to external storage
    void backupDatabase(View view) {
        FileUtils.copyFile("/data/data/com.ixrirel.judicialcontacts/databases/main.db", "/mnt/sdcard/main.db");
    }

    void initViews() {}
}
