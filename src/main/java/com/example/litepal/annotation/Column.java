/*
 * LitePalDB's sync reads these at runtime: unique takes effect only when the table is first
 * created, while the index is ensured on every sync.
 */
package com.example.litepal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks how a field's table column is made: unique adds a UNIQUE constraint, index an index.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    boolean unique() default false;

    boolean index() default false;
}
