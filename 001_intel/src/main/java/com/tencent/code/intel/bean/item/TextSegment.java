/*
 * Holds a piece of text with its Position and an optional description, all set once in a
 * constructor and read through getters.
 */
package com.tencent.code.intel.bean.item;

/**
 * 文本段落
 */
public class TextSegment {
    // 文本
    private final String text;
    // 位置
    private final Position position;
    // 说明
    private final String description;

    /**
     * The description is null when this constructor is used.
     */
    public TextSegment(String text, Position position) {
        this(text, position, null);
    }

    public TextSegment(String text, Position position, String description) {
        this.text = text;
        this.position = position;
        this.description = description;
    }

    public String getText() {
        return text;
    }

    public Position getPosition() {
        return position;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        // The description is left out of the string, and a null position makes this throw
        // NullPointerException.
        return String.format("TextSegment{text='%s', position={line:%d, character:%d}}",
                text, position.getLine(), position.getCharacter());
    }
}
