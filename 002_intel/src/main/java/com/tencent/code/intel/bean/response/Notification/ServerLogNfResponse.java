/*
 * Turns the params of a BaseResponse, when they form a JSON array, into a list of strings, built
 * at construction and cached in a field.
 */
package com.tencent.code.intel.bean.response.Notification;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.tencent.code.intel.bean.response.BaseResponse;
import com.tencent.code.intel.manager.LogManager;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class ServerLogNfResponse extends BaseResponse {

    private List<String> serverLog = getServerLog();

    public ServerLogNfResponse(BaseResponse baseResponse) {
        super(baseResponse);
    }

    public List<String> getServerLog() {
        try {
            // Any params value other than a JSONArray leaves the list null, so callers must handle
            // a null return.
            if (serverLog == null && getParams() != null && getParams() instanceof JSONArray) {
                JSONArray serverLogs = (JSONArray) getParams();
                serverLog = new ArrayList<>();
                for (Object log : serverLogs) {
                    if (log instanceof String) {
                        serverLog.add((String) log);
                    } else {
                        // Non-string entries are serialized back to JSON text, so an object
                        // element becomes its JSON source and a number 5 becomes the string 5.
                        serverLog.add(JSON.toJSONString(log));
                    }
                }
            }
        } catch (Exception e) {
            LogManager.warn(ServerLogNfResponse.class, e.toString());
        }
        return serverLog;
    }

}
