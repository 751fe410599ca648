/*
 * Callback of a streamed request: onProgress gets each Progress notification that carries the
 * request's token, before the final reply reaches onSuccess or onFailed.
 */
package com.tencent.code.intel.callback;

import com.tencent.code.intel.bean.response.BaseResponse;

public abstract class LspProgressCallback<T extends BaseResponse, P extends BaseResponse> extends LspCallback<T> {

    public void onProgress(P progress) {
    }
}
