/*
 * Generic task interface whose single method produces a value of type T.
 */
package com.tencent.code.intel.callback;

/**
 * 带返回值的Runnable
 *
 */
public interface ObjectRunnable<T> {
    T run();
}
