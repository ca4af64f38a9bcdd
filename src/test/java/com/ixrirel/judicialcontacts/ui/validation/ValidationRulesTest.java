/*
 * Runs the Phone, OptionalPhone and OptionalEmail annotations through Saripaar on a Form of three
 * EditText fields and checks which rules fail. validate fills the fields with the given text and
 * places them in a live activity layout. It then runs a Validator over the form and returns one
 * message per failing field. Each rule's message is the name of its field, so the tests compare
 * plain lists, expected in the order the fields are declared.
 */
package com.ixrirel.judicialcontacts.ui.validation;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ValidationRulesTest {

    // A form the way the screens declare theirs: annotated EditText fields, validated by Saripaar.
    public static class Form {
        @Phone(message = "phone")
        public EditText phone;
        @OptionalPhone(message = "optionalPhone")
        public EditText optionalPhone;
        @OptionalEmail(message = "optionalEmail")
        public EditText optionalEmail;
    }

    private List<String> validate(String phone, String optionalPhone, String optionalEmail) {
        // Saripaar knows custom annotations only once they are registered, and this must happen
        // before the Validator scans the form; registering in every call means no test depends on
        // another having run first.
        Validator.registerAnnotation(Phone.class);
        Validator.registerAnnotation(OptionalPhone.class);
        Validator.registerAnnotation(OptionalEmail.class);
        // Saripaar skips views that are not shown, so the fields sit in an activity as on a screen.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout layout = new LinearLayout(activity);
        activity.setContentView(layout);
        Form form = new Form();
        form.phone = field(layout, phone);
        form.optionalPhone = field(layout, optionalPhone);
        form.optionalEmail = field(layout, optionalEmail);
        final List<String> failed = new ArrayList<>();
        Validator validator = new Validator(form);
        validator.setValidationListener(new Validator.ValidationListener() {
            @Override
            public void onValidationSucceeded() {
            }

            @Override
            public void onValidationFailed(List<ValidationError> errors) {
                for (ValidationError error : errors) {
                    // Only the first failed rule of a field is read, so each failing field adds
                    // exactly one message.
                    failed.add(error.getFailedRules().get(0).getMessage(RuntimeEnvironment.getApplication()));
                }
            }
        });
        // The listener is called before validate returns, so failed is complete when it is handed
        // back.
        validator.validate();
        return failed;
    }

    private static EditText field(LinearLayout layout, String text) {
        EditText editText = new EditText(layout.getContext());
        editText.setText(text);
        layout.addView(editText);
        return editText;
    }

    @Test
    public void emptyOptionalFieldsPassButARequiredPhoneDoesNot() {
        // With all fields empty, the optional rules accept the empty text but the required phone
        // does not.
        assertEquals(List.of("phone"), validate("", "", ""));
        assertEquals(List.of(), validate("13912345678", "", ""));
    }

    @Test
    public void filledFieldsMustBeMainlandMobilesAndEmails() {
        assertEquals(List.of("phone", "optionalPhone", "optionalEmail"), validate("12912345678", "1391234567", "a@"));
        assertEquals(List.of(), validate("19912345678", "15000000000", "judge@court.cn"));
    }
}
