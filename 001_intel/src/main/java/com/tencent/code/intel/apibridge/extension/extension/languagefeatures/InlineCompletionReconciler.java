/*
 * Turns a completion's insertText and its replace range into the text to draw as inline ghost
 * text. The text is drawn relative to the caret and to the text already after it on the line.
 * computeRenderSegments takes the slice of insertText that starts at the caret.
 * computeFirstSegment cuts that slice before the existing suffix, and computeSecondSegment takes
 * what follows the suffix. The two pieces come back as one merged segment or two separate ones.
 * When there is no range or no usable offset, computeRenderText does a prefix-match or
 * character-offset cut instead. computeAcceptPlan counts how many characters after the caret the
 * completion already repeats.
 */
package com.tencent.code.intel.apibridge.extension.extension.languagefeatures;

import com.tencent.code.intel.apibridge.extension.extension.languagefeatures.inlinecompletion.InlineCompletionContext;
import com.tencent.code.intel.bean.item.Position;
import com.tencent.code.intel.manager.LogManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.TextUtils;

/**
 * 负责将后端返回的 insertText + range 指令计算为要渲染的文本片段（支持中间补全）。
 */
public final class InlineCompletionReconciler {
    /**
     * Only static methods are exposed, so instances are never created.
     */
    private InlineCompletionReconciler() {}

    /**
     * 计算要渲染的文本段列表
     * @return 返回需要显示的文本段列表（0、1 或 2个元素）
     * 返回规则：
     * - 0个：完全匹配后端意图，不需要渲染
     * - 1个：单段直接显示（合并后）
     * - 2个：中间插入场景，需要分两段显示（光标位置一段，suffix后一段）
     */
    public static List<String> computeRenderSegments(
            String insertText,
            InlineCompletionContext.IRange range,
            int caretColumn0Based,
            String textBeforeCaret,
            String textAfterCaret
    ) {
        // Callers read the size of this list as the render mode: empty means draw nothing, one
        // element is drawn at the caret, and two elements put the second after the existing
        // suffix.
        List<String> segments = new ArrayList<>();

        if (range == null || TextUtils.isEmpty(insertText)) {
            // 没有 range 或 insertText，使用基于字符位置的计算方式
            Position fallbackPos = new Position();
            // Position characters are 1-based, so the 0-based caret column is shifted by one;
            // computeRenderText subtracts it again and cuts at the caret column.
            fallbackPos.setCharacter(caretColumn0Based + 1);
            String text = computeRenderText(insertText, textBeforeCaret, textAfterCaret, fallbackPos);
            if (!TextUtils.isEmpty(text)) {
                // Empty results are dropped, so an empty insertText yields an empty list rather
                // than a list holding "".
                segments.add(text);
            }
            return segments;
        }

        // 当前整行（before + after），用于一致性检测
        String lineAfter = textAfterCaret == null ? "" : textAfterCaret;
        // The whole line is rebuilt only to compare it with insertText when the range spans the
        // line.
        String fullCurrentLine = textBeforeCaret + lineAfter;

        // 1.1) 如果 range 已覆盖整行 且 insertText 与当前整行一致，直接不渲染
        int startCol0 = range.getStartColumn() - 1; // 0-based
        int endCol0 = range.getEndColumn() - 1;     // 0-based
        boolean coversWholeLine = startCol0 <= 8 && endCol0 >= (fullCurrentLine.length() - 1);
        // Leading and trailing whitespace are ignored, so a completion that differs from the line
        // only in indentation also counts as already present.
        boolean insertEqualsCurrent = insertText.trim().equals(fullCurrentLine.trim());
        if (coversWholeLine && insertEqualsCurrent) {
            // 完全匹配后端意图，不需要渲染
            return new ArrayList<>();
        }

        // 2) 计算在 insertText 中的起点：使用当前列与 range.start 的列差
        int offsetInInsert = caretColumn0Based - startCol0;

        // An offset outside insertText falls through to the character fallback below. This happens
        // when the caret is left of the range start, or at or beyond the end of insertText.
        if (offsetInInsert >= 0 && offsetInInsert < insertText.length()) {
            String rest = insertText.substring(offsetInInsert);
            String suffix = lineAfter; // 当前行光标后文本

            // 首先计算第一段，用于后续计算第二段
            String segment1 = computeFirstSegment(rest, suffix);
            // The second segment depends on the first: it is found only if the suffix starts
            // exactly where segment1 ends.
            String segment2 = computeSecondSegment(rest, suffix, segment1);
            boolean midInsert = false;
            // 判断 segment1 和 segment2 是否可以合并成一段
            // 合并条件：
            // 1. segment1 和 segment2 都不为空
            // 2. segment2 不包含换行符（单行内容）
            if (!TextUtils.isEmpty(segment1) && !TextUtils.isEmpty(segment2)) {
                // 检查 segment2 是否只有一行（不包含换行符）
                boolean segment2SingleLine = !segment2.contains("\n");
                if (segment2SingleLine) {
                    // Example: rest "a) + b" with suffix ")" gives segment1 "a" and segment2 " +
                    // b", which merge into "a) + b".
                    midInsert = true;
                }
            }

            // 光标位于 range 终点之前时不合并
            if (range != null && caretColumn0Based < endCol0) {
                // With the caret before the range end, the pieces stay separate, so the previous
                // example yields ["a", " + b"].
                midInsert = false;
            }

            if (midInsert) {
                // 合并 segment1、suffix(lineAfter)、segment2 为一段
                String merged = segment1 + suffix + segment2;
                segments.add(merged);
            } else {
                // 第一段：从光标位置到suffix之前
                // 第二段：suffix之后的内容

                // 只要有一段非空，就添加第一段（即使为空也保留其位置），第二段非空时再添加
                if (!TextUtils.isEmpty(segment1) || !TextUtils.isEmpty(segment2)) {
                    // segment1 is added even when empty so that segment2, if present, is always at
                    // index 1.
                    segments.add(segment1);
                    if (!TextUtils.isEmpty(segment2)) {
                        segments.add(segment2);
                    }
                }
            }

            return segments;
        }

        // 3) 兜底：使用 character fallback 单段
        Position fallbackPos = new Position();
        fallbackPos.setCharacter(caretColumn0Based + 1);
        String text = computeRenderText(insertText, textBeforeCaret, textAfterCaret, fallbackPos);
        if (!TextUtils.isEmpty(text)) {
            segments.add(text);
        }
        return segments;
    }

