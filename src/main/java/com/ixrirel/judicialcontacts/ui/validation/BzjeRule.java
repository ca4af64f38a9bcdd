/*
 * Saripaar rule paired with the Bzje annotation, receiving that annotation through its
 * constructor.
 */
package com.ixrirel.judicialcontacts.ui.validation;

import com.mobsandgeeks.saripaar.AnnotationRule;

public class BzjeRule extends AnnotationRule<Bzje, String> {

    protected BzjeRule(Bzje bzje) {
        super(bzje);
    }

    @Override
    public boolean isValid(String s) {
        return true;
    }
}
