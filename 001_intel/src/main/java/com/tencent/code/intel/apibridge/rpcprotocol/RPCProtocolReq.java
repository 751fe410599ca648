package com.tencent.code.intel.apibridge.rpcprotocol;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A call: the method name and its arguments
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class RPCProtocolReq extends RPCProtocolData {
    private String name;
    private List<Object> args;
}
