/*
 * Settings screen that opens a separate screen for each row tap, chooses which
 * identity-verification screen to open from the signed-in user's state, and signs the user out.
 * SettingActivity_ fills backButton and titleView from the layout, attaches the row click
 * listeners to the handlers here, and then calls initViews. Those fields are therefore usable only
 * after that binding has run.
 */
package com.ixrirel.judicialcontacts.ui.activity.personal;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import app.common.PreferenceUtil;
import app.contacts.CommonContactsRepository;

import com.ixrirel.judicialcontacts.pojo.AppGlobal;
import com.ixrirel.judicialcontacts.pojo.User;
import com.ixrirel.judicialcontacts.ui.activity.LoginActivity_;
import com.ixrirel.judicialcontacts.ui.activity.ZmxyActivity_;
import com.ixrirel.judicialcontacts.ui.activity.base.BaseActivity;
import com.ixrirel.judicialcontacts.ui.activity.task.TaskListActivity_;

import java.sql.SQLException;

public class SettingActivity extends BaseActivity {

    /**
     * Filled by SettingActivity_ before initViews runs and null until then.
     */
    View backButton;
    TextView titleView;

    /**
     * Clears the in-memory user, overwrites the saved user with an empty string and deletes the
     * cached common contacts, then opens the login screen. A SQLException from clearing the
     * contacts is only printed, so the logout still goes ahead.
     */
    private void logout() {
        AppGlobal.mUser = null;
        PreferenceUtil.saveUser(this, "");
        try {
            new CommonContactsRepository(this).clearCommonContacts();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(this, LoginActivity_.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK); //进入登录页，同时把其他的Activity全部清除
        startActivity(intent);
        finish();
    }

    void openProfile(View v) {
        startActivity(new Intent(this, ProfileActivity_.class));
    }

    void openAbout(View v) {
        startActivity(new Intent(this, AboutActivity_.class));
    }

    void openTaskList(View v) {
        startActivity(new Intent(this, TaskListActivity_.class));
    }

    void openUseRule(View v) {
        startActivity(new Intent(this, UseRuleActivity_.class));
    }

    void onLogoutClick(View v) {
        logout();
    }

    /**
     * Picks the target from the current user. Attestation 0 opens ZmxyActivity_ with the extra
     * target=PersonalAuthEditActivity. Otherwise Stat -1 opens the edit screen, and any other Stat
     * opens the info screen. For example, Attestation 1 with Stat -1 gives
     * PersonalAuthEditActivity_.
     */
    void onAuthClick(View v) {
        Intent intent;
        User user = AppGlobal.mUser;
        if (user.Attestation == 0) {
            intent = new Intent(this, ZmxyActivity_.class);
            intent.putExtra("target", "PersonalAuthEditActivity");
        } else if (user.Stat == -1) {
            intent = new Intent(this, PersonalAuthEditActivity_.class);
        } else {
            intent = new Intent(this, PersonalAuthInfoActivity_.class);
        }
        startActivity(intent);
    }

    void openModifyPassword(View v) {
        startActivity(new Intent(this, ModifyPasswordActivity_.class));
    }

    /**
     * Tries a market: URI first. If no installed activity handles it, the
     * ActivityNotFoundException branch opens an http page for the same package id instead.
     */
    void openMarket(View v) {
        try {
            Uri uri = Uri.parse("market://details?id=com.example.lawapp");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Uri uri = Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.example.lawapp");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    void openTuiguang(View v) {
        startActivity(new Intent(this, TuiguangActivity_.class));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    void initViews() {
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setText("个人中心");
    }
}
