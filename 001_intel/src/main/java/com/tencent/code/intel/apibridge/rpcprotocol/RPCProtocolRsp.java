package com.tencent.code.intel.apibridge.rpcprotocol;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The answer to the call with the same callId
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class RPCProtocolRsp extends RPCProtocolData {
    private Object result;
}
