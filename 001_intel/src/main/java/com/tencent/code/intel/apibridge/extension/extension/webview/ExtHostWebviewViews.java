/*
 * Sends two webview-view events to the extension host: that a view of a given type was created,
 * and that its visibility changed. Neither request waits for or uses its reply.
 */
package com.tencent.code.intel.apibridge.extension.extension.webview;

import com.tencent.code.intel.apibridge.rpcprotocol.RPCProtocol;

import java.util.List;

/**
 * ExtHostWebviews related
 */
public class ExtHostWebviewViews {

    public static void onCreateWebview(String viewType, RPCProtocol protocol) {
        protocol.sendReq(ExtHostWebviewViews.class.getSimpleName(), "$onCreateWebview", List.of(viewType), result -> {
        });
    }

    public static void onDidChangeWebviewViewVisibility(String viewType, boolean isVisible, RPCProtocol protocol) {
        // List.of rejects null elements, so a null viewType throws here before anything is sent;
        // isVisible is autoboxed.
        protocol.sendReq(ExtHostWebviewViews.class.getSimpleName(), "$onDidChangeWebviewViewVisibility", List.of(viewType, isVisible), result -> {
        });
    }
}
