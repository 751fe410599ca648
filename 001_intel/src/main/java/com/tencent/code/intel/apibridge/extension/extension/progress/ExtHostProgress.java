/*
 * Keeps the RPC protocol given at construction in a final field.
 */
package com.tencent.code.intel.apibridge.extension.extension.progress;

import com.tencent.code.intel.apibridge.rpcprotocol.RPCProtocol;

public class ExtHostProgress {
    private final RPCProtocol rpcChannel;

    public ExtHostProgress(RPCProtocol rpcProtocol) {
        this.rpcChannel = rpcProtocol;
    }
}
