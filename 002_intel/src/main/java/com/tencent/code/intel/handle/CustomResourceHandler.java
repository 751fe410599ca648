/*
 * Serves one JCEF request from a classpath resource by handing header and body work to a state
 * object. The handler starts in ClosedConnection, switches to an OpenedConnection for its path
 * when processRequest is called, and returns to ClosedConnection on cancel. IOExceptions from any
 * state are logged and turned into the method's failure result.
 */
package com.tencent.code.intel.handle;

import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.ui.metrics.ClosedConnection;
import com.tencent.code.intel.ui.metrics.OpenedConnection;
import com.tencent.code.intel.ui.metrics.ResourceHandlerState;

import java.io.IOException;

import org.cef.callback.CefCallback;
import org.cef.handler.CefResourceHandler;
import org.cef.misc.IntRef;
import org.cef.misc.StringRef;
import org.cef.network.CefRequest;
import org.cef.network.CefResponse;

public class CustomResourceHandler implements CefResourceHandler {
    /**
     * Starts closed so that header or read calls arriving before processRequest are handled by
     * ClosedConnection.
     */
    private ResourceHandlerState state = new ClosedConnection();
    private final String path;
    private CefRequest.ResourceType resourceType;

    public CustomResourceHandler(String path) {
        this.path = path;
    }

    /**
     * callback.Continue signals that headers can now be requested. If opening the resource throws,
     * false is returned so this handler does not serve the request.
     */
    @Override
    public boolean processRequest(CefRequest request, CefCallback callback) {
        try {
            resourceType = request.getResourceType();
            state = new OpenedConnection(path, resourceType);
            callback.Continue();
            return true;
        } catch (IOException e) {
            LogManager.info(this.getClass(), e.toString());
        }
        return false;
    }

    @Override
    public void getResponseHeaders(CefResponse cefResponse, IntRef responseLength, StringRef redirectUrl) {
        try {
            // When this throws, the response keeps whatever the state had set before the failure.
            state.getResponseHeaders(cefResponse, responseLength, redirectUrl);
        } catch (IOException e) {
            LogManager.info(this.getClass(), e.toString());
        }
    }

    @Override
    public boolean readResponse(byte[] dataOut, int designedBytesToRead, IntRef bytesRead, CefCallback callback) {
        try {
            // Called repeatedly by CEF; a false result, including after an IOException, ends
            // reading.
            return state.readResponse(dataOut, designedBytesToRead, bytesRead, callback);
        } catch (IOException e) {
            LogManager.info(this.getClass(), e.toString());
        }
        return false;
    }

    @Override
    public void cancel() {
        try {
            // If close throws, the old state is kept rather than reset to closed.
            state.close();
            state = new ClosedConnection();
        } catch (IOException e) {
            LogManager.info(this.getClass(), e.toString());
        }
    }
}