    /**
     * 计算第一段：从光标位置到suffix之前
     * @param rest insertText从光标位置开始的部分
     * @param suffix 当前行光标后文本（即 lineAfter）
     * @return 第一段文本（不包含suffix）
     */
    private static String computeFirstSegment(String rest, String suffix) {
        // An empty rest yields an empty first segment, and computeSecondSegment then also returns
        // "".
        if (TextUtils.isEmpty(rest)) {
            return "";
        }

        // 使用 rest 的第一行（按 \n 切）
        int newlinePos = rest.indexOf('\n');

        // 如果 rest 以换行符开头，不跳过该换行符，返回到下一个换行符之前的内容
        if (rest.startsWith("\n")) {
            // Example: rest "\n  x\n y" gives "\n  x", keeping the leading newline.
            // computeSecondSegment can then return the rest only when the suffix is empty.
            int pos = rest.indexOf('\n', 1);
            return pos >= 0 ? rest.substring(0, pos) : rest;
        }

        // Only the first line of rest is compared with the suffix, because the suffix is text on
        // the caret's current line.
        String restLineInInsert = (newlinePos >= 0) ? rest.substring(0, newlinePos) : rest;

        if (!TextUtils.isEmpty(suffix)) {
            // 3a) 先尝试精确匹配（第一处 indexOf）
            int preciseIndex = restLineInInsert.indexOf(suffix);
            if (preciseIndex >= 0) {
                // Example: rest "foo(bar);" with suffix ");" finds the suffix at index 7 and
                // returns "foo(bar".
                return restLineInInsert.substring(0, preciseIndex);
            }

            // 3a') 回退：如果 suffix 以 insertText 的当前行开头，
            // 直接返回空的第一段
            if (suffix.startsWith(restLineInInsert)) {
                // The suffix already contains the whole remaining line, so nothing needs to be
                // drawn before it.
                return "";
            }

            // 3b) 若未找到完整 suffix，根据公共前缀长度 k 决定段的拆分
            int k = 0;
            int maxLength = Math.min(restLineInInsert.length(), suffix.length());
            while (k < maxLength && restLineInInsert.charAt(k) == suffix.charAt(k)) k++;

            // suffix 在公共前缀之后只比 insert 多出 1~2 个字符，且剩余部分一致时，视为已输入，返回空段
            if (k > 0 && k < maxLength) {
                String remainingInsert = restLineInInsert.substring(k);
                String remainingSuffix = suffix.substring(k);
                int extraChars = remainingSuffix.length() - remainingInsert.length();
                // Example: line "abcd" and suffix "abxcd" share k=2. Removing the one extra
                // character "x" leaves "cd", which matches the insert, so the line is treated as
                // typed.
                if (extraChars > 0 && extraChars <= 2) {
                    String suffixAfterExtra = remainingSuffix.substring(extraChars);
                    if (remainingInsert.equals(suffixAfterExtra) || remainingInsert.startsWith(suffixAfterExtra)) {
                        return "";
                    }
                }
            }

            String segment;
            if (k > 0) {
                // Example: line "abc" and suffix "abX" share k=2, which is at least length−1, so
                // the segment is empty.
                if (k >= restLineInInsert.length() - 1) {
                    // restLineInInsert 几乎全部由 suffix 的前缀组成，返回空段
                    segment = "";
                } else {
                    // 返回公共前缀之后的剩余部分
                    segment = restLineInInsert.substring(k);
                }
            } else {
                // 3c) 退回到 trim 后的比较
                segment = restLineInInsert;
                // With no shared first character, the suffix is compared without its surrounding
                // whitespace. For example, line "foo;" with suffix "  ;" drops ";" and gives
                // "foo".
                if (segment.endsWith(suffix.trim())) {
                    segment = segment.substring(0, segment.length() - suffix.trim().length());
                }
            }

            return segment;
        }

        // 无 suffix：整行即第一段
        return restLineInInsert;
    }

