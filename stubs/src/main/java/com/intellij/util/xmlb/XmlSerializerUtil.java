// Stand-in for the host API (com.intellij.util.xmlb.XmlSerializerUtil): only what the plug-in uses.
package com.intellij.util.xmlb;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class XmlSerializerUtil {
    /** Copies every instance field that is not static or transient from one bean to the other. */
    public static <T> void copyBean(T from, T to) {
        for (Class<?> c = from.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(to, field.get(from));
                } catch (ReflectiveOperationException | RuntimeException e) {
                    throw new IllegalStateException("Cannot copy " + field, e);
                }
            }
        }
    }
}
