// Stand-in for the host API (com.intellij.util.Consumer): only what the plug-in uses.
package com.intellij.util;

@FunctionalInterface
public interface Consumer<T> {
    void consume(T t);
}
