/*
 * Field annotation tying a field to OptionalPhoneRule, which lets an empty value pass. The message
 * defaults to an invalid-phone text, and -1 is the default for the resource id and the sequence.
 */
package com.ixrirel.judicialcontacts.ui.validation;

import com.mobsandgeeks.saripaar.annotation.ValidateUsing;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@ValidateUsing(OptionalPhoneRule.class)
@Target(ElementType.FIELD) @Retention(RetentionPolicy.RUNTIME)
public @interface OptionalPhone {

    String message() default "Invalid phone number";

    int messageResId() default -1;

    int sequence() default -1;

}
