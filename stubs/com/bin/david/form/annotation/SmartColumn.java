/*
 * Stand-in for SmartTable (com.bin.david.form), as the SDK's callers use it.
 */
package com.bin.david.form.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Makes a field of a row class a column: columns are ordered by id, titled by name; a fixed column
 * stays in view when the table scrolls sideways past it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SmartColumn {
    /**
     * This stub declares only id, name and fixed, while SmartTable's SmartColumn also has other
     * attributes, such as autoCount and autoMerge.
     */
    int id() default 0;

    String name() default "";

    boolean fixed() default false;
}
