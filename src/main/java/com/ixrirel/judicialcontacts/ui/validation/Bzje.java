/*
 * Field annotation that Saripaar maps to BzjeRule; runtime retention lets it be read by
 * reflection. The message defaults to empty, and the resource id and sequence default to -1.
 */
package com.ixrirel.judicialcontacts.ui.validation;

import com.mobsandgeeks.saripaar.annotation.ValidateUsing;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@ValidateUsing(BzjeRule.class)
@Target(ElementType.FIELD) @Retention(RetentionPolicy.RUNTIME)
public @interface Bzje {

    String message() default "";

    int messageResId() default -1;

    int sequence() default -1;

}
