/*
 * Text helpers used around completions and chat rendering. They parse ranges and version numbers
 * out of strings, split text into tokens with regexes, and measure indentation and newlines. They
 * also check brace balance, split markdown into code and prose segments, and work out which
 * closing symbols a completion shares with the rest of the caret line. Every method is static and
 * keeps no state, so they can be called in any order. The range parser, the symbol pairer and both
 * tokenizers catch exceptions and log them or return what they have instead of throwing.
 */
package com.tencent.code.intel.util;

import com.tencent.code.intel.bean.item.MarkdownBean;
import com.tencent.code.intel.bean.item.PairedSymbolBean;
import com.tencent.code.intel.bean.item.Position;
import com.tencent.code.intel.bean.item.Range;
import com.tencent.code.intel.bean.item.RepairSymbol;
import com.tencent.code.intel.manager.LogManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.http.util.TextUtils;

public class RegexUtils {

    /**
     * Returns the first piece of the url split on the separator pattern; a blank url, or one
     * without the separator, comes back unchanged.
     */
    public static String getLink(String url) {
        if (TextUtils.isBlank(url)) {
            return url;
        }
        if (!url.contains("")) {
            return url;
        }
        return url.split("")[0];
    }

    /**
     * The pattern's four groups, read from the text after the first separator, become start line,
     * start column, end line and end column in that order. Nothing is returned when the url is
     * blank, has no separator, has nothing after it, or the pattern finds no match. Exceptions are
     * logged rather than thrown.
     */
    public static Range getRangeByUrl(String url) {
        Range range = null;
        try {
            if (TextUtils.isBlank(url) || !url.contains("")) {
                return range;
            }
            String[] split = url.split("");
            // String.split drops trailing empty pieces, so there is a second piece only when some
            // text follows the first separator.
            if (split.length > 1) {
                Pattern pattern = Pattern.compile("");
                Matcher matcher = pattern.matcher(split[1]);
                if (matcher.find()) {
                    range = new Range();
                    range.setStart(new Position(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2))));
                    range.setEnd(new Position(Integer.parseInt(matcher.group(3)), Integer.parseInt(matcher.group(4))));
                }
            } else {
                return null;
            }
            return range;
        } catch (Exception e) {
            LogManager.warn(RegexUtils.class, "" + e.getMessage());
            return range;
        }
    }

    /**
     * Null on either side yields false, even when both are null; otherwise the same two
     * replacements are applied to both strings before comparing them.
     */
    public static boolean isEqualIgnoreSlash(String s1, String s2) {
        if (s1 == null || s2 == null) {
            return false;
        }
        String newStr1 = s1.replace("", "").replace("", "");
        String newStr2 = s2.replace("", "").replace("", "");
        return newStr1.equals(newStr2);
    }

    /**
     * Only '\n' is counted, so "a\r\nb" gives 1 and a lone '\r' gives 0; a null str throws
     * NullPointerException.
     */
    public static int countNewlines(String str) {
        int count = 0;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == '\n') {
                count++;
            }
        }
        return count;
    }

    /**
     * Matches runs of word characters or runs of other non-space characters, so whitespace only
     * separates tokens: "foo(bar);" gives ["foo", "(", "bar", ");"].
     */
    public static List<String> splitCompletionTextByWord(String completionText) {
        Pattern pattern = Pattern.compile("\\w+|[^\\w\\s]+");
        Matcher matcher = pattern.matcher(completionText);
        List<String> words = new ArrayList<>();
        while (matcher.find()) {
            String group = matcher.group();
            if (!TextUtils.isBlank(group)) {
                words.add(group);
            }
        }
        return words;
    }

    /**
     * Copies spaces and tabs up to the first other character: "\t  x" gives "\t  ", and an
     * all-blank string is returned whole.
     */
    public static String getLeadingIndentation(String str) {
        StringBuilder leadingIndentation = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c == ' ' || c == '\t') {
                leadingIndentation.append(c);
            } else {
                break;
            }
        }
        return leadingIndentation.toString();
    }

    /**
     * Only '{' and '}' are considered, including those inside strings or comments. A '}' with
     * nothing open returns true at once ("{a}}"), and any '{' left open at the end also returns
     * true ("{{}").
     */
    public static boolean isMissingRightBracket(String input) {
        Stack<Character> stack = new Stack<>();
        char[] charArray = input.toCharArray();
        for (char c : charArray) {
            if (c == '{') {
                stack.push(c);
            } else if (c == '}') {
                if (stack.isEmpty() || stack.pop() != '{') {
                    return true;
                }
            }
        }
        return !stack.isEmpty();
    }

    /**
     * String.matches needs the whole line to fit the regex, not just a part of it; a null or empty
     * line gives false.
     */
    public static boolean isClassOrNameSpaceLine(String line) {
        String regex = "";
        if (!TextUtils.isEmpty(line)) {
            return line.matches(regex);
        }
        return false;
    }

    /**
     * Only the first match of the pattern counts. Its group 1 sets the fence length, so the border
     * is one symbol longer than that group and never shorter than three.
     */
    public static String wrapFencedCode(String language, String snippet) {
        Pattern pattern = Pattern.compile("", Pattern.DOTALL);
        Matcher matcher = pattern.matcher(snippet);

        String firstMatchString = "";
        if (matcher.find()) {
            firstMatchString = matcher.group(1);
        }

        // A first group of length 5 gives a 6-symbol border; a group shorter than 3 leaves it at
        // 3.
        int symbolCount = Math.max(3, firstMatchString.length() + 1);
        String border = "".repeat(symbolCount);
        return border + language + "\n" + snippet + "\n" + border;
    }

    /**
     * Finds symbols in lineEnd (text after the caret) that the completion also produces, so they
     * can be merged rather than duplicated. Returns each match with its index in both strings, its
     * document offset, and the completion text to render before it. Example: completion "foo(a,
     * b)", lineEnd ")", offset 10 gives one entry at completion index 8, target 10, render "foo(a,
     * b".
     */
    public static PairedSymbolBean getRePairedSymbols(String completion, String lineEnd, int offset) {
        int preCompletionIndex = -1;
        int preLineEndIndex = -1;
        PairedSymbolBean symbolBean = new PairedSymbolBean();
        symbolBean.setCareOffset(offset);
        symbolBean.setCompletion(completion);
        symbolBean.setLineEnd(lineEnd);
        List<RepairSymbol> repairSymbols = new ArrayList<>();

        String SYMBOL_SEQUENCE_RE;
        SYMBOL_SEQUENCE_RE = "[\\s()\\[\\]{}<>\"'`;]*";
        // Symbols are taken from lineEnd left to right, and duplicates are kept, so "))" gives two
        // entries.
        List<String> PAIRED_SYMBOLS = Arrays.asList("(", ")", "[", "]", "{", "}", "<", ">", "\"", "'", "`", ";");
        List<String> PAIRED_SYMBOLS_MATCH = lineEnd.chars()
            .mapToObj(c -> String.valueOf((char) c))
            .filter(PAIRED_SYMBOLS::contains)
            .collect(Collectors.toList());
        for (String symbol : PAIRED_SYMBOLS_MATCH) {
            int completeIndex = -1;
            // Looks for the first occurrence in the completion after the previously accepted one,
            // so matches keep their left-to-right order.
            while ((completeIndex = completion.indexOf(symbol, completeIndex + 1)) != -1) {
                if (completeIndex <= preCompletionIndex) {
                    continue;
                } else {
                    break;
                }
            }
            if (completeIndex == -1) {
                continue;
            }
            int symbolAtTextIndex = lineEnd.indexOf(symbol);
            // lineEnd must consist only of whitespace and these symbols, otherwise nothing is
            // accepted and the list stays empty. indexOf always returns the first occurrence, so a
            // repeated symbol fails the increasing-index check and is skipped.
            if (symbolAtTextIndex != -1 && lineEnd.matches(SYMBOL_SEQUENCE_RE) && symbolAtTextIndex > preLineEndIndex) {
                preLineEndIndex = symbolAtTextIndex;
                preCompletionIndex = completeIndex;
                RepairSymbol repairSymbol = new RepairSymbol();
                repairSymbol.setCompletionSymbolIndex(completeIndex);
                repairSymbol.setCompletionSymbol(symbol);
                repairSymbol.setLineEndSymbolIndex(symbolAtTextIndex);
                repairSymbol.setLineEndSymbol(symbol);
                repairSymbol.setTargetOffset(offset + Math.max(symbolAtTextIndex, 0));
                repairSymbols.add(repairSymbol);
                try {
                    // Extends the match while the next characters of both strings are the same
                    // symbol. Completion "x))" with lineEnd "))" turns the first ")" into "))";
                    // the second ")" is then skipped because its lineEnd index 0 is not past 0.
                    if (completion.length() > completeIndex + 1 && lineEnd.length() > symbolAtTextIndex + 1) {
                        String completeEnd = completion.substring(completeIndex + 1);
                        String lineTextEnd = lineEnd.substring(symbolAtTextIndex + 1);
                        int len = Math.min(completeEnd.length(), lineTextEnd.length());
                        for (int i = 0; i < len; i++) {
                            if (completeEnd.charAt(i) == lineTextEnd.charAt(i) && symbol.equals(String.valueOf(lineTextEnd.charAt(i)))) {
                                repairSymbol.setLineEndSymbol(symbol.repeat(i + 2));
                                repairSymbol.setCompletionSymbol(symbol.repeat(i + 2));
                            } else {
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    LogManager.warn(RegexUtils.class, "" + e.toString());
                }
            }
        }
        List<RepairSymbol> finalRepairSymbols = new ArrayList<>();
        for (int i = 0; i < repairSymbols.size(); i++) {
            RepairSymbol repairSymbol = repairSymbols.get(i);
            String render = "";
            // Uses the possibly extended symbol length, so the next render gap starts after the
            // whole run.
            int symbolSize = repairSymbol.getCompletionSymbol().length();
            if (i >= 1) {
                RepairSymbol repairSymbolPre = repairSymbols.get(i - 1);
                render = completion.substring(repairSymbolPre.getCompletionSymbolIndex() + repairSymbolPre.getCompletionSymbol().length(), repairSymbol.getCompletionSymbolIndex());
            } else {
                render = completion.substring(0, repairSymbol.getCompletionSymbolIndex());
            }
            repairSymbol.setRenderContent(render);
            finalRepairSymbols.add(repairSymbol);
            // append repair symbol
            if (i == repairSymbols.size() - 1 && completion.length() > repairSymbol.getCompletionSymbolIndex() + symbolSize) {
                render = completion.substring(repairSymbol.getCompletionSymbolIndex() + symbolSize);
                if (!TextUtils.isEmpty(render)) {
                    RepairSymbol repairSymbolLast = new RepairSymbol();
                    repairSymbolLast.setTargetOffset(repairSymbol.getTargetOffset() + symbolSize);
                    repairSymbolLast.setRenderContent(render);
                    finalRepairSymbols.add(repairSymbolLast);
                }
            }
        }
        symbolBean.setRepairSymbols(finalRepairSymbols);
        return symbolBean;
    }

    /**
     * Counts each run of word characters, each run of whitespace and each other single character
     * as one token: "a, b" gives 4. DOTALL lets '.' match any character, so nothing is left
     * unmatched. A null or empty source gives 0.
     */
    public static int getTokenNum(String source) {
        int len = 0;
        try {
            String patterAnalyzer = "\\w+|\\s+|.";
            if (!TextUtils.isEmpty(source)) {
                Pattern pattern = Pattern.compile(patterAnalyzer, Pattern.DOTALL);
                Matcher matcher = pattern.matcher(source);
                while (matcher.find()) {
                    len++;
                }
            }
        } catch (Exception e) {
            // do nothing
        }
        return len;
    }

    /**
     * Spaces and tabs count one each: "\t  x" gives 3. A null or empty content gives 0, and an
     * all-blank string gives its full length.
     */
    public static int getStartSpaceOrTabNum(String content) {
        int spaceNum = 0;
        if (!TextUtils.isEmpty(content)) {
            for (int i = 0; i < content.length(); i++) {
                char c = content.charAt(i);
                if (c == ' ' || c == '\t') {
                    spaceNum++;
                } else {
                    return spaceNum;
                }
            }
        }
        return spaceNum;
    }

    /**
     * Groups 1 to 3 of the first match go into slots 0 to 2; without a match all three stay 0.
     */
    public static int[] getNodeVersion(String nodeVersion) {
        Pattern pattern = Pattern.compile("");
        Matcher matcher = pattern.matcher(nodeVersion);
        int[] versions = new int[3];
        if (matcher.find()) {
            versions[0] = Integer.parseInt(matcher.group(1));
            versions[1] = Integer.parseInt(matcher.group(2));
            versions[2] = Integer.parseInt(matcher.group(3));
        }
        return versions;
    }

    /**
     * Returns prose and fenced-code segments in source order; code items carry their trimmed
     * language, their body and their match offsets.
     */
    public static List<MarkdownBean> getMarkdownList(String markdownString) {
        String heading = "";
        String pending = "";
        if (markdownString.contains(heading)) {
            // A limit of -1 keeps trailing empty pieces, so pieces minus one equals the number of
            // occurrences even when the heading ends the string.
            int count = markdownString.split(heading, -1).length - 1;
            if (count % 2 == 1) {
                markdownString += pending;
            }
        }
        List<MarkdownBean> wholeList = new ArrayList<>();
        List<MarkdownBean> codeList = new ArrayList<>();
        Pattern pattern = Pattern.compile("", Pattern.MULTILINE);
        Matcher matcher = pattern.matcher(markdownString);
        while (matcher.find()) {
            MarkdownBean item = new MarkdownBean();
            item.setLanguage(matcher.group(1).trim());
            item.setCode(true);
            item.setText(matcher.group(2));
            item.setBegin(matcher.start());
            item.setEnd(matcher.end());
            codeList.add(item);
        }
        if (!codeList.isEmpty()) {
            int index = 0;
            for (MarkdownBean nowBean : codeList) {
                // Only a non-empty gap before a block becomes a prose item, so adjacent blocks
                // produce no empty segment.
                if (nowBean.getBegin() > index) {
                    MarkdownBean noCodeItem = new MarkdownBean();
                    noCodeItem.setText(markdownString.substring(index, nowBean.getBegin()));
                    wholeList.add(noCodeItem);
                }
                wholeList.add(nowBean);
                index = nowBean.getEnd();
            }
            MarkdownBean finalBean = codeList.get(codeList.size() - 1);
            // The tail after the last block is added only when at least two characters follow it.
            if (finalBean.getEnd() < markdownString.length() - 1) {
                MarkdownBean noCodeItem = new MarkdownBean();
                noCodeItem.setText(markdownString.substring(finalBean.getEnd()));
                wholeList.add(noCodeItem);
            }
        } else {
            MarkdownBean noCodeItem = new MarkdownBean();
            noCodeItem.setText(markdownString);
            wholeList.add(noCodeItem);
        }
        return wholeList;
    }

    /**
     * Tokenizes the same way as getTokenNum but returns the tokens. Joined together they rebuild
     * the source: "a, b" gives ["a", ",", " ", "b"].
     */
    public static List<String> stringToToken(String source) {
        List<String> tokens = new ArrayList<>();
        try {
            String patterAnalyzer = "\\w+|\\s+|.";
            if (!TextUtils.isEmpty(source)) {
                Pattern pattern = Pattern.compile(patterAnalyzer, Pattern.DOTALL);
                Matcher matcher = pattern.matcher(source);
                while (matcher.find()) {
                    tokens.add(matcher.group());
                }
            }
        } catch (Exception e) {
            // do nothing
        }
        return tokens;
    }

    /**
     * Makes a single replaceFirst call with fixed text wrapped around regex and replacement. The
     * replacement is a replacement string, so any '$' or '\' in it is interpreted, not copied.
     */
    public static String replaceLast(String text, String regex, String replacement) {
        return text.replaceFirst("" + regex, "" + replacement);
    }

}
