/*
 * Validates the three password fields with Saripaar when submit is tapped. If they pass, it sends
 * the old and new passwords to User/EditPass.ashx; the confirmation field is checked only locally.
 */
package com.ixrirel.judicialcontacts.ui.activity.personal;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrirel.judicialcontacts.pojo.http.AppRequest;
import com.ixrirel.judicialcontacts.ui.activity.base.BaseActivity;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Order;
import com.mobsandgeeks.saripaar.annotation.Password;

import java.util.List;

/**
 * 修改密码：原密码、新密码、确认密码。ModifyPasswordActivity_ 绑定视图，必须以它启动。
 */
public class ModifyPasswordActivity extends BaseActivity implements Validator.ValidationListener {

    View backView;
    TextView titleView;
    ImageView rightButton;
    TextView rightText;

    @NotEmpty(message = "请输入原密码")
    @Order(1)
    EditText text1;

    @Password(message = "请输入6位以上密码")
    @Order(2)
    EditText text2;

    @ConfirmPassword(message = "请输入正确的确认密码")
    @Order(3)
    EditText text3;

    private Validator validator;

    void setupViews() {
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(v -> finish());
        titleView.setText("修改密码");
        // setupViews has to run before onSubmitClicked, which would otherwise hit a null
        // validator.
        validator = new Validator(this);
        // IMMEDIATE：按 @Order 在第一个不合格的输入框处停下
        validator.setValidationMode(Validator.Mode.IMMEDIATE);
        validator.setValidationListener(this);
    }

    void onSubmitClicked(View view) {
        validator.validate();
    }

    @Override
    public void onValidationSucceeded() {
        // The passwords are sent untrimmed, exactly as typed.
        AppRequest request = new AppRequest.Build(this, "User/EditPass.ashx")
                .addParam("OldPass", text1.getText().toString())
                .addParam("NewPass", text2.getText().toString())
                .create();
        submit(request, () -> {
            showToast("密码修改成功");
            finish();
        });
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // In IMMEDIATE mode the list holds only the first failing field, so the error goes on that
        // one; every annotated field is an EditText, which makes the cast hold.
        ValidationError error = errors.get(0);
        ((EditText) error.getView()).setError(error.getCollatedErrorMessage(this));
    }
}
