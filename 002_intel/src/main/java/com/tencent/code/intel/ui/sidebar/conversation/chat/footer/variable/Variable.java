/*
 * Contract for a variable placed in the chat input: an identifier, a hash key assigned later, a
 * selected payload of type T, and a start and end offset in the input text. The offsets can be set
 * one at a time or shifted together. getLength is derived from the two offsets.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.footer.variable;

/**
 * 变量接口
 *
 */
public interface Variable<T> {
    /**
     * 获取变量标识
     *
     * @return 变量标识
     */
    String getIdentifier();

    /**
     * 获取带前缀符号的变量标识
     *
     * @return 带前缀符号的变量标识
     */
    String getIdentifierWithSymbol();

    /**
     * 获取变量标识的哈希键
     *
     * @return 变量标识的哈希键
     */
    String getIdentifierHash();

    /**
     * 设置变量标识的哈希键
     *
     * @param identifierHash 哈希键
     */
    void setIdentifierHash(String identifierHash);

    /**
     * 获取选中的变量对象
     *
     * @return 选中的变量对象
     */
    T getSelectedPlaceHolder();

    /**
     * 设置选中的变量对象
     *
     * @param variable 变量对象
     */
    void setSelectedPlaceHolder(T variable);

    /**
     * 获取变量的起点偏移量
     *
     * @return 变量的起点偏移量
     */
    int getStartOffset();

    /**
     * 设置变量的起点偏移量
     *
     * @param offset 偏移量
     */
    void setStartOffset(int offset);

    /**
     * 获取变量的终点偏移量
     *
     * @return 变量的终点偏移量
     */
    int getEndOffset();

    /**
     * 设置变量的终点偏移量
     *
     * @param offset 偏移量
     */
    void setEndOffset(int offset);

    /**
     * 将变量的起点和终点偏移量同时平移
     *
     * @param delta 偏移增量
     */
    void setDelta(int delta);

    /**
     * 获取变量的长度
     *
     * @return 变量的长度
     */
    default int getLength() {
        // The length is end minus start. For example, span 3..8 gives 5. If the end has been moved
        // before the start, the result is negative.
        return getEndOffset() - getStartOffset();
    }

    /**
     * A separate equality check next to Object.equals. AbstractVariable implements it by comparing
     * toString output.
     */
    boolean equalsTo(Variable variable);
}
