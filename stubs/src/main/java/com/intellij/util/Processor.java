// Stand-in for the host API (com.intellij.util.Processor): only what the plug-in uses.
package com.intellij.util;

@FunctionalInterface
public interface Processor<T> {
    /** Returns false to stop the processing. */
    boolean process(T t);
}
