/*
 * Enum of entry points; toString returns the lowercase string each constant was built with, so
 * BATCH prints batch.
 */
package com.tencent.code.intel.bean.request.Rpc.ut;

public enum UnitTestAcceptEntry {
    MORE_OPEARTION("more_operation"),
    NOTIFACATION("notification"),
    BATCH("batch"),
    EDITOR_TOOLBAR("editor_toolbar");


    private final String value;

    UnitTestAcceptEntry(String value) {
        this.value = value;
    }


    @Override
    public String toString() {
        return value;
    }
}
