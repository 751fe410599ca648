/*
 * Notifies the other side over the given channel that the stored value for a key changed, and
 * ignores the reply.
 */
package com.tencent.code.intel.apibridge.extension.extension.storage;

import com.tencent.code.intel.apibridge.rpcprotocol.RPCProtocol;

import java.util.List;

public class MainThreadStorage {
    public static void onDidChangeValue(RPCProtocol rpcChannel, String key) {
        rpcChannel.sendReq(MainThreadStorage.class.getSimpleName(), "$onDidChangeValue", List.of(key), (object) -> {
        });
    }
}
