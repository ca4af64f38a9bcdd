/*
 * Field annotation mapped to PhoneRule, the required counterpart of OptionalPhone. Runtime
 * retention lets Saripaar read it, and -1 is the default for the resource id and the sequence.
 */
package com.ixrirel.judicialcontacts.ui.validation;

import com.mobsandgeeks.saripaar.annotation.ValidateUsing;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@ValidateUsing(PhoneRule.class)
@Target(ElementType.FIELD) @Retention(RetentionPolicy.RUNTIME)
public @interface Phone {

    String message() default "Invalid phone number";

    int messageResId() default -1;

    int sequence() default -1;

}
