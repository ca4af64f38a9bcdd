/*
 * Saripaar rule for Phone that passes the text, empty included, straight to PhoneValidator with no
 * empty-value shortcut.
 */
package com.ixrirel.judicialcontacts.ui.validation;

import com.mobsandgeeks.saripaar.AnnotationRule;

public class PhoneRule extends AnnotationRule<Phone, String> {

    protected PhoneRule(Phone rule) {
        super(rule);
    }

    /**
     * {@inheritDoc}
     */
    @Override public boolean isValid(String text) {
        return PhoneValidator.getInstance().isValid(text);
    }

}