    /**
     * 计算第二段：suffix之后的内容
     * @param rest insertText从光标位置开始的部分
     * @param suffix 当前行光标后文本（即 lineAfter）
     * @param segment1 第一段的内容（用于验证）
     * @return 第二段文本（suffix之后的内容），如果无法确定则返回空字符串
     */
    private static String computeSecondSegment(String rest, String suffix, String segment1) {
        if (TextUtils.isEmpty(rest)) {
            return "";
        }

        // 计算 rest 的第一行
        int nlPos = rest.indexOf('\n');
        String restLine = (nlPos >= 0) ? rest.substring(0, nlPos) : rest;

        // suffix 必须恰好紧跟在 segment1 之后，才能确定第二段的起点
        boolean suffixCovered = false;
        int suffixEndPos = -1;
        if (!TextUtils.isEmpty(suffix)) {
            int suffixStartPos = restLine.indexOf(suffix);
            // Requiring the suffix to sit right after segment1 stops a suffix that appears
            // elsewhere on the line from placing segment2 wrongly.
            if (suffixStartPos >= 0 && segment1.length() == suffixStartPos) {
                suffixCovered = true;
                suffixEndPos = suffixStartPos + suffix.length();
            }
        } else {
            // 如果没有 suffix，则 segment2 从 segment1 结尾开始
            suffixCovered = true;
            // With no suffix, segment2 starts at the end of segment1, on the first line, and the
            // checks below decide its content.
            suffixEndPos = segment1.length();
        }

        if (!suffixCovered) {
            return "";
        }

        // 计算第二段
        String segment2;
        if (nlPos >= 0) {
            if (segment1.contains("\n")) {
                // When segment1 already spans the first newline, segment2 is everything after it
                // in rest, across all remaining lines.
                if (segment1.length() < rest.length()) {
                    // 返回从 segment1.length() 开始到 rest 末尾的完整内容（不是到第一个 \n）
                    segment2 = rest.substring(segment1.length());
                } else {
                    // segment1 覆盖了全部，segment2 为空
                    segment2 = "";
                }
            } else {
                // 如果 segment1 不包含 \n，返回换行符起的全部内容
                segment2 = rest.substring(nlPos);
            }
        } else {
            // 第一行没有换行符
            int afterSuffixPos = suffixEndPos;
            // Example: line "a) + b" with suffix ")" ends at 2, giving segment2 " + b"; a suffix
            // at the end of the line gives "".
            if (afterSuffixPos < restLine.length()) {
                // suffix 之后在同一行还有内容
                segment2 = restLine.substring(afterSuffixPos);
            } else {
                // suffix 在行尾
                segment2 = "";
            }
        }

        return segment2;
    }

