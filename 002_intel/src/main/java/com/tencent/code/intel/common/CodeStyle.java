/*
 * How much inline completion proposes at a time.
 */
package com.tencent.code.intel.common;

public enum CodeStyle {
    AUTO("Auto"),
    LINE("SingleLine"),
    MODERATE("Moderate"),
    EAGER("Eager");

    private final String name;

    CodeStyle(String name) {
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
