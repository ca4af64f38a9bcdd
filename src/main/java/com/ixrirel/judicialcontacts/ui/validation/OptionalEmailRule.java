/*
 * Saripaar rule for OptionalEmail: an empty or null field passes without checking, and any other
 * text is checked with EmailValidator.
 */
package com.ixrirel.judicialcontacts.ui.validation;

import android.text.TextUtils;

import com.mobsandgeeks.saripaar.AnnotationRule;

import commons.validator.routines.EmailValidator;

public class OptionalEmailRule extends AnnotationRule<OptionalEmail, String> {

    protected OptionalEmailRule(OptionalEmail rule) {
        super(rule);
    }

    /**
     * {@inheritDoc}
     */
    @Override public boolean isValid(String text) {
        if(TextUtils.isEmpty(text)) {
            return true;
        }
        // The annotation's allowLocal flag selects the validator instance, which decides whether
        // local addresses are accepted.
        EmailValidator emailValidator = EmailValidator.getInstance(mRuleAnnotation.allowLocal());
        return emailValidator.isValid(text);
    }

}
