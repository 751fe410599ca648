// Stand-in for the host API (com.intellij.openapi.util.Computable): only what the plug-in uses.
package com.intellij.openapi.util;

@FunctionalInterface
public interface Computable<T> {
    T compute();
}
