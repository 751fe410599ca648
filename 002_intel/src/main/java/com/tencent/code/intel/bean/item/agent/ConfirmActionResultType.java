/*
 * Outcomes of a confirm action; toString yields "accepted" or "dismissed" rather than the constant
 * name.
 */
package com.tencent.code.intel.bean.item.agent;

public enum  ConfirmActionResultType {
    ACCEPTED("accepted"),
    DISMISSED("dismissed");

    private final String value;

    ConfirmActionResultType(String action) {
        this.value = action;
    }

    @Override
    public String toString() {
        return value;
    }
}
