/*
 * Language that chat answers and generated comments are written in.
 */
package com.tencent.code.intel.common;

public enum Language {
    Chinese("zh-CN"),
    English("en-US");

    private final String name;

    Language(String name) {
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
