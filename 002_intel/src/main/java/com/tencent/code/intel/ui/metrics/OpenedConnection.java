/*
 * Serves one classpath resource to the embedded CEF browser. The constructor opens the resource
 * stream. getResponseHeaders reports 404 when the stream is missing, otherwise 200 with a MIME
 * type and an unknown length. readResponse then copies chunks until nothing is left, and finally closes the
 * stream.
 */
package com.tencent.code.intel.ui.metrics;

import java.io.IOException;
import java.io.InputStream;

import org.cef.callback.CefCallback;
import org.cef.misc.IntRef;
import org.cef.misc.StringRef;
import org.cef.network.CefRequest;
import org.cef.network.CefResponse;

/**
 * OpenedConnection
 *
 */
public class OpenedConnection implements ResourceHandlerState {
    public String path;
    public CefRequest.ResourceType resouceType;
    public InputStream inputStream;

    public OpenedConnection(String path, CefRequest.ResourceType resourceType) throws IOException {
        this.path = path;
        // getResourceAsStream returns null, not an exception, when the path is absent. That null
        // is the 404 signal.
        this.inputStream = this.getClass().getClassLoader().getResourceAsStream(path);
        this.resouceType = resourceType;
    }

    @Override
    public void getResponseHeaders(CefResponse cefResponse, IntRef intRef, StringRef stringRef) throws IOException {
        if (this.inputStream == null){
            cefResponse.setStatus(404);
            return;
        }
        cefResponse.setStatus(200);
        cefResponse.setMimeType(this.getMimeType());
        // The response length is reported as unknown, so the browser reads until readResponse returns false.
        intRef.set(-1);
    }

    @Override
    public boolean readResponse(byte[] bytes, int i, IntRef intRef, CefCallback cefCallback) throws IOException {
        // Reads at most the buffer size per call. For example, with 10000 bytes remaining and
        // i = 4096, three calls return 4096, 4096 and 1808 bytes. The fourth call reaches end of
        // stream, closes the stream and returns false.
        int realNumberOfReadBytes = this.inputStream.read(bytes, 0, i);
        if (realNumberOfReadBytes > 0) {
            intRef.set(realNumberOfReadBytes);

            return true;
        } else {
            inputStream.close();
        }
        return false;
    }

    @Override
    public void close() throws IOException {
        if (inputStream != null) {
            inputStream.close();
        }
    }


    /**
     * RT_IMAGE defaults to PNG unless the path ends with "svg". Unlisted resource types become
     * text/plain.
     */
    private String getMimeType() {
        switch (this.resouceType) {
        case RT_MAIN_FRAME:
            return "text/html";
        case RT_SCRIPT:
            return "text/javascript";
        case RT_STYLESHEET:
            return "text/css";
        case RT_IMAGE:
            if (this.path.endsWith("svg")) {
                return "image/svg+xml";
            }
            return "image/png";
        default:
            return "text/plain";
        }
    }
}
