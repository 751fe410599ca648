/*
 * Pulls original/patched code pairs out of text that marks each pair with ORIGINAL and PATCHED
 * markers, a patched part ending at the next FILEPATH, ORIGINAL or COMPLETE marker. Each part is
 * reduced to the body of its first fenced block, or, without a fence, to its text minus leading
 * blank lines, and trailing newlines are cut.
 */
package com.tencent.code.intel.util;

import com.tencent.code.intel.bean.item.CodePatched;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.util.TextUtils;

public class PatchExtractorUtils {

    private static final String MARKER_ORIGINAL = "---ORIGINAL";
    private static final String MARKER_PATCHED = "---PATCHED";
    private static final String MARKER_FILEPATH = "---FILEPATH";
    private static final String MARKER_COMPLETE = "---COMPLETE";

    public static List<CodePatched> extractPatches(String content) {
        List<CodePatched> patches = new ArrayList<>();
        int originalIndex;
        int patchedIndex;
        // Each pass consumes one pair and moves past its PATCHED marker;
        // "---ORIGINAL\n```\na\n```\n---PATCHED\n```\nb\n```\n---COMPLETE" yields one pair ("a",
        // "b").
        while ((originalIndex = content.indexOf(MARKER_ORIGINAL)) >= 0 && (patchedIndex = content.indexOf(MARKER_PATCHED)) >= 0) {
            int endIndex;
            String originalContent = content.substring(originalIndex + MARKER_ORIGINAL.length(), patchedIndex);
            content = content.substring(originalIndex + MARKER_ORIGINAL.length());
            // 从 code block 中获取代码
            String originalCode = extractFirstCodeBlock(originalContent);
            if (!TextUtils.isEmpty(originalCode)) {
                originalContent = originalCode;
            } else {
                originalContent = PatchExtractorUtils.trimBlockStart(originalContent);
            }
            originalContent = originalContent.replaceAll("\\n+$", "");

            // The end is the nearest of these markers; with none found the part runs to the end.
            endIndex = content.indexOf(MARKER_FILEPATH);
            int nextIndex = content.indexOf(MARKER_ORIGINAL);
            if (0 > endIndex || (0 <= nextIndex && nextIndex < endIndex)) {
                endIndex = nextIndex;
            }
            nextIndex = content.indexOf(MARKER_COMPLETE);
            if (0 > endIndex || (0 <= nextIndex && nextIndex < endIndex)) {
                endIndex = nextIndex;
            }

            patchedIndex = content.indexOf(MARKER_PATCHED);
            // PATCHED is searched again because content was shortened since the loop test; an end
            // index of zero is ignored.
            String patchedContent = content.substring(patchedIndex + MARKER_PATCHED.length(), 0 < endIndex ? endIndex : content.length());

            String extractFirstCodeBlock = extractFirstCodeBlock(patchedContent);
            if (!TextUtils.isEmpty(extractFirstCodeBlock)) {
                patchedContent = extractFirstCodeBlock;
            } else {
                patchedContent = PatchExtractorUtils.trimBlockStart(patchedContent);
            }
            patchedContent = patchedContent.replaceAll("\\n+$", "");
            patches.add(new CodePatched(originalContent, patchedContent));
            content = content.substring(patchedIndex + MARKER_PATCHED.length());
        }
        return patches;
    }

    /**
     * Returns lines between the first two lines starting with three backticks, dropping the
     * opening line with its language; no fence gives "", and an unclosed fence keeps lines to the
     * end.
     */
    public static String extractFirstCodeBlock(String content) {
        String[] lines = content.split("\\r?\\n");
        boolean isInsideCodeBlock = false;
        List<String> block = new ArrayList<>();
        for (String line : lines) {
            if (line.startsWith("```") && !isInsideCodeBlock) {
                isInsideCodeBlock = true;
            } else if (line.startsWith("```") && isInsideCodeBlock) {
                // A leading FILEPATH line is removed only when the block closes.
                if (!block.isEmpty() && block.get(0).contains(" FILEPATH: ")) {
                    block.remove(0);
                }
                break;
            } else if (isInsideCodeBlock && !Pattern.matches("^ BEGIN: \\w*", line) && !Pattern.matches("^ END: \\w*", line)) {
                block.add(line);
            }
        }
        return String.join("\n", block);
    }

    /**
     * Drops leading whitespace-only lines; split also drops trailing empty strings, so "\n\n
     * x\ny\n" becomes "  x\ny" and all-blank input gives "".
     */
    public static String trimBlockStart(String content) {
        String[] lines = content.split("\\n");
        int startLineIndex = 0;
        while (startLineIndex < lines.length && lines[startLineIndex].trim().length() == 0) {
            startLineIndex++;
        }
        if (startLineIndex == lines.length) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        for (int i = startLineIndex; i < lines.length; i++) {
            result.append(lines[i]);
            if (i < lines.length - 1) {
                result.append("\n");
            }
        }
        return result.toString();
    }

    /**
     * Keeps lines before the first one whose trimmed form starts with a fence; without a fence the
     * whole text returns, rejoined with plain newlines.
     */
    public static String extractWithoutCodeBlock(String content) {
        String[] lines = content.split("\\r?\\n");
        List<String> textLines = new ArrayList<>();
        for (String line : lines) {
            if (line.trim().startsWith("```")) {
                break;
            }
            textLines.add(line);
        }
        return String.join("\n", textLines);
    }
}
