/*
 * Enum of three entry points; toString returns each constant's lowercase string, e.g. CARD prints
 * card.
 */
package com.tencent.code.intel.bean.request.Rpc.ut;

public enum UnitTestViewEntry {

    CARD("card"),
    MORE_OPEARTION("more_operation"),
    NOTIFACATION("notification");

    private final String value;

    UnitTestViewEntry(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
