/*
 * Locates the block of lines in a longer text that best matches a pattern and returns it as whole
 * lines cut from the unmodified text, with offsets and line indexes. Both strings are normalized
 * first, and an exact search on the normalized text runs before any fuzzy search. The fuzzy pass
 * slides windows of several heights over the normalized lines, scores each with
 * calculateSimilarity and keeps at most one best result. Normalized line indexes are mapped back
 * to original offsets by walking the original lines past blank ones, and calcEndPosition finds
 * where the block ends.
 */
package com.tencent.code.intel.util;

import com.tencent.code.intel.manager.LogManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 模糊匹配工具类
 * 提供在较长字符串中查找与模式字符串相似部分的功能
 * 首先尝试精确匹配，如果失败再进行模糊匹配
 */
public class FuzzyMatcherUtil {

    // 匹配算法常量
    private static final double ENOUGH_SIMILARITY_THRESHOLD = 0.95;  // 足够高的相似度阈值
    private static final int DEFAULT_TIMEOUT_MS = 1000;  // 默认超时时间（毫秒）
    /**
     * Measured on normalized text: a 100-character pattern accepts windows of 80 to 120
     * characters.
     */
    private static final int DEFAULT_CHAR_DIFF_THRESHOLD = 20; // 允许的字符数差异阈值（增加长度搜索范围）
    private static final int DEFAULT_LINE_DIFF_THRESHOLD = 2;  // 允许的行数差异阈值
    /**
     * These two ratios are applied only to the first line of a window against the first pattern
     * line.
     */
    private static final double DEFAULT_MIN_LINES_LENGTH_RATIO = 0.5;  // 允许的最小行长度比例
    private static final double DEFAULT_MAX_LINES_LENGTH_RATIO = 1.5;  // 允许的最大行长度比例
    private static final double DEFAULT_SIMILARITY_LINES_LENGTH_RATIO = 0.3;  // 允许的相似度下限(低于该比例时，相似度判断为0)

    /**
     * 在较长字符串中查找与模式字符串相似的子字符串
     * 首先尝试精确匹配，如果失败再进行模糊匹配
     */
    public static List<FuzzyMatchResult> find(String longStr, String pattern) {
        // Uses a 0.9 threshold with fuzzy search allowed; any Exception is logged and turned into
        // an empty list.
        try {
            return find(longStr, pattern, 0.9, DEFAULT_TIMEOUT_MS, false);
        } catch (Exception e) {
            LogManager.warn(FuzzyMatcherUtil.class, "Fuzzy matching error: " + e.getMessage());
            return Collections.emptyList();
        }
    }

