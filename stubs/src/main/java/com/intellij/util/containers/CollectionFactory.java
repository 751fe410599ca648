// Stand-in for the host API (com.intellij.util.containers.CollectionFactory): only what the plug-in uses.
package com.intellij.util.containers;

import java.util.HashSet;
import java.util.Set;

public class CollectionFactory {
    public static <T> Set<T> createSmallMemoryFootprintSet() {
        return new HashSet<>(4);
    }
}
