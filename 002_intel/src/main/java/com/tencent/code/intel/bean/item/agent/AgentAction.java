/*
 * Action that an agent's chat answer asks the IDE to show (a tree to pick from, a confirmation).
 * parseTo reads the same JSON as the typed action named by getAction.
 */
package com.tencent.code.intel.bean.item.agent;

import com.alibaba.fastjson2.JSON;
import com.tencent.code.intel.manager.LogManager;

import java.io.Serializable;

import lombok.Data;

@Data
public class AgentAction<T> implements Serializable {
    private String action;
    private String agent;
    private Object state;
    private T data;

    public static <R> R parseTo(AgentAction<?> agentAction, Class<R> clazz) {
        try {
            return JSON.parseObject(JSON.toJSONString(agentAction), clazz);
        } catch (Exception e) {
            LogManager.warn(AgentAction.class, "parseTo:" + e);
            return null;
        }
    }
}