    /**
     * 在较长字符串中查找与模式字符串相似的子字符串
     * 首先尝试精确匹配，如果失败再进行模糊匹配
     */
    public static List<FuzzyMatchResult> find(String longStr, String pattern,
                                    double threshold, int timeoutMs, boolean onlyExactMatch) {
        if (pattern == null || pattern.isEmpty() || longStr == null || longStr.isEmpty()) {
            return Collections.emptyList();
        }
        long startTime = System.currentTimeMillis();
        // 预处理
        String normalizedLongStr = normalizeString(longStr);
        String normalizedPattern = normalizeString(pattern);
        // 首先尝试精确匹配
        FuzzyMatchResult exactMatch = findExactMatch(normalizedLongStr, normalizedPattern, longStr);
        if (exactMatch != null) {
            return Collections.singletonList(exactMatch);
        }
        LogManager.warn(FuzzyMatcherUtil.class, "Can not find exactMatch, using fuzzy matching");
        // With onlyExactMatch the fuzzy pass is skipped, so only an exact hit on normalized text
        // can produce a result.
        if (onlyExactMatch) {
            return Collections.emptyList();
        }
        List<FuzzyMatchResult> results = new ArrayList<>();
        // 使用更宽松的长度过滤，以便查找不同长度的匹配项
        int minLength = normalizedPattern.length() - DEFAULT_CHAR_DIFF_THRESHOLD;
        int maxLength = normalizedPattern.length() + DEFAULT_CHAR_DIFF_THRESHOLD;

        // 先拆分原始字符串
        String[] originalLines = longStr.split("\\r?\\n", -1);

        // 拆分处理后的字符串和模式
        String[] longStrLines = normalizedLongStr.split("\n", -1);
        String[] patternLines = normalizedPattern.split("\n", -1);

        // 尝试不同的窗口大小
        for (int startLine = 0; startLine < longStrLines.length; startLine++) {
            // 检查是否超时
            if (System.currentTimeMillis() - startTime > timeoutMs) {
                LogManager.warn(FuzzyMatcherUtil.class, "Fuzzy matching timeout reached, returning current results");
                break;
            }

            // 如果剩余行数少于模式行数，跳过
            if (startLine + patternLines.length > longStrLines.length) {
                break;
            }

            // 首先检查第一行的匹配情况
            String firstPatternLine = patternLines[0];
            String currentLine = longStrLines[startLine].trim();

            // 如果当前行与模式第一行的长度比例太大或太小，跳过
            if (currentLine.length() < firstPatternLine.length() * DEFAULT_MIN_LINES_LENGTH_RATIO ||
                    currentLine.length() > firstPatternLine.length() * DEFAULT_MAX_LINES_LENGTH_RATIO) {
                continue;
            }

            // 尝试不同的窗口大小，允许有几行的差异
            int minWindowLines = Math.max(1, patternLines.length - DEFAULT_LINE_DIFF_THRESHOLD);
            int maxWindowLines = patternLines.length + DEFAULT_LINE_DIFF_THRESHOLD;

            for (int windowSize = minWindowLines; windowSize <= maxWindowLines; windowSize++) {
                if (startLine + windowSize > longStrLines.length) {
                    break;
                }

                // 获取候选窗口的文本（在处理后的版本中）
                String[] windowLines = Arrays.copyOfRange(longStrLines, startLine, startLine + windowSize);
                String windowText = String.join("\n", windowLines);

                // 宽松的长度过滤，允许更大的长度差异
                if (windowText.length() >= minLength &&
                        windowText.length() <= maxLength) {

                    // 计算相似度
                    double similarity = calculateSimilarity(windowText, normalizedPattern);
                    // Keeps windows scoring strictly above threshold; several windows from the
                    // same start line may qualify and then compete in the sort.
                    if (!(similarity <= threshold)) {

                        //  计算在原始字符串中的起始位置
                        int startPos = 0;
                        int emptyLines = org.apache.commons.lang3.StringUtils.isBlank(originalLines[0]) ? 1 : 0;
                        for (int i = 0; i < startLine + emptyLines; i++) {
                            startPos += originalLines[i].length();
                            startPos += longStr.substring(startPos).startsWith("\r\n") ? 2 : 1;
                            // 如果是空行
                            if (i + 1 < originalLines.length && org.apache.commons.lang3.StringUtils.isBlank(originalLines[i + 1])) {
                                emptyLines++;
                            }
                        }
                        int newStartLineIndex = startLine + emptyLines;
                        int endLineIndex = startLine + windowSize - 1;
                        int endPos = calcEndPosition(longStr, originalLines, startPos, startLine, endLineIndex, emptyLines);
                        // 找到满足阈值的匹配
                        FuzzyMatchResult match = new FuzzyMatchResult(
                                true,
                                startPos,
                                longStr.substring(startPos, endPos),
                                similarity,
                                newStartLineIndex,
                                endLineIndex + emptyLines);
                        results.add(match);
                    }
                }
            }
        }
        // 如果没有找到结果，返回空列表
        int patternLength = pattern.split("\\r?\\n", -1).length;
        // Ranks by similarity when scores differ by more than 0.01; otherwise a window whose line
        // count is over two lines closer to the raw pattern's wins. Example: scores 0.95 and 0.945
        // with 5 and 9 lines against a 5-line pattern give gaps 0 and 4, so the 5-line window
        // wins.
        return results.stream()
                .sorted((a, b) -> {
                    // 先按相似度降序排序
                    double similarityDiff = b.getSimilarity() - a.getSimilarity();
                    // 相似度比较的精度调整，避免微小差异被忽略
                    if (Math.abs(similarityDiff) > 0.01) {
                        return Double.compare(b.getSimilarity(), a.getSimilarity());
                    }
                    // 如果相似度接近，按原始模式长度的行数相似度排序
                    int aLengthDiff = Math.abs(a.getMatchedText().split("\\r?\\n", -1).length - patternLength);
                    int bLengthDiff = Math.abs(b.getMatchedText().split("\\r?\\n", -1).length - patternLength);
                    if (Math.abs(aLengthDiff - bLengthDiff) > DEFAULT_LINE_DIFF_THRESHOLD) {
                        return Integer.compare(aLengthDiff, bLengthDiff);
                    }
                    // 如果前两项都接近，则按相似度从高到低排序
                    return Double.compare(b.getSimilarity(), a.getSimilarity());
                })
                .limit(1)
                .collect(Collectors.toList());
    }

