/*
 * Routes an incoming link URI. Without data it just closes, and without a logged-in user it opens
 * the login screen. Otherwise it passes the URI host to handleRoute, which opens the main screen
 * for the home host. Any result delivered back to it also restarts the main screen.
 */
package com.ixrirel.judicialcontacts.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.android.agnetty.utils.LogUtil;
import com.ixrirel.judicialcontacts.MainActivity;
import com.ixrirel.judicialcontacts.pojo.AppGlobal;

public class ElvshiHandlerActivity extends Activity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Intent mainIntent = new Intent(this,MainActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity in the task before the main screen
        // starts, so back does not return here.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("ElvshiHandlerActivity onCreate---------------------------");
        Intent intent = getIntent();
        Uri data = intent.getData();

        if(data ==null){
            finish();
            return;
        }
        String activitySegment;
        // A null user means nobody is logged in, so the link is dropped and login opens instead.
        if(AppGlobal.mUser == null){
            intent = new Intent(this, LoginActivity_.class);
            startActivity(intent);
            finish();
        }else{
            activitySegment = data.getHost();
            handleRoute(activitySegment,data.getLastPathSegment());
        }
    }

    // Only the "home" route is handled
    private void handleRoute(String host,String activityRoute) {
        if("home".equalsIgnoreCase(host)){
            Intent mainIntent = new Intent(this,MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mainIntent);
        }
        finish();
    }
}
