/*
 * Immutable holder for the outcome of a fuzzy text search: whether a match was found, its
 * position, the matched text and a similarity score; it only offers getters and a toString.
 */
package com.tencent.code.intel.util;

public class FuzzyMatchResult {
    private final boolean found;
    private final int position;
    private final String matchedText;
    private final double similarity;

    public FuzzyMatchResult(boolean found, int position, String matchedText, double similarity) {
        this.found = found;
        this.position = position;
        this.matchedText = matchedText;
        this.similarity = similarity;
    }

    public boolean isFound() { return found; }
    public int getPosition() { return position; }
    public String getMatchedText() { return matchedText; }
    public double getSimilarity() { return similarity; }

    @Override
    public String toString() {
        // Prints all four fields in a fixed "FuzzyMatchResult(...)" form for logging.
        return "FuzzyMatchResult(found=" + isFound() + ", position=" + getPosition() + ", matchedText=" + getMatchedText() + ", similarity=" + getSimilarity() + ")";
    }
}
