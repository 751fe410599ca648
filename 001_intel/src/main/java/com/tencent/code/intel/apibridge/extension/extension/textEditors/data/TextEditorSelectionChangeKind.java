/*
 * Maps selection change sources to the strings sent across, and fromValue does the reverse lookup.
 */
package com.tencent.code.intel.apibridge.extension.extension.textEditors.data;

public enum TextEditorSelectionChangeKind {
    KEYBOARD("keyboard"),
    MOUSE("mouse"),
    PROGRAMMATIC("api"),
    NAVIGATION("navigation"),
    JUMP("code.jump");

    private final String value;

    // 构造函数
    TextEditorSelectionChangeKind(String value) {
        this.value = value;
    }

    // 获取枚举值的方法
    public String getValue() {
        return value;
    }

    // 从给定的字符串值获取对应的枚举实例
    public static TextEditorSelectionChangeKind fromValue(String value) {
        // A linear scan: code.jump maps to JUMP, while an unknown or null value matches nothing
        // and throws IllegalArgumentException.
        for (TextEditorSelectionChangeKind item : TextEditorSelectionChangeKind.values()) {
            if (item.value.equals(value)) {
                return item;
            }
        }
        throw new IllegalArgumentException("Invalid TextEditorSelectionChangeKind value: " + value);
    }
}
