package com.tencent.code.intel.apibridge.rpcprotocol;

import com.alibaba.fastjson2.annotation.JSONType;

import lombok.Data;

/**
 * One message of the rpc-protocol channel: type 1 is a request, type 2 a response.
 * Parsing this type reads the type and gives an RPCProtocolReq or RPCProtocolRsp.
 */
@Data
@JSONType(deserializer = RpcProtocolDataReader.class)
public class RPCProtocolData {
    private Integer type;
    private Integer rpcId;
    private Integer callId;
}
