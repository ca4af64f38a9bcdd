/*
 * Saripaar rule that lets null or empty text pass without checking and sends any other text to
 * PhoneValidator, so the field may be left blank.
 */
package com.ixrirel.judicialcontacts.ui.validation;

import android.text.TextUtils;

import com.mobsandgeeks.saripaar.AnnotationRule;

public class OptionalPhoneRule extends AnnotationRule<OptionalPhone, String> {

    protected OptionalPhoneRule(OptionalPhone rule) {
        super(rule);
    }

    /**
     * {@inheritDoc}
     */
    @Override public boolean isValid(String text) {
        if(TextUtils.isEmpty(text)) {
            return true;
        }
        return PhoneValidator.getInstance().isValid(text);
    }

}
