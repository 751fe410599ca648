/*
 * Sends a $ping request to the "ExtHostHealth" target over the RPC channel, with null arguments
 * and a null callback.
 */
package com.tencent.code.intel.apibridge.extension.extension.healthy;

import com.tencent.code.intel.apibridge.rpcprotocol.RPCProtocol;

public class ExtHostHealth {
    private final RPCProtocol rpcChannel;

    public ExtHostHealth(RPCProtocol rpcChannel) {
        this.rpcChannel = rpcChannel;
    }
    
    public void checkHealth() {
        rpcChannel.sendReq(getClass().getSimpleName(), "$ping", null, null);
    }

}
