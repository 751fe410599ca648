/*
 * Agent action kinds; toString gives the lowercase value "tree" or "confirm" instead of the
 * constant name.
 */
package com.tencent.code.intel.bean.item.agent;

public enum AgentActionType {
    TREE("tree"),
    CONFIRM("confirm");

    private final String action;

    AgentActionType(String action) {
        this.action = action;
    }

    @Override
    public String toString() {
        return action;
    }
}
