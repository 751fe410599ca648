/*
 * Custom fastjson2 reader that turns an RPC message object into RPCProtocolReq or RPCProtocolRsp
 * according to its type field. It returns null for unreadable input, a missing type, or any type
 * other than 1 or 2.
 */
package com.tencent.code.intel.apibridge.rpcprotocol;

import com.alibaba.fastjson2.JSONFactory;
import com.alibaba.fastjson2.JSONObject;
import com.alibaba.fastjson2.JSONReader;
import com.alibaba.fastjson2.reader.ObjectReader;
import com.alibaba.fastjson2.reader.ObjectReaderProvider;

import java.lang.reflect.Type;

public class RpcProtocolDataReader implements ObjectReader<RPCProtocolData> {

  @Override
  public RPCProtocolData readObject(JSONReader jsonReader, Type fieldType, Object fieldName, long features) {
    JSONObject jsonObject = null;
    try {
      // A read error yields null instead of an exception, so callers must handle a null result.
      jsonObject = jsonReader.readJSONObject();
    } catch (Exception e) {
      return null;
    }
    if (jsonObject == null) {
      return null;
    }

    Integer type = jsonObject.getInteger("type");
    if (type == null) {
      return null;
    }

    if (type == 1) {
      return jsonObject.toJavaObject(RPCProtocolReq.class);
    } else if (type == 2) {
      return jsonObject.toJavaObject(RPCProtocolRsp.class);
    } else {
      return null;
    }
  }

  /**
   * Installs the reader on the default provider, so fastjson2 reads of RPCProtocolData made after
   * this call use it.
   */
  public static void register() {
    ObjectReaderProvider provider = JSONFactory.getDefaultObjectReaderProvider();
    provider.register(RPCProtocolData.class, new RpcProtocolDataReader());
  }
}
