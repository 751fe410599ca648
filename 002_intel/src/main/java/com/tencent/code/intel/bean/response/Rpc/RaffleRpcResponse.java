/*
 * Wraps a generic RPC response and parses its JSON result into a Raffle bean that carries a single
 * reply string. The constructor calls getRaffle once, so the bean is cached from construction.
 */
package com.tencent.code.intel.bean.response.Rpc;

import com.alibaba.fastjson2.JSONObject;
import com.tencent.code.intel.bean.BaseBean;
import com.tencent.code.intel.bean.response.BaseResponse;
import com.tencent.code.intel.manager.LogManager;
import lombok.Data;
import lombok.EqualsAndHashCode;

public class RaffleRpcResponse extends BaseResponse {
    private Raffle raffle;

    public RaffleRpcResponse(BaseResponse baseResponse) {
        super(baseResponse);
        this.raffle = getRaffle();
    }

    public Raffle getRaffle() {
        try {
            if (raffle == null) {
                if (getResult() != null) {
                    // A result like {"reply": "text"} fills reply. A non-object result is caught
                    // and logged, and null is returned.
                    raffle = ((JSONObject) getResult()).toJavaObject(Raffle.class);
                }
            }
        } catch (Exception e) {
            LogManager.warn(RaffleRpcResponse.class, e.toString());
        }
        return raffle;
    }

    @EqualsAndHashCode(callSuper = true)
    @Data
    public static class Raffle extends BaseBean {
        String reply;
    }
}
