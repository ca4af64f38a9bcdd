/*
 * Registration screen where the user enters a phone number, requests an SMS code, then submits the
 * code together with a password typed twice. Field rules come from the Saripaar annotations and
 * are checked by a Validator built in initViews. Only a form that passes reaches submitRegister,
 * which posts the phone, code and password. sendCodeButton is state shared by the SMS request, its
 * countdown and the submit call. Its enabled flag blocks duplicate requests, and its tag holds the
 * countdown position, which is null before any code has been sent.
 */
package com.ixrirel.judicialcontacts.ui.activity.personal;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.agnetty.core.AgnettyException;
import com.android.agnetty.core.AgnettyFutureListener;
import com.android.agnetty.core.AgnettyResult;
import com.android.agnetty.future.local.LocalFuture;
import com.ixrirel.judicialcontacts.R;
import com.ixrirel.judicialcontacts.future.HttpFormFuture;
import com.ixrirel.judicialcontacts.pojo.http.AppRequest;
import com.ixrirel.judicialcontacts.pojo.http.AppResponse;
import com.ixrirel.judicialcontacts.ui.validation.Phone;
import com.ixrirel.judicialcontacts.ui.validation.PhoneValidator;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword;
import com.mobsandgeeks.saripaar.annotation.Length;
import com.mobsandgeeks.saripaar.annotation.Order;
import com.mobsandgeeks.saripaar.annotation.Password;

import app.common.AppUtils;

import java.util.List;

public class PersonalRegisterActivity extends Activity {

    @Phone(message = "请输入正确的手机号")
    @Order(1)
    EditText text1;
    @Length(min = 6,max = 6,message = "请输入6位短信验证码")
    @Order(2)
    EditText text2;
    @Password(message = "请输入6位以上密码")
    @Order(3)
    EditText text3;
    @ConfirmPassword(message = "请输入正确的确认密码")
    @Order(4)
    EditText text4;

    TextView submitButton;

    TextView sendCodeButton;

    ProgressDialog progressDialog;
    /**
     * Created in initViews, after the annotated fields are bound; a submit click needs it to be
     * non-null.
     */
    private Validator validator;

    // The button's tag holds the seconds elapsed since the code was sent
    private void startCountdown()
    {
        // Tag 0 starts the count, and the button stays disabled until the count reaches 60.
        sendCodeButton.setEnabled(false); sendCodeButton.setTag(0);

        final LocalFuture future = new LocalFuture.Builder(this).setSchedule(0,1000,61).create();
        future.setListener(new AgnettyFutureListener() {
            @Override
            public void onComplete(AgnettyResult agnettyResult) {
                // Walking the tag: at 0 the label reads 60s and the tag becomes 1, and at 59 it
                // reads 1s and the tag becomes 60. The next tick sees 60, so it restores the
                // original text, re-enables the button and cancels the schedule, giving 61 ticks
                // in all.
                int seconds = (int)sendCodeButton.getTag();

                if (seconds >= 60) {
                    sendCodeButton.setText("获取验证码");
                    sendCodeButton.setEnabled(true);

                    future.cancel();
                }
                else {
                    sendCodeButton.setText((60-seconds)+"s");
                    sendCodeButton.setTag(seconds+1);
                }
            }
        });
        future.execute();
    }

