// Stand-in for the host API (com.intellij.openapi.util.ThrowableComputable): only what the plug-in uses.
package com.intellij.openapi.util;

@FunctionalInterface
public interface ThrowableComputable<T, E extends Throwable> {
    T compute() throws E;
}
