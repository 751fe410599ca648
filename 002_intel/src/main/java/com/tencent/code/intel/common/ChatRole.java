/*
 * Role of a chat message.
 */
package com.tencent.code.intel.common;

public enum ChatRole {
    SYSTEM("system"),
    USER("user"),
    ASSISTANT("assistant");

    private final String name;

    ChatRole(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the lowercase wire name, so concatenation and formatting yield, for example,
     * "assistant" rather than ASSISTANT.
     */
    @Override
    public String toString() {
        return name;
    }
}
