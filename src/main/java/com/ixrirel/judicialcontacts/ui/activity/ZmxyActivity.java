/*
 * Checks the two inputs locally and sends them to User/Attestation.ashx through the inherited
 * submit. On the callback it marks the user as verified, saves the user, and routes onward.
 */
package com.ixrirel.judicialcontacts.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrirel.judicialcontacts.pojo.AppGlobal;
import com.ixrirel.judicialcontacts.pojo.http.AppRequest;
import com.ixrirel.judicialcontacts.ui.activity.base.BaseActivity;
import com.ixrirel.judicialcontacts.ui.activity.contacts.PublicContactsCategoryActivity_;
import com.ixrirel.judicialcontacts.ui.activity.personal.PersonalAuthEditActivity_;

/**
 * 实名认证：姓名和身份证号提交到服务器，认证成功后保存 Attestation，再转到 "target" 指定的页面
 * （"PersonalAuthEditActivity" 或 "PublicContactsCategory"，其他值只关闭本页）。
 */
public class ZmxyActivity extends BaseActivity {

    /**
     * Compared with equals, so null or any unknown value skips the redirect and just closes the
     * page.
     */
    String fromPage;

    View backView;
    TextView titleView;
    EditText name;
    EditText idCard;

    void initViews() {
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(v -> finish());
        titleView.setText("实名认证");
    }

    void onSubmitClick(View view) {
        // Both values are trimmed, so a name of only spaces counts as empty.
        String realName = name.getText().toString().trim();
        String idNumber = idCard.getText().toString().trim();
        // The name is checked before the ID, and nothing is sent until both pass.
        if (realName.isEmpty()) {
            name.setError("请输入真实姓名");
            return;
        }
        // 18 位身份证号：17 位数字加一位数字或 X
        if (!idNumber.matches("\\d{17}[\\dXx]")) {
            idCard.setError("请输入正确的身份证号");
            return;
        }
        AppRequest request = new AppRequest.Build(this, "User/Attestation.ashx")
                .addParam("Name", realName)
                .addParam("IdCard", idNumber)
                .create();
        submit(request, this::onVerified);
    }

    private void onVerified() {
        AppGlobal.mUser.Attestation = 1;
        AppGlobal.mUser.save(this);
        showToast("认证成功");
        if ("PersonalAuthEditActivity".equals(fromPage)) {
            startActivity(new Intent(this, PersonalAuthEditActivity_.class));
        } else if ("PublicContactsCategory".equals(fromPage)) {
            // With these flags an existing instance in the task is brought forward and the pages
            // above it are closed, instead of a second copy opening.
            startActivity(new Intent(this, PublicContactsCategoryActivity_.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        }
        finish();
    }
}
