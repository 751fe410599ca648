/*
 * Slash command of a chat request; the name is the command as the product configuration names it.
 */
package com.tencent.code.intel.common;

public enum CodeSlashType {
    EXPLAIN("explain"),
    FIX("fix"),
    OPTIMIZE("optimize"),
    CHECK("check"),
    COMMENTS("comments"),
    TESTS("tests"),
    CODE_REVIEW("cr");

    private final String name;

    CodeSlashType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
