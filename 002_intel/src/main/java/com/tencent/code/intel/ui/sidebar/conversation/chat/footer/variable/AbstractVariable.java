/*
 * Base class for chat input variables, each holding a selected payload of type T and a character
 * span from startOffset to endOffset in the whole input text. Subclasses supply getIdentifier. The
 * offsets can be moved with the setters or setDelta when the text in front of them changes. The
 * static replaceVariableToIdentifierHash walks a list of variables, builds a key for each one
 * ("VARIABLE_" plus a SHA-256 hex digest), stores that key with setIdentifierHash and splices it
 * into the text in place of the variable's span.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.footer.variable;

import com.tencent.code.intel.ui.sidebar.conversation.chat.constant.ChatActionConstant;
import com.tencent.code.intel.util.CollectionUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.UUID;

/**
 * 变量抽象类
 *
 */
public abstract class AbstractVariable<T> implements Variable<T> {
    /**
     * Prefix for the hash keys built by getVariableIdentifierKey. It is a different constant from
     * ChatActionConstant.VARIABLE_PREFIX, which getIdentifierWithSymbol uses.
     */
    private static final String VARIABLE_PREFIX = "VARIABLE_";
    protected T selectedVariable;
    protected int startOffset;
    protected int endOffset;
    /**
     * Stays null until replaceVariableToIdentifierHash or the four-argument constructor sets it.
     */
    protected String identifierHash;