    private void submitRegister()
    {
        // text4 is not sent; it only serves the confirm-password check.
        String phone = text1.getText().toString();
        String code = text2.getText().toString();
        String password = text3.getText().toString();

        // A new code cannot be requested while registration is in flight; both callbacks re-enable
        // the button unless its countdown is still running.
        sendCodeButton.setEnabled(false);

        AppRequest request = new AppRequest.Build(this,"Register.ashx")
                                .addParam("Phone",phone)
                                .addParam("Code",code)
                                .addParam("UPwd",password)
                                .create();

        new HttpFormFuture.Builder(this).setData(request).setListener(new AgnettyFutureListener() {
            @Override
            public void onStart(AgnettyResult agnettyResult) {
                // The dialog is built on the first submit and reused afterwards, shown again only
                // if it is hidden.
                if (progressDialog == null)
                    progressDialog = AppUtils.showProgressDialog(PersonalRegisterActivity.this,R.string.wait_loading);
                else if (!progressDialog.isShowing())
                    progressDialog.show();
            }

            @Override
            public void onComplete(AgnettyResult agnettyResult) {
                progressDialog.cancel();
                // The button is re-enabled only when no countdown has started (tag null) or the
                // last one has finished (tag 60 or more). In the middle of a countdown it stays
                // disabled, so the countdown keeps control of the button.
                sendCodeButton.setEnabled(sendCodeButton.getTag() == null || (int) sendCodeButton.getTag() >= 60);

                AppResponse response = (AppResponse) agnettyResult.getAttach();
                // Status 0 closes the screen and shows a success toast. Status 1 carries a message
                // meant for the user, and any other status gets a generic error text.
                if (response.Status == 0)
                {
                    finish();
                    AppUtils.showToast(PersonalRegisterActivity.this, "注册成功");
                }
                else
                if (response.Status == 1)
                    AppUtils.showToast(PersonalRegisterActivity.this,response.Message);
                else
                    AppUtils.showToast(PersonalRegisterActivity.this, "系统错误");
            }

            @Override
            public void onException(AgnettyResult agnettyResult) {
                progressDialog.cancel();
                sendCodeButton.setEnabled(sendCodeButton.getTag() == null || (int) sendCodeButton.getTag() >= 60);
                Exception exception = agnettyResult.getException();
                // An AgnettyException is reported as a network problem; any other exception, or
                // none at all, is reported as an unknown error.
                if (exception!=null && exception instanceof AgnettyException)
                    AppUtils.showToast(PersonalRegisterActivity.this,"请检查网络");
                else
                    AppUtils.showToast(PersonalRegisterActivity.this, "未知道错误");
            }
        }).execute();
    }

    private void requestSmsCode()
    {
        String phone = text1.getText().toString();

        // The number is checked locally before any request. A bad number focuses the field and
        // shows the error there instead of calling the server.
        if (!PhoneValidator.getInstance().isValid(phone)){
            text1.requestFocus();
            text1.setError("请输入正确的手机号");
            return;
        }

        AppRequest request = new AppRequest.Build(this,"pub/MobileServices.ashx")
                .addParam("Uid","0")
                .addParam("DBType","0")
                .addParam("Phone",phone)
                .addParam("Type","1")
                .create();

        new HttpFormFuture.Builder(this).setData(request).setListener(new AgnettyFutureListener() {
            @Override
            public void onStart(AgnettyResult agnettyResult) {
                // Disabled while the request is in flight so that repeated taps don't send several
                // codes.
                sendCodeButton.setEnabled(false);
            }

            @Override
            public void onComplete(AgnettyResult agnettyResult) {
                AppResponse response = (AppResponse) agnettyResult.getAttach();

                if (response.Status == 0)
                {
                    sendCodeButton.setEnabled(false);
                    // The button stays disabled; startCountdown takes over and re-enables it when
                    // the count finishes.
                    startCountdown();
                }
                else {
                    AppUtils.showToast(PersonalRegisterActivity.this,response.Message);
                    sendCodeButton.setEnabled(true);
                }
            }

            @Override
            public void onException(AgnettyResult agnettyResult) {
                // A failed request re-enables the button without a message so the user can retry.
                sendCodeButton.setEnabled(true);
            }
        }).execute();
    }

    private void initValidator()
    {
        validator = new Validator(this);
        // IMMEDIATE mode stops at the first failing field in @Order order.
        validator.setValidationMode(Validator.Mode.IMMEDIATE);
        validator.setValidationListener(new Validator.ValidationListener(){

            @Override
            public void onValidationSucceeded() {
                submitRegister();
            }

            @Override
            public void onValidationFailed(List<ValidationError> list) {
                // Text fields get focus and an inline error; the message for any other kind of
                // view is shown as a toast.
                for (ValidationError error : list)
                {
                    View view = error.getView();
                    String message = error.getCollatedErrorMessage(getBaseContext());

                    if (view instanceof EditText && view.isFocusable()){
                        view.requestFocus();
                        ((EditText)view).setError(message);
                    }
                    else
                        AppUtils.showToast(getBaseContext(), message);
                }
            }
        });
    }

    void onSubmitClick(View view)
    {
        // Results arrive through the listener set in initValidator, not as a return value.
        validator.validate();
    }

    void onSmsClick(View view)
    {
        requestSmsCode();
    }

    void onAgreementClick(View v){
        Intent intent=new Intent(this,UserAgreementActivity_.class);
        startActivity(intent);
    }

    View backView;
    TextView titleView;
    ImageView rightButton;
    TextView rightText;

    void initViews()
    {
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setText("注册");

        // Must run after the fields are bound, since the Validator reads the annotated EditText
        // fields.
        initValidator();
    }
}
