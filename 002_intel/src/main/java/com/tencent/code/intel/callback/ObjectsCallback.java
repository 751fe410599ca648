/*
 * Callback that hands on two values at once.
 */
package com.tencent.code.intel.callback;

public interface ObjectsCallback<A, B> {
    void onResult(A a, B b);
}