    // 标准化字符串，移除多余空格和空行
    private static String normalizeString(String str) {
        // Example: "  a\t b \r\n\r\n c" becomes "a b\nc". Because runs of line breaks collapse and
        // every line is trimmed, blank lines vanish and normalized line numbers skip the input's
        // blank lines.
        return str
                // 归一化换行符：将Windows风格(/r/n)转为Unix风格(/n)
                .replaceAll("\\r\\n", "\n")
                // 合并连续的换行符：将多个连续换行符(/n+)替换为单个/n
                .replaceAll("(\\n)+", "\n")
                // 替换制表位为空格：将所有制表位(/t)替换为空格，避免格式差异
                .replaceAll("\\t", " ")
                // 合并连续的空格：将连续的空格替换为单个拼单个空格
                .replaceAll(" +", " ")
                // 移除缩进：将换行符后的所有空白字符(//s)替换为单个换行符
                .replaceAll("\n\\s+", "\n")
                // 移除行尾空格：将换行符前的空白字符(//s)替换为单个换行符
                .replaceAll("\\s+\n", "\n")
                // 移除首尾空格：trim所有头尾空格和空白字符
                .trim();
    }

    // 计算相似度
    private static double calculateSimilarity(String str1, String str2) {
        // 如果字符串长度差异太大，直接返回0
        double lenRatio = (double) Math.min(str1.length(), str2.length()) / Math.max(str1.length(), str2.length());
        if (lenRatio < 0.7) {
            return 0.0;
        }

        // 空白字符的处理
        String clean1 = str1.replaceAll("\\s+", "");
        String clean2 = str2.replaceAll("\\s+", "");

        // 再次检查长度差异
        if (Math.abs(clean1.length() - clean2.length()) > clean1.length() * DEFAULT_SIMILARITY_LINES_LENGTH_RATIO) {
            return 0.0;
        }

        // 提取字符频率
        Map<Character, Integer> charFreq1 = new HashMap<>();
        Map<Character, Integer> charFreq2 = new HashMap<>();

        // 仅考虑字母数字字符，忽略特殊字符
        // 创建clean1的副本并过滤特殊字符
        String key1 = clean1.replaceAll("[^a-zA-Z0-9]", "");
        String key2 = clean2.replaceAll("[^a-zA-Z0-9]", "");

        // 统计字符频率
        for (char c : key1.toCharArray()) {
            charFreq1.merge(c, 1, Integer::sum);
        }
        for (char c : key2.toCharArray()) {
            charFreq2.merge(c, 1, Integer::sum);
        }

        // 计算频率相似度
        double freqSimilarity = 0.0;
        int totalChars = 0;

        // 计算共有字符的频率相似度
        for (Map.Entry<Character, Integer> entry : charFreq1.entrySet()) {
            char c = entry.getKey();
            int count1 = entry.getValue();
            int count2 = charFreq2.getOrDefault(c, 0);

            freqSimilarity += Math.min(count1, count2);
            totalChars += Math.max(count1, count2);
        }

        // 加上第二个字符串中独有的字符
        for (Map.Entry<Character, Integer> entry : charFreq2.entrySet()) {
            if (!charFreq1.containsKey(entry.getKey())) {
                totalChars += entry.getValue();
            }
        }

        // Overlap is the sum of per-character minimum counts over the sum of maximum counts across
        // both sets: "aab" against "abb" gives (1+1)/(2+2) = 0.5.
        double freqRatio = freqSimilarity / totalChars;

        // 如果频率相似度太低，不继续计算
        if (freqRatio < 0.6) {
            return freqRatio;
        }

        // 最后再计算LCS相似度
        int lcsLength = longestCommonSubsequence(clean1, clean2);
        // Dice-style score on whitespace-stripped text: "abcd" against "abd" has LCS 3, giving 6 /
        // 7 ≈ 0.857.
        return (2.0 * lcsLength) / (clean1.length() + clean2.length());
    }

