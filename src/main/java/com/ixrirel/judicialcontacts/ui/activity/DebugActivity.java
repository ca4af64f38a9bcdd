package com.ixrirel.judicialcontacts.ui.activity;

import android.view.View;
import android.widget.Button;

import com.ixrirel.judicialcontacts.ui.activity.base.BaseActivity;

import app.common.FileUtils;

import java.io.File;

/**
 * DebugActivity_ fills button and routes its click to backupDatabase.
 */
public class DebugActivity extends BaseActivity {

    Button button;

    // Copies the app database into the app's private files folder
    void backupDatabase(View view) {
        FileUtils.copyFile(getDatabasePath("main.db").getPath(), new File(getFilesDir(), "main.db").getPath());
    }

    void initViews() {}
}
