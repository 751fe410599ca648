/*
 * Tree node action kinds; toString gives "expand" or "click" instead of the constant name.
 */
package com.tencent.code.intel.bean.item.agent;

public enum  TreeNodeActionType {
    EXPAND("expand"),
    CLICK("click");

    private final String value;

    TreeNodeActionType(String action) {
        this.value = action;
    }

    @Override
    public String toString() {
        return value;
    }
}
