package com.tencent.code.intel.callback;

/**
 * 带返回值的回调
 *
 */
public interface ObjectCallback<T> {
    /**
     * 回调返回值
     */
    void onResult(T result);
}
