/*
 * Inline chat command kinds, each paired with the string name used to look it up.
 */
package com.tencent.code.intel.bean.inline;

import java.util.stream.Stream;

public enum InlineChatType {
    CODE_EXPLAIN("explain"),
    CODE_COMPLETION("comments"),

    CODE_GENERATE("generate"),

    CODE_OPTIMIZE("optimize"),

    CODE_DOC("doc"),

    CODE_EDIT("edit"),

    NONE("none");

    public String getTypeName() {
        return typeName;
    }

    private final String typeName;

    InlineChatType(String typeName) {
        this.typeName = typeName;
    }

    /**
     * The match is exact and case-sensitive, so "edit" gives CODE_EDIT while "Edit", null, an
     * empty string or an unknown name all give NONE.
     */
    public static InlineChatType parseInlineChatType(String typeName) {
        if (typeName == null || typeName.isEmpty()) {
            return NONE;
        }
        return Stream.of(InlineChatType.values())
                .filter((t) -> t.getTypeName().equals(typeName))
                .findFirst()
                .orElse(NONE);
    }
}
