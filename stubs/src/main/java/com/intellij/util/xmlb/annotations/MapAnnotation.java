// Stand-in for the host API (com.intellij.util.xmlb.annotations.MapAnnotation): only what the plug-in uses.
package com.intellij.util.xmlb.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface MapAnnotation {
    String keyAttributeName() default "key";

    String valueAttributeName() default "value";
}
