/*
 * Immutable result of a fuzzy search: a found flag, the start position of the match, the matched
 * text, a similarity score and its line span. Every field is final and set only by the
 * constructor, which does no validation, so keeping the values consistent with each other is up to
 * whoever creates the object.
 */
package com.tencent.code.intel.util;

/**
 * 封装模糊匹配结果的类。
 * 包含查找到的代码块的起始位置、匹配文本以及相似度信息。
 */
public class FuzzyMatchResult {
    private final boolean found;
    private final int position;
    private final String matchedText;
    private final double similarity;
    private final int startLine;
    private final int endLine;

    /**
     * 创建一个新的模糊匹配结果。
     *
     * @param found 是否找到了匹配项。
     * @param position 在源内容中的起始位置。
     * @param matchedText 匹配到的文本内容。
     * @param similarity 与搜索内容的相似度分数。
     * @param startLine 匹配内容的起始行号。
     * @param endLine 匹配内容的结束行号。
     */
    public FuzzyMatchResult(boolean found, int position, String matchedText, double similarity, int startLine, int endLine) {
        this.found = found;
        this.position = position;
        this.matchedText = matchedText;
        this.similarity = similarity;
        this.startLine = startLine;
        this.endLine = endLine;
    }

    // Getters
    public boolean isFound() { return found; }
    public int getPosition() { return position; }
    public String getMatchedText() { return matchedText; }
    public double getSimilarity() { return similarity; }
    public int getStartLine() { return startLine; }
    public int getEndLine() { return endLine; }

    @Override
    public String toString() {
        // Includes the complete matched text, so the output grows with the size of the matched
        // block.
        return "FuzzyMatchResult(found=" + this.isFound() + ", position=" + this.getPosition() + ", matchedText=" + this.getMatchedText() + ", similarity=" + this.getSimilarity() + ", startLine=" + this.getStartLine() + ", endLine=" + this.getEndLine() + ")";
    }
}
