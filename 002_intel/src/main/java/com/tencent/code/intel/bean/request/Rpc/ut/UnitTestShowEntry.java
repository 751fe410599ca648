/*
 * Enum of three entry points; toString gives each one's lowercase string, so STATUS_BAR prints
 * status_bar.
 */
package com.tencent.code.intel.bean.request.Rpc.ut;

public enum UnitTestShowEntry {
    NOTIFACATION("notification"),
    STATUS_BAR("status_bar"),
    OTHER("other");

    private final String value;

    UnitTestShowEntry(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
