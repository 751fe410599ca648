/*
 * Observer of all language-server traffic: each request before it is registered, each reply or
 * timeout (null response), each raw Progress notification and the cost of each request.
 */
package com.tencent.code.intel.callback;

import com.tencent.code.intel.bean.request.BaseRequest;
import com.tencent.code.intel.bean.response.BaseResponse;

public interface InterceptorCallback {

    default void request(BaseRequest request) {
    }

    default void response(BaseRequest request, BaseResponse response) {
    }

    default void progress(BaseRequest request, BaseResponse response) {
    }

    default void cos(BaseRequest request, BaseResponse response, String method, long cos) {
    }
}
