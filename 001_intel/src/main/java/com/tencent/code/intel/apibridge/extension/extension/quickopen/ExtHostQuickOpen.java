/*
 * Forwards quick-open session events as RPC requests over one shared channel. Each request targets
 * this class's simple name with a dollar-prefixed method and carries the session id first. The
 * caller's completion callback is passed straight to sendReq, and no state beyond the channel is
 * kept.
 */
package com.tencent.code.intel.apibridge.extension.extension.quickopen;

import com.alibaba.fastjson2.JSONObject;
import com.tencent.code.intel.apibridge.rpcprotocol.RPCProtocol;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

public class ExtHostQuickOpen {

    private final RPCProtocol rpcChannel;

    public ExtHostQuickOpen(RPCProtocol rpcChannel) {
        this.rpcChannel = rpcChannel;
    }


    public void onDidAccept(int sessionId, Consumer<JSONObject> complete) {
        List<Object> params = List.of(sessionId);
        rpcChannel.sendReq(ExtHostQuickOpen.class.getSimpleName(), "$onDidAccept", params, complete);
    }

    public void onDidChangeSelection(int sessionId, @Nullable List<Integer> handles, Consumer<JSONObject> complete) {
        List<Object> params = new ArrayList<>();
        params.add(sessionId);
        // A null handle list is left out rather than sent as null, so the request then carries
        // only the session id.
        if (handles != null) {
            params.add(handles);
        }
        rpcChannel.sendReq(ExtHostQuickOpen.class.getSimpleName(), "$onDidChangeSelection", params, complete);
    }

    public void onDidChangeValue(int sessionId, String value, Consumer<JSONObject> complete) {
        // List.of rejects null elements, so a null value throws NullPointerException before any
        // request is sent.
        List<Object> params = List.of(sessionId, value);
        rpcChannel.sendReq(ExtHostQuickOpen.class.getSimpleName(), "$onDidChangeValue", params, complete);
    }

    public void onDidHide(int sessionId, Consumer<JSONObject> complete) {
        List<Object> params = List.of(sessionId);
        rpcChannel.sendReq(ExtHostQuickOpen.class.getSimpleName(), "$onDidHide", params, complete);
    }

    public void onDidChangeActive(int sessionId, List<Integer> handles, Consumer<JSONObject> complete) {
        List<Object> params = new ArrayList<>();
        params.add(sessionId);
        if (handles != null) {
            params.add(handles);
        }
        rpcChannel.sendReq(ExtHostQuickOpen.class.getSimpleName(), "$onDidChangeActive", params, complete);
    }

}