    // 计算最长公共子序列
    public static int longestCommonSubsequence(String str1, String str2) {
        int m = str1.length();
        int n = str2.length();

        int[] prev = new int[n + 1];
        int[] curr = new int[n + 1];

        for (int i = 1; i <= m; i++) {
            for (int j = 1; j <= n; j++) {
                if (str1.charAt(i - 1) == str2.charAt(j - 1)) {
                    curr[j] = prev[j - 1] + 1;
                } else {
                    curr[j] = Math.max(prev[j], curr[j - 1]);
                }
            }
            // 滚动数组
            int[] temp = prev;
            prev = curr;
            curr = temp;
        }

        return prev[n];
    }

    private static FuzzyMatchResult findExactMatch(String normalizedLongStr, String normalizedPattern, String originalLongStr) {
        int position = normalizedLongStr.indexOf(normalizedPattern);
        if (position != -1) {
            // 将索引位置转换为行号
            String beforeText = normalizedLongStr.substring(0, position);
            int startLineIndex = beforeText.split("\n", -1).length - 1;
            int matchEndPosition = position + normalizedPattern.length();
            int endLineIndex = normalizedLongStr.substring(0, matchEndPosition).split("\n", -1).length - 1;

            // 将行号转换为原始字符串的位置
            String[] originalLines = originalLongStr.split("\\r?\\n", -1);

            // 使用行复合匹配，尽可能将空行加载到返回结果中头部
            int startPos = 0;
            int emptyLines = org.apache.commons.lang3.StringUtils.isBlank(originalLines[0]) ? 1 : 0;
            for (int i = 0; i < startLineIndex + emptyLines; i++) {
                startPos += originalLines[i].length();
                startPos += originalLongStr.substring(startPos).startsWith("\r\n") ? 2 : 1;
                // 如果是空行
                if (i + 1 < originalLines.length && org.apache.commons.lang3.StringUtils.isBlank(originalLines[i + 1])) {
                    emptyLines++;
                }
            }
            int newStartLineIndex = startLineIndex + emptyLines;

            int endPos = calcEndPosition(originalLongStr, originalLines, startPos, startLineIndex, endLineIndex, emptyLines);
            return new FuzzyMatchResult(true, startPos, originalLongStr.substring(startPos, endPos),
                    1.0, newStartLineIndex, endLineIndex + emptyLines);
        }
        return null;
    }

    /**
     * Returns the exclusive end offset of a run of original lines from startPos, without the final
     * line break. Each blank line met inside the range pushes its end one line further, since the
     * end index counts normalized lines; these increments stay local. Example: "x\n\ny" from 0
     * with end index 1 returns 4.
     */
    public static int calcEndPosition(String originalLongStr, String[] originalLines,
                                      int startPos, int startLineIndex, int endLineIndex, int emptyLines) {
        // 计算完整行的位置，包括原始换行符
        int resultPos = startPos;
        int newStartLineIndex = startLineIndex + emptyLines;
        for (int i = newStartLineIndex; i <= endLineIndex + emptyLines && i < originalLines.length; i++) {
            // 如果是空行
            if (i + 1 <= endLineIndex + emptyLines && org.apache.commons.lang3.StringUtils.isBlank(originalLines[i + 1])) {
                emptyLines++;
            }
            resultPos += originalLines[i].length();
            // 给字符后续内容产生偏移，判断当前行后是否还有该行的换行符
            String remainingText = originalLongStr.substring(resultPos);
            // A line break is added only between lines of the range and never past the end of the
            // text.
            if (!remainingText.isEmpty() && i + 1 <= endLineIndex + emptyLines) {
                resultPos += remainingText.startsWith("\r\n") ? 2 : 1;
            }
        }
        return resultPos;
    }

}