    /**
     * 计算渲染文本：优先按光标前文本（去掉缩进）在 insertText 中匹配，否则按字符位置切分。
     *
     * @param renderInstruction 后端返回的完整 insertText
     * @param textBeforeCaret   如 `    while (l` （用于计算字符位移，不拼接展示）
     * @param textAfterCaret    如 `le.truck[i] != null) {`（用于去除尾部已有内容）
     * @param addedRangePosition 使用 {@link com.tencent.code.intel.bean.item.Position} 1-based 字符位置表示 addedRange 的 begin
     * @return 只包含要新增的文本
     */
    public static String computeRenderText(
            String renderInstruction,
            String textBeforeCaret,
            String textAfterCaret,
            Position addedRangePosition
    ) {
        // The suffix is trimmed and is only removed when the whole instruction ends with it. This
        // keeps the cut from eating text that merely matches the suffix in the middle.
        String suffix = (textAfterCaret == null) ? "" : textAfterCaret.trim();
        boolean hasSuffix = !suffix.isEmpty() && !TextUtils.isEmpty(renderInstruction)
                && renderInstruction.endsWith(suffix);

        // Leading indentation is stripped because insertText may be indented differently from the
        // editor line.
        String before = (textBeforeCaret == null) ? "" : textBeforeCaret.replaceFirst("^\\s+", "");

        // 优先尝试字符串前缀匹配
        if (!TextUtils.isEmpty(renderInstruction) && !TextUtils.isEmpty(before)) {
            // 使用大小写不敏感匹配查找 before 在 renderInstruction 的位置
            String instLower = renderInstruction.toLowerCase();
            String beforeLower = before.toLowerCase();
            // Example: instruction "while (list != null) {" with before "    while (l" matches at
            // 0, so cut is 8. With suffix "!= null) {" present, the output is "ist ".
            int idx = instLower.indexOf(beforeLower);
            if (idx >= 0) {
                int cut = idx + before.length();
                String out = cut < renderInstruction.length() ? renderInstruction.substring(cut) : "";
                if (hasSuffix && out.endsWith(suffix)) {
                    out = out.substring(0, out.length() - suffix.length());
                }
                LogManager.info(InlineCompletionReconciler.class, "Matched prefix (strip-leading-indent), remaining: '" + out + "'");
                return out;
            }
        }
        // 兜底：使用 character 位置进行切分
        if (renderInstruction == null) {
            return "";
        }
        // The 1-based character becomes a 0-based index, and both ends are clamped so substring
        // never throws for any column.
        int ch = Math.max(0, addedRangePosition.getCharacter() - 1);
        int safe = Math.max(0, Math.min(renderInstruction.length(), ch));
        String out = renderInstruction.substring(safe);
        // 去除尾部已有的 suffix
        if (hasSuffix && out.endsWith(suffix)) {
            out = out.substring(0, out.length() - suffix.length());
        }
        LogManager.info(InlineCompletionReconciler.class, "Fallback to character-based substring. Result: '" + out + "'");
        return out;
    }

    /**
     * 接受时的删除计划：deleteAfterCount 为渲染文本与光标后文本的公共前缀长度。
     */
    public static final class AcceptPlan {
        public final int deleteAfterCount;
        public AcceptPlan(int deleteAfterCount) { this.deleteAfterCount = deleteAfterCount; }
    }

    /**
     * Counts how many leading characters of the instruction match the text after the caret,
     * stopping at the first difference. For example, "abc)" against "ab)" gives 2, and either side
     * empty gives 0.
     */
    public static AcceptPlan computeAcceptPlan(String renderInstruction, String textBeforeCaret, String textAfterCaret) {
        int delCount = 0;
        if (!TextUtils.isEmpty(renderInstruction) && !TextUtils.isEmpty(textAfterCaret)) {
            int max = Math.min(renderInstruction.length(), textAfterCaret.length());
            for (int i = 0; i < max; i++) {
                if (renderInstruction.charAt(i) == textAfterCaret.charAt(i)) delCount++;
                else break;
            }
        }
        return new AcceptPlan(delCount);
    }
}
