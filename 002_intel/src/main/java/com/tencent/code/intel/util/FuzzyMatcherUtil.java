/*
 * Locates a code snippet inside a larger text and returns the original span it covers, tolerating
 * differences in indentation, tabs, CRLF line ends and blank lines. find normalizes both strings
 * and first tries a plain substring search on the normalized forms, mapping a hit back to original
 * offsets through findExactMatch. If that fails, it slides line windows over the normalized text,
 * scores each with calculateSimilarity (LCS plus length ratio) and maps the best window back the
 * same way. Results always cover whole original lines, and the returned list holds at most one
 * entry.
 */
package com.tencent.code.intel.util;

import com.tencent.code.intel.manager.LogManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class FuzzyMatcherUtil {
    
    // 模糊匹配的相似度阈值
    private static final double ENOUGH_SIMILARITY_THRESHOLD = 0.95; // 足够相似的阈值
    private static final int DEFAULT_TIMEOUT_MS = 3000;  // 默认超时时间（毫秒）

    /**
     * Convenience overload: a window must score above 0.4 to count, and the fuzzy scan stops
     * starting new windows after 3000 ms.
     */
    public static List<FuzzyMatchResult> find(String longStr, String pattern) {
        return find(longStr, pattern,  0.4, DEFAULT_TIMEOUT_MS);
    }
    
    /**
     * Returns the exact match with similarity 1.0, or the best fuzzy window scoring above
     * threshold, or an empty list. Offsets and matched text always refer to longStr, not the
     * normalized copy.
     */
    public static List<FuzzyMatchResult> find(String longStr, String pattern, double threshold, int timeoutMs) {
        if (pattern == null || pattern.isEmpty() || longStr == null || longStr.isEmpty()) {
            return Collections.emptyList();
        }
        
        // The timer starts before normalization, so normalization and the exact search also count
        // against timeoutMs. The limit is only checked before each new start line, so one inner
        // window loop can run past it.
        long startTime = System.currentTimeMillis();
        String normalizedLongStr = normalizeString(longStr);
        String normalizedPattern = normalizeString(pattern);

        FuzzyMatchResult exactMatch = findExactMatch(normalizedLongStr, normalizedPattern, longStr);
        if (exactMatch != null) {
            return Collections.singletonList(exactMatch);
        }
        
        LogManager.warn(FuzzyMatcherUtil.class, "Can not find exactMatch, using fuzzy matching");
        
        List<FuzzyMatchResult> results = new ArrayList<>();
        
        // 分行处理
        String[] originalLines = longStr.split("\\r?\\n", -1);
        // The normalized text has no CR and no blank lines, so its line indices drift from
        // originalLines wherever longStr has empty lines; the offset loops below compensate for
        // this.
        String[] longStrLines = normalizedLongStr.split("\n", -1);
        String[] patternLines = normalizedPattern.split("\n", -1);
        
        // 基于行的模糊匹配 - 查找行块
        for (int startLine = 0; startLine < longStrLines.length; startLine++) {
            // 检查是否超时
            if (System.currentTimeMillis() - startTime > timeoutMs) {
                LogManager.warn(FuzzyMatcherUtil.class, "Fuzzy matching timeout reached, returning current results");
                break;
            }
            
            FuzzyMatchResult bestMatch = null;  // 当前起始行的最佳结果
            // Starting at threshold means a window is recorded only if it beats both the threshold
            // and every earlier window from this start line.
            double maxSimilarity = threshold;   // 初始化为阈值
            
            for (int endLine = startLine + patternLines.length; endLine <= longStrLines.length; endLine++) {
                String[] candidateLines = Arrays.copyOfRange(longStrLines, startLine, endLine);
                String candidateText = String.join("\n", candidateLines);
                
                double similarity = calculateSimilarity(candidateText, normalizedPattern);
                if (similarity > maxSimilarity) {
                    maxSimilarity = similarity;
                    
                    // 计算原始文本中对应的位置
                    int startPos = 0;
                    // Maps the normalized startLine to an original offset. Each original line adds
                    // its length plus 2 for CRLF or 1 for LF, and each empty original line met
                    // raises emptyLines so the loop walks one extra line. A leading empty line is
                    // counted up front because trimming drops it from the normalized text.
                    int emptyLines = StringUtils.isBlank(originalLines[0]) ? 1 : 0;
                    for (int i = 0; i < startLine + emptyLines; i++) {
                        startPos += originalLines[i].length();
                        startPos += longStr.substring(startPos).startsWith("\r\n") ? 2 : 1;
                        if (i + 1 < originalLines.length && StringUtils.isBlank(originalLines[i+1])) {
                            emptyLines++;
                        }
                    }
                    
                    int endPos = startPos;
                    int newStartLineIndex = startLine + emptyLines;
                    // endPos keeps adding whole original lines after startPos, still skipping
                    // empty ones, so the span ends after the last line's separator.
                    for (int i = newStartLineIndex; i < endLine + emptyLines; i++) {
                        if (i < originalLines.length) {
                            endPos += originalLines[i].length();
                            if (endPos < longStr.length()) {
                                endPos += longStr.substring(endPos).startsWith("\r\n") ? 2 : 1;
                            }
                            if (i + 1 < endLine + emptyLines && i + 1 < originalLines.length && StringUtils.isBlank(originalLines[i+1])) {
                                emptyLines++;
                            }
                        }
                    }

                    // Each improvement overwrites bestMatch, so only the highest-scoring window
                    // for this start line survives.
                    bestMatch = new FuzzyMatchResult(true, startPos, longStr.substring(startPos, endPos), similarity);

                    // 如果已经找到足够相似的匹配，可以提前结束
                    if (similarity > ENOUGH_SIMILARITY_THRESHOLD) {
                        // A score above 0.95 stops growing the window. In the else branch, a score
                        // under 80% of the best also ends it; for example, anything below 0.48
                        // after a best of 0.6.
                        break;
                    }
                } else if (bestMatch != null && similarity < maxSimilarity * 0.8) {
                    // 如果当前相似度明显低于最佳匹配，跳出循环
                    break;
                }
            }

            if (bestMatch != null) {
                results.add(bestMatch);
                // 如果已经找到足够相似的匹配，可以提前结束其他起始行的搜索
                if (bestMatch.getSimilarity() > ENOUGH_SIMILARITY_THRESHOLD) {
                    // A start line whose best match scores above 0.95 also ends the outer scan, so
                    // later start lines are never tried.
                    break;
                }
            }
        }
        
        // 按相似度排序
        return results.stream()
                .sorted((a, b) -> {
                    // 如果相似度相差不大（0.1以内），优先选择更长的代码块
                    double similarityDiff = b.getSimilarity() - a.getSimilarity();
                    // Scores more than 0.1 apart are ordered by similarity, while closer scores
                    // prefer the longer matched text. For example, 0.70 vs 0.65 picks the longer
                    // span, but 0.80 vs 0.65 picks 0.80.
                    if (Math.abs(similarityDiff) > 0.1) {
                        return Double.compare(b.getSimilarity(), a.getSimilarity());
                    }
                    return Integer.compare(b.getMatchedText().length(), a.getMatchedText().length());
                })
                .limit(1)  // 只取最佳匹配
                .collect(Collectors.toList());
    }
    
    // 标准化字符串：去除多余空格、制表符转换等
    private static String normalizeString(String str) {
        // Example: "  a<tab>  b<CRLF><CRLF>  c " becomes "a b<LF>c". CRLF turns into LF, newline
        // runs collapse so blank lines vanish, and tabs become spaces. Space runs shrink to one,
        // and whitespace around newlines and at both ends is dropped.
        String normalized = str.replaceAll("\\r\\n", "\n");
        normalized = normalized.replaceAll("(\\n)+", "\n");
        normalized = normalized.replaceAll("\\t", " ");
        normalized = normalized.replaceAll(" +", " ");
        normalized = normalized.replaceAll("\n\\s+", "\n");
        normalized = normalized.replaceAll("\\s+\n", "\n");
        normalized = normalized.trim();
        return normalized;
    }

    // 计算两个字符串的相似度
    private static double calculateSimilarity(String str1, String str2) {
        // 去除所有空白字符
        String clean1 = str1.replaceAll("\\s+", "");
        // Whitespace is removed entirely, so layout differences between the window and the pattern
        // do not lower the score.
        String clean2 = str2.replaceAll("\\s+", "");
        
        // 计算最长公共子序列长度
        int lcsLength = longestCommonSubsequence(clean1, clean2);
        
        // 长度相似度与基于LCS的内容相似度
        double lengthSimilarity = (double) Math.min(clean1.length(), clean2.length()) / Math.max(clean1.length(), clean2.length());
        // The score is the mean of the length ratio and twice the LCS over the combined length.
        // For abcd vs abce: LCS is 3, the length ratio is 1.0 and the content score is 6/8 = 0.75,
        // giving 0.875.
        double contentSimilarity = (double) lcsLength * 2 / (clean1.length() + clean2.length());
        
        // 综合相似度
        return (contentSimilarity + lengthSimilarity) / 2;
    }

    // 最长公共子序列长度（动态规划）
    private static int longestCommonSubsequence(String str1, String str2) {
        int m = str1.length();
        int n = str2.length();
        // dp[i][j] holds the LCS length of the first i chars of str1 and the first j chars of
        // str2. Time and memory grow with the product of both lengths.
        int[][] dp = new int[m + 1][n + 1];
        
        for (int i = 1; i <= m; i++) {
            for (int j = 1; j <= n; j++) {
                if (str1.charAt(i - 1) == str2.charAt(j - 1)) {
                    dp[i][j] = dp[i - 1][j - 1] + 1;
                } else {
                    dp[i][j] = Math.max(dp[i - 1][j], dp[i][j - 1]);
                }
            }
        }
        
        return dp[m][n];
    }

    /**
     * 在标准化后的字符串中查找精确匹配，并返回原始字符串中的对应位置信息。
     *
     * @param normalizedLongStr 标准化后的长文本
     * @param normalizedPattern 标准化后的模式文本
     * @param originalLongStr   原始长文本（用于定位最终位置）
     * @return 如果找到精确匹配，返回一个包含匹配信息的FuzzyMatchResult对象；否则返回null
     */
    private static FuzzyMatchResult findExactMatch(String normalizedLongStr, String normalizedPattern, String originalLongStr) {
        // The search runs on normalized text, so it succeeds when the snippet differs from longStr
        // only in indentation, tabs, spacing, CRLF or blank lines.
        int pos = normalizedLongStr.indexOf(normalizedPattern);
        
        if (pos != -1) {
            // 1. 根据标准化字符串的索引，定位到匹配内容在标准化字符串中的起始和结束行。
            String beforeMatch = normalizedLongStr.substring(0, pos);
            // The number of newlines before pos gives the normalized line index of the match
            // start; endLineInNormalized counts the same way up to the match end.
            int startLineInNormalized = beforeMatch.split("\n", -1).length - 1;
            
            int endPosInNormalized = pos + normalizedPattern.length();
            int endLineInNormalized = normalizedLongStr.substring(0, endPosInNormalized).split("\n", -1).length - 1;

            // 2. 将行号映射回原始字符串的偏移量。
            String[] originalLines = originalLongStr.split("\\r?\\n", -1);
            
            // 处理是否存在空行的逻辑:
            // 情形1: 第一行有内容（按照空行异常处理，只有第一行可能的内容不同，后面的内容仅与行数对不上。因为会合并相邻的重复换行符）
            // 情形2：第一行为空（与情形1的区别就是标准化后的开头会多出第一个换行符）
            // 定位开始行偏移量 相对于开始行，需要把空行和多余的换行符加回去。
            int startPosInOriginal = 0;
            int addLinesBeforeStart = StringUtils.isBlank(originalLines[0]) ? 1 : 0;
            for(int i = 0; i < startLineInNormalized + addLinesBeforeStart; i++) {
                startPosInOriginal += originalLines[i].length();
                startPosInOriginal += originalLongStr.substring(startPosInOriginal).startsWith("\r\n") ? 2 : 1;
                if (i + 1 < originalLines.length && StringUtils.isBlank(originalLines[i + 1])) {
                    addLinesBeforeStart++;
                }
            }

            int endPosInOriginal = startPosInOriginal;
            int addLineCountBeforeStart = startLineInNormalized + addLinesBeforeStart;
            for (int i = addLineCountBeforeStart; i <= endLineInNormalized + addLinesBeforeStart; i++) {
                if (i < originalLines.length) {
                    endPosInOriginal += originalLines[i].length();
                    String remain = originalLongStr.substring(endPosInOriginal);
                    // The last line of the text has no separator, so nothing is added once the
                    // remainder is empty.
                    if (!remain.isEmpty()) {
                        endPosInOriginal += remain.startsWith("\r\n") ? 2 : 1;
                    }
                    if (i + 1 <= endLineInNormalized + addLinesBeforeStart && StringUtils.isBlank(originalLines[i + 1])) {
                        addLinesBeforeStart++;
                    }
                }
            }
            
            // Similarity is fixed at 1.0 for an exact hit, and find returns it without running the
            // fuzzy scan.
            return new FuzzyMatchResult(true, 
                                      startPosInOriginal,
                    originalLongStr.substring(startPosInOriginal, endPosInOriginal),
                                      1.0);
        }
        
        return null;
    }
}