    public AbstractVariable(T variableCategory, int startOffset, int endOffset) {
        this.selectedVariable = variableCategory;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    @Override
    public abstract String getIdentifier();

    @Override
    public String getIdentifierWithSymbol() {
        return ChatActionConstant.VARIABLE_PREFIX + getIdentifier();
    }

    @Override
    public T getSelectedPlaceHolder() {
        return selectedVariable;
    }

    @Override
    public void setSelectedPlaceHolder(T variable) {
        this.selectedVariable = variable;
    }

    @Override
    public int getStartOffset() {
        return startOffset;
    }

    @Override
    public void setStartOffset(int offset) {
        this.startOffset = offset;
    }

    @Override
    public int getEndOffset() {
        return endOffset;
    }

    @Override
    public void setEndOffset(int offset) {
        this.endOffset = offset;
    }

    @Override
    public void setDelta(int delta) {
        // Moves both ends by the same amount, so the length does not change. For example, span
        // 5..12 with delta -3 becomes 2..9.
        this.startOffset += delta;
        this.endOffset += delta;
    }

    @Override
    public String getIdentifierHash() {
        return identifierHash;
    }

    @Override
    public void setIdentifierHash(String identifierHash) {
        this.identifierHash = identifierHash;
    }

    @Override
    public String toString() {
        return "Variable{" +
                "selectedVariable=" + selectedVariable.toString() +
                ", startOffset=" + startOffset +
                ", endOffset=" + endOffset +
                '}';
    }

    @Override
    public boolean equalsTo(Variable variable) {
        // Compares the toString output, which holds the payload's string form and both offsets but
        // not identifierHash. Each subclass puts its own class name in toString, so variables of
        // different subclasses never match here.
        return this.toString().equals(variable.toString());
    }

    /**
     * 将变量替换为identifierHash
     *
     * @param variables         变量列表
     * @param inputPrefixText   输入前缀 builder
     * @param originalText      原始文本
     * @return 替换后的文本
     */
    public static String replaceVariableToIdentifierHash(List<Variable> variables, StringBuilder inputPrefixText, String originalText) {
        // With an empty list the text is returned unchanged and no hash is assigned.
        if (CollectionUtils.isEmpty(variables)) {
            return originalText;
        }

        // 获取变量，从尾部开始替换
        for (int i = variables.size() - 1; i >= 0; i--) {
            // Walks from the last variable to the first. Each replacement changes the text length,
            // and doing the later spans first keeps the offsets of the earlier spans valid. This
            // needs the list sorted by start offset with no overlapping spans, which
            // VariableManagerImpl.addVariable provides.
            Variable variable = variables.get(i);
            // The key input joins identifier, start, end and length. For example, identifier "X"
            // at 4..9 gives "X4:9-5", so the same identifier at another position gets a different
            // key.
            String identifierKey = getVariableIdentifierKey(variable.getIdentifier() + variable.getStartOffset() + ":" + variable.getEndOffset() + "-" + variable.getLength());
            // The offsets count from the start of the whole input, so the length of
            // inputPrefixText is subtracted to map them into originalText. For example, with a
            // prefix of length 10, span 14..20 replaces originalText 4..10.
            variable.setIdentifierHash(identifierKey);

            // 替换
            originalText = replaceRange(originalText, variable.getStartOffset() - inputPrefixText.length(), variable.getEndOffset() - inputPrefixText.length(), identifierKey);
        }

        return originalText;
    }

    /**
     * 获取变量的 hashKey
     *
     * @param s 源字符串
     * @return 变量的 hashKey
     */
    private static String getVariableIdentifierKey(String s) {
        String sha256Hash = generateHash(s);
        // If hashing fails, a random UUID is used instead, so the key for the same input is then
        // different on each call.
        if (sha256Hash == null) {
            sha256Hash = UUID.randomUUID().toString();
        }
        return VARIABLE_PREFIX + sha256Hash;
    }

    /**
     * Returns the SHA-256 digest of the UTF-8 bytes as 64 lowercase hex characters. Any exception
     * makes it return null, which the caller handles.
     */
    private static String generateHash(String input) {
        try {
            // 获取SHA-256哈希算法实例
            MessageDigest digest = MessageDigest.getInstance("SHA-256");

            // 将字符串转换为字节数组并计算哈希值
            byte[] hashBytes = digest.digest(input.getBytes(StandardCharsets.UTF_8));

            // 将字节数组转换为十六进制字符串
            StringBuilder hexString = new StringBuilder();
            for (byte b : hashBytes) {
                // "%02x" writes each byte as exactly two digits, so 0x0a becomes "0a". Negative
                // bytes are printed as their unsigned value, for example -1 becomes "ff".
                hexString.append(String.format("%02x", b));
            }

            return hexString.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 替换字符串中的指定范围的子字符串
     *
     * @param original    原始字符串
     * @param startOffset 开始偏移量
     * @param endOffset   结束偏移量
     * @param hash        替换的哈希值
     * @return 替换后的字符串
     */
    private static String replaceRange(String original, int startOffset, int endOffset, String hash) {
        // Keeps the text before startOffset and from endOffset on. Offsets outside the text, or a
        // start after the end, make substring throw StringIndexOutOfBoundsException.
        return original.substring(0, startOffset) + hash + original.substring(endOffset);
    }

    // ========================== 自定义 getter/setter =========================================

    public T getSelectedVariable() {
        return selectedVariable;
    }

    public void setSelectedVariable(T selectedVariable) {
        this.selectedVariable = selectedVariable;
    }

    // ========================== 自定义 getter/setter =========================================

    public AbstractVariable() {
    }

    @Override
    public boolean equals(final Object o) {
        // Unlike equalsTo, this compares both offsets, the payload by equals, and identifierHash.
        // A null value matches only another null.
        if (o == this) return true;
        if (!(o instanceof AbstractVariable)) return false;
        final AbstractVariable<?> other = (AbstractVariable<?>) o;
        // Asking the other object's canEqual keeps the check symmetric when a subclass overrides
        // canEqual.
        if (!other.canEqual(this)) return false;
        if (this.getStartOffset() != other.getStartOffset()) return false;
        if (this.getEndOffset() != other.getEndOffset()) return false;
        final Object this$selectedVariable = this.getSelectedVariable();
        final Object other$selectedVariable = other.getSelectedVariable();
        if (this$selectedVariable == null ? other$selectedVariable != null : !this$selectedVariable.equals(other$selectedVariable))
            return false;
        final Object this$identifierHash = this.getIdentifierHash();
        final Object other$identifierHash = other.getIdentifierHash();
        if (this$identifierHash == null ? other$identifierHash != null : !this$identifierHash.equals(other$identifierHash))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof AbstractVariable;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, with 43 for a null value. Moving the offsets or setting
        // the hash changes the result, so a variable stored in a hash-based collection can no
        // longer be found after that.
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.getStartOffset();
        result = result * PRIME + this.getEndOffset();
        final Object $selectedVariable = this.getSelectedVariable();
        result = result * PRIME + ($selectedVariable == null ? 43 : $selectedVariable.hashCode());
        final Object $identifierHash = this.getIdentifierHash();
        result = result * PRIME + ($identifierHash == null ? 43 : $identifierHash.hashCode());
        return result;
    }

    public AbstractVariable(final T selectedVariable, final int startOffset, final int endOffset, final String identifierHash) {
        this.selectedVariable = selectedVariable;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.identifierHash = identifierHash;
    }
}
