/*
 * Reflection lookups for PSI classes of language plug-ins that this plug-in does not depend on.
 */
package com.tencent.code.intel.util;

import java.lang.reflect.Method;

public class ReflectUtil {

    /**
     * The public method of that name taking no arguments, inherited ones included, or null when
     * the class has none.
     */
    public static Method getMethod(Class<?> clazz, String name) {
        try {
            return clazz.getMethod(name);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
