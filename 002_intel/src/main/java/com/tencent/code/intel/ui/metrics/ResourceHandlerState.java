/*
 * The contract for serving one browser resource request. An implementation fills the response
 * headers, copies body bytes into the supplied buffer chunk by chunk, and releases its source.
 */
package com.tencent.code.intel.ui.metrics;

import java.io.IOException;

import org.cef.callback.CefCallback;
import org.cef.misc.IntRef;
import org.cef.misc.StringRef;
import org.cef.network.CefResponse;

/**
 * ResourceHandlerState
 *
 */
public interface ResourceHandlerState {
    void getResponseHeaders(CefResponse cefResponse, IntRef intRef, StringRef stringRef) throws IOException;
    boolean readResponse(byte[] bytes, int i, IntRef intRef, CefCallback cefCallback) throws IOException;
    void close() throws IOException;
}
