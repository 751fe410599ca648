// Stand-in for the host API (com.intellij.util.Query): only what the plug-in uses.
package com.intellij.util;

import java.util.Collection;

@FunctionalInterface
public interface Query<T> {
    Collection<T> findAll();
}
