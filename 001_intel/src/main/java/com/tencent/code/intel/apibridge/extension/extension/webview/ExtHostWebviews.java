/*
 * Passes a message string for the webview identified by handle to the extension host as
 * "$onMessage" and discards the reply; a null handle or message throws inside List.of.
 */
package com.tencent.code.intel.apibridge.extension.extension.webview;

import com.tencent.code.intel.apibridge.rpcprotocol.RPCProtocol;

import java.util.List;

/**
 * ExtHostWebviews related
 */
public class ExtHostWebviews {

    public static void postMessage(String handle, String message, RPCProtocol rpcChannel) {
        rpcChannel.sendReq(ExtHostWebviews.class.getSimpleName(), "$onMessage", List.of(handle, message), result -> {
        });
    }
}
