/*
 * Two indent kinds whose toString returns a literal tab or one space.
 */
package com.tencent.code.intel.common;

public enum Indent {
    Tab("\t"),
    Space(" ");

    Indent(String name) {
        this.name = name;
    }

    private final String name;

    @Override
    public String toString() {
        return name;
    }
}
