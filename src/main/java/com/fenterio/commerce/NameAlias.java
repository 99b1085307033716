/*
 * Runtime-visible annotation that gives a type or field an alternate name string.
 */
package com.fenterio.commerce;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target ({ElementType.TYPE, ElementType.FIELD})
@Retention (RetentionPolicy.RUNTIME)
@interface NameAlias {
    String value();
}
