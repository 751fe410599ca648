// Stand-in for the host API (com.intellij.util.ArrayUtilRt): only what the plug-in uses.
package com.intellij.util;

import java.util.Collection;

public class ArrayUtilRt {
    public static String[] toStringArray(Collection<String> collection) {
        return collection == null ? new String[0] : collection.toArray(new String[0]);
    }
}
