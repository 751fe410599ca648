/*
 * The state of a resource request that has no open resource: it answers 404, has no body and
 * nothing to release.
 */
package com.tencent.code.intel.ui.metrics;

import org.cef.callback.CefCallback;
import org.cef.misc.IntRef;
import org.cef.misc.StringRef;
import org.cef.network.CefResponse;

public class ClosedConnection implements ResourceHandlerState {

    @Override
    public void getResponseHeaders(CefResponse cefResponse, IntRef intRef, StringRef stringRef) {
        cefResponse.setStatus(404);
    }

    @Override
    public boolean readResponse(byte[] bytes, int i, IntRef intRef, CefCallback cefCallback) {
        return false;
    }

    @Override
    public void close() {
    }
}
