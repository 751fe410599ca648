/*
 * Tree node kinds; toString gives "folder" or "case" instead of the constant name.
 */
package com.tencent.code.intel.bean.item.agent;

public enum  TreeNodeType {
    FOLDER("folder"),
    CASE("case");

    private final String value;

    TreeNodeType(String action) {
        this.value = action;
    }

    @Override
    public String toString() {
        return value;
    }
}
