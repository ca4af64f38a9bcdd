/*
 * Saripaar finds this annotation at runtime through @ValidateUsing and runs OptionalEmailRule on
 * the field, which is why RUNTIME retention and a FIELD target are required.
 */
package com.ixrirel.judicialcontacts.ui.validation;

import com.mobsandgeeks.saripaar.annotation.ValidateUsing;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * E-mail field that may be left empty: OptionalEmailRule accepts an empty field.
 */
@ValidateUsing(OptionalEmailRule.class)
@Target(ElementType.FIELD) @Retention(RetentionPolicy.RUNTIME)
public @interface OptionalEmail {
    boolean allowLocal() default false;
    String message() default "Invalid email";
    int messageResId() default -1;
    /**
     * sequence orders this rule against other rules on the same field.
     */
    int sequence() default -1;
}
