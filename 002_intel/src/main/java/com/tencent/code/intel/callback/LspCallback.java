/*
 * Outcome of one language-server request. onSuccess gets the typed reply, onFailed the error code,
 * message and data (with the error reply, or null on timeout and local failures), and onFinish
 * follows either of them. Every method does nothing unless overridden.
 */
package com.tencent.code.intel.callback;

import com.tencent.code.intel.bean.response.BaseResponse;

public abstract class LspCallback<T extends BaseResponse> {

    public void onSuccess(T result) {
    }

    public void onFailed(int code, String msg, Object data, T result) {
    }

    public void onFinish() {
    }
}
