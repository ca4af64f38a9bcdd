/*
 * Runs the password-recovery form: phone number, six-digit SMS code, new password and its
 * confirmation. The send-code button validates the phone locally, asks the server for a code, then
 * starts a sixty-second countdown that keeps the button disabled, using the button's tag as the
 * elapsed-second counter. The submit button runs the annotation-based validator; only if every
 * field passes does it post phone, code and new password to the server, closing the screen on
 * success. The submit callbacks read the same tag to decide whether the send-code button may be
 * re-enabled, so the countdown and the submission share that state.
 */
package com.ixrirel.judicialcontacts.ui.activity.personal;

import android.app.Activity;
import android.app.ProgressDialog;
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

import java.util.List;

import app.common.AppUtils;

public class FindPasswordActivity extends Activity {

    View backView;

    TextView titleText;

    ImageView rightButton;

    TextView rightText;

    @Phone(message = "请输入正确的手机号")
    @Order(1)
    EditText text1;

    @Length(min = 6, max = 6, message = "请输入6位短信验证码")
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
    private Validator validator;

    void initViews() {
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleText.setText("找回密码");
        setupValidator();
    }

    private void setupValidator() {
        validator = new Validator(this);
        // Immediate mode stops at the first field that fails, so the user is shown one problem at
        // a time.
        validator.setValidationMode(Validator.Mode.IMMEDIATE);
        validator.setValidationListener(new Validator.ValidationListener() {
            @Override
            public void onValidationSucceeded() {
                submitNewPassword();
            }

            @Override
            public void onValidationFailed(List<ValidationError> errors) {
                for (ValidationError error : errors) {
                    View view = error.getView();
                    String message = error.getCollatedErrorMessage(getBaseContext());
                    // A focusable text field takes focus and gets the message as an inline error.
                    // Any other view falls back to a toast.
                    if (view instanceof EditText && view.isFocusable()) {
                        view.requestFocus();
                        ((EditText) view).setError(message);
                    } else {
                        AppUtils.showToast(getBaseContext(), message);
                    }
                }
            }
        });
    }

    void onSubmitClick(View view) {
        // The network request only starts from onValidationSucceeded, so input that fails a rule
        // never reaches the server.
        validator.validate();
    }

    void onSendCodeClick(View view) {
        requestVerificationCode();
    }


    private void submitNewPassword() {
        String phoneNumber = text1.getText().toString();
        String code = text2.getText().toString();
        String password = text3.getText().toString();

        // The send-code button is disabled during submission and re-enabled in both onComplete and
        // onException, unless its countdown is still running.
        sendCodeButton.setEnabled(false);

        AppRequest request = new AppRequest.Build(this, "pub/MobileEditPass.ashx")
                .addParam("Phone", phoneNumber)
                .addParam("Code", code)
                .addParam("NewPass", password)
                .create();

        new HttpFormFuture.Builder(this)
                .setData(request)
                .setListener(new AgnettyFutureListener() {
                    @Override
                    public void onStart(AgnettyResult agnettyResult) {
                        // The progress dialog is created on the first submit and reused
                        // afterwards. It is shown again only if it is not already visible.
                        if (null == progressDialog) {
                            progressDialog = AppUtils.showProgressDialog(FindPasswordActivity.this, R.string.wait_loading);
                        } else if (!progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                    }

                    @Override
                    public void onComplete(AgnettyResult result) {
                        progressDialog.cancel();
                        // A null tag means no countdown has started, and a tag of 60 means it
                        // finished. A tag of 25, for example, means the countdown is still
                        // running, so the button stays disabled and the countdown re-enables it
                        // later.
                        sendCodeButton.setEnabled(sendCodeButton.getTag() == null || (int) sendCodeButton.getTag() >= 60);
                        AppResponse response = (AppResponse) result.getAttach();
                        // Status 0 closes the screen with a success toast, and status 1 shows the
                        // server's own message. Any other status shows a generic error.
                        if (response.Status == 0) {
                            finish();
                            AppUtils.showToast(FindPasswordActivity.this, "密码修改成功");
                        } else if (response.Status == 1) {
                            AppUtils.showToast(FindPasswordActivity.this, response.Message);
                        } else {
                            AppUtils.showToast(FindPasswordActivity.this, "系统错误");
                        }
                    }

                    @Override
                    public void onException(AgnettyResult result) {
                        progressDialog.cancel();
                        sendCodeButton.setEnabled(sendCodeButton.getTag() == null || (int) sendCodeButton.getTag() >= 60);
                        String tips = "未知道错误";
                        Exception e = result.getException();
                        // Only an AgnettyException gets the network hint. A null or other
                        // exception keeps the generic text.
                        if (null != e && e instanceof AgnettyException) {
                            tips = "请检查网络";
                        }
                        AppUtils.showToast(FindPasswordActivity.this, tips);
                    }
                })
                .execute();
    }

    private void requestVerificationCode() {
        String input = text1.getText().toString();
        // Checked here by hand because the validator runs only on submit. A bad number returns
        // before any request is made.
        if (!PhoneValidator.getInstance().isValid(input)) {
            text1.requestFocus();
            text1.setError("请输入正确的手机号");
            return;
        }
        AppRequest request = new AppRequest.Build(this, "pub/MobileServices.ashx")
                .addParam("Uid", "0")
                .addParam("DBType", "0")
                .addParam("Phone", input)
                .create();

        new HttpFormFuture.Builder(this)
                .setData(request)
                .setListener(new AgnettyFutureListener() {
                    @Override
                    public void onStart(AgnettyResult agnettyResult) {
                        // Disabled as soon as the request starts, so repeated taps cannot send
                        // several code requests.
                        sendCodeButton.setEnabled(false);
                    }

                    @Override
                    public void onComplete(AgnettyResult result) {
                        AppResponse response = (AppResponse) result.getAttach();
                        // Only a status of 0 starts the countdown. Any other status shows the
                        // server message and frees the button for another try.
                        if (response.Status == 0) {
                            sendCodeButton.setEnabled(false);
                            startCountdown();
                        } else {
                            AppUtils.showToast(FindPasswordActivity.this, response.Message);
                            sendCodeButton.setEnabled(true);
                        }
                    }

                    @Override
                    public void onException(AgnettyResult result) {
                        // A failed request re-enables the button without any toast.
                        sendCodeButton.setEnabled(true);
                    }
                })
                .execute();
    }

    // Ticks once a second; the button's tag holds the elapsed seconds
    private void startCountdown() {
        sendCodeButton.setEnabled(false);
        // Resetting the tag to 0 restarts the count and also tells the submit callbacks that a
        // countdown is running.
        sendCodeButton.setTag(0);
        LocalFuture future = new LocalFuture.Builder(this)
                .setSchedule(0, 1000, 61)
                .create();
        future.setListener(new AgnettyFutureListener() {
            @Override
            public void onComplete(AgnettyResult agnettyResult) {
                int tag = (int) sendCodeButton.getTag();
                // Tags 0 to 59 show 60s down to 1s and advance the tag. The tick that finds 60
                // restores the label, enables the button and cancels the future, which makes
                // sixty-one ticks in all.
                if (tag >= 60) {
                    sendCodeButton.setText("获取验证码");
                    sendCodeButton.setEnabled(true);
                    future.cancel();
                } else {
                    sendCodeButton.setText((60 - tag) +"s");
                    sendCodeButton.setTag(++tag);
                }
            }
        });
        future.execute();
    }
}
