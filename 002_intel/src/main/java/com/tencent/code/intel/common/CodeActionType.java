/*
 * Code action that a chat request was started from.
 */
package com.tencent.code.intel.common;

public enum CodeActionType {
    EXPLAIN("explain"),
    BUG("bug"),
    OPTIMIZE("optimize"),
    CHECK("check"),
    SUMMARY("summary"),
    UNIT("unit"),
    CODE_REVIEW("code_review");

    private final String name;

    CodeActionType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the lowercase name, not the constant, so CODE_REVIEW prints as "code_review". Use
     * name() when the identifier is needed, since valueOf expects it.
     */
    @Override
    public String toString() {
        return name;
    }
}
