/*
 * Streams one classpath resource to the embedded Chromium browser as a response. The constructor
 * opens the stream. processRequest records the resource type and lets the request continue only
 * when a stream exists. getResponseHeaders then answers 404, or 200 with a MIME type and an unknown
 * length, and readResponse copies chunks until nothing is left, at which point cancel closes the stream.
 * The stream and the resource type are shared across these calls, so getMimeType depends on
 * processRequest having run first.
 */
package com.tencent.code.intel.ui.sidebar.conversation.webview;

import com.tencent.code.intel.manager.LogManager;

import java.io.IOException;
import java.io.InputStream;

import org.cef.callback.CefCallback;
import org.cef.handler.CefResourceHandler;
import org.cef.misc.IntRef;
import org.cef.misc.StringRef;
import org.cef.network.CefRequest;
import org.cef.network.CefResponse;

public class CopilotCefResourceHandler implements CefResourceHandler {

    public InputStream inputStream;

    public CefRequest.ResourceType resourceType;

    private final String path;

    /**
     * A missing resource leaves inputStream null rather than throwing, and every later method
     * treats null as not found.
     */
    public CopilotCefResourceHandler(String path) {
        this.path = path;
        try {
            this.inputStream = this.getClass()
                    .getClassLoader()
                    .getResourceAsStream(path);
        } catch (Exception e) {
            LogManager.warn(this.getClass(), "Error to getResourceAsStream:" + e.toString());
        }
    }

    @Override
    public boolean processRequest(CefRequest cefRequest, CefCallback cefCallback) {
        this.resourceType = cefRequest.getResourceType();
        if (inputStream != null) {
            cefCallback.Continue();
            return true;
        }
        return false;
    }

    @Override
    public void getResponseHeaders(CefResponse cefResponse, IntRef intRef, StringRef stringRef) {
        if (inputStream == null) {
            cefResponse.setStatus(404);
        } else {
            cefResponse.setStatus(200);
            cefResponse.setMimeType(getMimeType());
            // The length is reported as unknown, so the browser reads until readResponse returns false.
            intRef.set(-1);
        }
    }

    @Override
    public boolean readResponse(byte[] bytes, int bytesToRead, IntRef intRef, CefCallback cefCallback) {
        try {
            if (inputStream == null) {
                return false;
            }
            // Reads no more than the browser's buffer allows: with 10000 bytes left and a
            // 4096-byte buffer, up to 4096 bytes are read, and the real count is reported.
            int realNumberOfReadBytes = this.inputStream.read(bytes, 0, bytesToRead);
            // Once the stream is at its end, it is closed and set to null, and returning
            // false ends the response; any further call also returns false.
            if (realNumberOfReadBytes <= 0) {
                this.cancel();
                return false;
            } else {
                intRef.set(realNumberOfReadBytes);
                return true;
            }
        } catch (IOException e) {
            LogManager.info(this.getClass(), e.toString());
            return false;
        }
    }

    @Override
    public void cancel() {
        try {
            if (inputStream != null) {
                this.inputStream.close();
                inputStream = null;
            }
        } catch (IOException e) {
            LogManager.info(this.getClass(), e.toString());
        }
    }

    private String getMimeType() {
        switch (resourceType) {
            case RT_MAIN_FRAME:
                return "text/html";
            case RT_SCRIPT:
                return "text/javascript";
            case RT_STYLESHEET:
                return "text/css";
            case RT_IMAGE:
                // The image MIME type is chosen by path suffix alone: a path ending in svg is
                // served as SVG, and every other image as PNG.
                if (this.path.endsWith("svg")) {
                    return "image/svg+xml";
                }
                return "image/png";
            default:
                return "text/plain";
        }
    }

}
