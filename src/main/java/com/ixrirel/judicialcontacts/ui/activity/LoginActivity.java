/*
 * Drives the phone and password login screen. setupViews builds a form validator and restores a
 * remembered phone number. The submit button or the keyboard's done action runs the validator,
 * whose listener either marks the failing fields or calls login. login stores the phone and the
 * remember choice and posts the credentials to the server. On a zero status it saves the user,
 * announces the login on the event bus and moves to the contacts category screen. The view fields
 * must be bound before setupViews, since both it and the validator read them.
 */
package com.ixrirel.judicialcontacts.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;

import com.android.agnetty.core.AgnettyFutureListener;
import com.android.agnetty.core.AgnettyResult;
import com.android.agnetty.utils.LogUtil;
import com.ixrirel.judicialcontacts.R;
import com.ixrirel.judicialcontacts.future.HttpFormFuture;
import com.ixrirel.judicialcontacts.pojo.AppGlobal;
import com.ixrirel.judicialcontacts.pojo.User;
import com.ixrirel.judicialcontacts.pojo.event.LoginEvent;
import com.ixrirel.judicialcontacts.pojo.http.AppRequest;
import com.ixrirel.judicialcontacts.pojo.http.AppResponse;
import com.ixrirel.judicialcontacts.ui.activity.contacts.PublicContactsCategoryActivity_;
import com.ixrirel.judicialcontacts.ui.activity.personal.FindPasswordActivity_;
import com.ixrirel.judicialcontacts.ui.activity.personal.PersonalRegisterActivity_;
import com.ixrirel.judicialcontacts.ui.validation.Phone;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Order;
import com.mobsandgeeks.saripaar.annotation.Password;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import app.common.AppUtils;
import app.common.PreferenceUtil;

public class LoginActivity extends Activity {

    private Validator validator;
    private ProgressDialog progressDialog;

    /**
     * The Order values set the sequence the validator checks fields in: phone first, then
     * password.
     */
    @Order(1)
    @Phone(message = "手机号格式错误")
    EditText inputPhone;

    @Order(2)
    @Password(message = "密码格式错误")
    EditText inputPassword;

    CheckBox remember;

    /**
     * The validator has to exist before any submit, so this must run before the user can press
     * submit or done.
     */
    void setupViews() {
        setupValidator();
        restoreRememberedPhone();
    }

    private void restoreRememberedPhone() {
        // The phone is saved on every login, but it is put back into the field only when the
        // remember flag was saved as true.
        boolean remembered = PreferenceUtil.isRememberPhone(this);
        remember.setChecked(remembered);
        if (remembered) {
            String phone = PreferenceUtil.getLoginPhone(this);
            inputPhone.setText(phone);
            inputPhone.requestFocus();
        }
    }

    void onSubmitClick() {
        validator.validate();
    }

    void onPasswordEditorAction(EditText text, int actionId, KeyEvent event) {
        // Fires on the done action or on a plain enter key. For the key, only the release counts,
        // so one press validates once, not twice.
        if(actionId == EditorInfo.IME_ACTION_DONE ||
            ((actionId == EditorInfo.IME_NULL) && (event != null) &&
                (event.getAction() == KeyEvent.ACTION_UP))){
            validator.validate();
        }
    }

    void onRegisterClick(View view){
        startActivity(new Intent(this, PersonalRegisterActivity_.class));
    }

    void onForgetPasswordClick(View view){
       Intent intent = new Intent(this, FindPasswordActivity_.class);
       startActivity(intent);
    }

    private void setupValidator() {
        validator = new Validator(this);
        // In IMMEDIATE mode validation stops at the first failing rule in Order sequence, so a bad
        // phone is reported before the password is checked.
        validator.setValidationMode(Validator.Mode.IMMEDIATE);
        validator.setValidationListener(new Validator.ValidationListener() {

            @Override
            public void onValidationFailed(List<ValidationError> errors) {
                for (ValidationError error : errors) {
                    View view = error.getView();
                    String message = error.getCollatedErrorMessage(getBaseContext());

                    // Display error messages ;)
                    if (view instanceof EditText) {
                        // A focusable field gets focus and an inline error. Anything else falls
                        // back to a toast so the message still shows.
                        if (view.isFocusable()) {
                            view.requestFocus();
                            EditText v = (EditText) view;
                            v.setError(message);
                        } else {
                            AppUtils.showToast(getBaseContext(), message);
                        }
                    } else {
                        AppUtils.showToast(getBaseContext(), message);
                    }
                }
            }

            @Override
            public void onValidationSucceeded() {
                login();
            }
        });
    }

    private void login() {
        final String phone = inputPhone.getText().toString();
        final String rawPassword  = inputPassword.getText().toString();
        boolean isRemember = remember.isChecked();
        // The phone is written even when remember is unchecked; the flag alone decides whether it
        // is restored later.
        PreferenceUtil.setLoginPhone(this, phone);
        PreferenceUtil.setRememberPhone(this, isRemember);
        // Login.ashx receives the phone and password as typed, as form parameters, along with
        // fixed Model and IsKey values.
        AppRequest request = new AppRequest.Build(this, "Login.ashx")
                .addParam("LoginUname", phone)
                .addParam("LoginUpwd", rawPassword)
                .addParam("Model", "1")
                .addParam("IsKey", "0")
                .create();
        new HttpFormFuture.Builder(this)
                .setData(request)
                .setListener(new AgnettyFutureListener() {

                    @Override
                    public void onStart(AgnettyResult result) {
                        // The dialog is created in onStart and cancelled in both onComplete and
                        // onException, so either outcome closes it.
                        progressDialog = AppUtils.showProgressDialog(LoginActivity.this, R.string.wait_loading);
                    }

                    @Override
                    public void onComplete(AgnettyResult result) {
                        progressDialog.cancel();

                        AppResponse response = (AppResponse) result.getAttach();
                        // Status 0 means success. Any other status shows the server's message, or
                        // nothing if that message is empty.
                        if (response.Status == 0) {
                            List<User> users = response.resultsToList(User.class);
                            // The raw Results are stored through PreferenceUtil. The first parsed
                            // user becomes the global current user before the login event is
                            // posted, so subscribers see it already set.
                            PreferenceUtil.saveUser(LoginActivity.this, response.Results);

                            AppGlobal.mUser = users.get(0);
                            EventBus.getDefault().post(new LoginEvent());
                            LogUtil.d("login success----------");
                            PublicContactsCategoryActivity_.createIntentBuilder(LoginActivity.this).start();
                            // Finishing removes the login screen, so back from the category screen
                            // does not return here.
                            LoginActivity.this.finish();
                        } else {
                            if (!TextUtils.isEmpty(response.Message)) {
                                AppUtils.showToast(LoginActivity.this, response.Message);
                            }
                        }
                    }

                    @Override
                    public void onException(AgnettyResult result) {
                        progressDialog.cancel();
                        AppUtils.showToast(LoginActivity.this, "网络异常");
                    }

                })
                .execute();
    }
}
