/*
 * Removes leading line numbers from text, so "12 foo" becomes "foo". trimLineNumbers first asks
 * detectLineNumberStrategy whether more than half the lines start with a number; only then does it
 * read the starting number from the first line and hand each line, with an expected number rising
 * by one per line, to the strategy's processLine. Any failure, from an unparsable first line to a
 * numbering gap when checking is on, returns the input untouched.
 */
package com.tencent.code.intel.util;

import com.tencent.code.intel.manager.LogManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LineNumberUtils {

    /**
     * matches drives detection and processLine does the stripping; processLine may throw, which
     * aborts the whole trim.
     */
    private interface LineNumberStrategy {
        boolean matches(String line);

        String processLine(String line, int expectedNumber, String lineNumStr, boolean needCheck) throws Exception;
    }

    private abstract static class BaseLineNumberStrategy implements LineNumberStrategy {
        private final Pattern pattern;

        protected BaseLineNumberStrategy(String regex) {
            this.pattern = Pattern.compile(regex);
        }

        @Override
        public boolean matches(String line) {
            return pattern.matcher(line).find();
        }

        @Override
        public String processLine(String line, int expectedNumber, String lineNumStr, boolean needCheck) throws Exception {
            Matcher matcher = pattern.matcher(line);
            if (matcher.find()) {
                // With needCheck each matching line must carry the first line's number plus its
                // index; e.g. 5, 6, 8 throws at the third line.
                if(needCheck && Integer.parseInt(matcher.group(1)) != expectedNumber) {
                    throw new Exception("Line numbers are not continuous.");
                }
                int end = matcher.end();
                String processedLine = line.substring(end);
                // Numbers wider than the first one leave spaces in place of the extra digits:
                // first line "9 a", later "10 b" gives "a" and " b". Narrower numbers get no
                // padding.
                int diff = matcher.group(1).length() - lineNumStr.length();
                if(diff > 0) {
                    processedLine = " ".repeat(diff) + processedLine;
                }
                return processedLine;
            }
            // Lines without a leading number pass through unchanged.
            return line;
        }
    }

    private static class GeneralLineNumberStrategy extends BaseLineNumberStrategy {
        public GeneralLineNumberStrategy() {
            // Optional leading whitespace, the digits as group 1, then at most one space, tab or
            // dot; everything matched is removed.
            super("^\\s*(\\d+)([\\s\\t\\.]?)");
        }
    }

    public static String trimLineNumbers(String input) {
        return trimLineNumbers(input, false);
    }
    public static String trimLineNumbers(String input, boolean needCheck) {
        if (input == null || input.isEmpty()) {
            return input;
        }

        try {
            // split drops trailing empty strings, so trailing newlines do not survive the join.
            String[] lines = input.split("\n");
            if (lines.length == 0) {
                return input;
            }

            LineNumberStrategy strategy = detectLineNumberStrategy(lines);
            if (strategy == null) {
                return input;
            }

            List<String> result = new ArrayList<>();
            // The first token of the first line, split on space, dot or tab, sets the start:
            // "12.foo" gives 12, while "12foo" makes parseInt throw and the input comes back
            // unchanged.
            String[] parts = lines[0].trim().split("[ .\t]");
            if (parts.length == 0) {
                return input;
            }
            String lineNumStr = parts[0];
            int number = Integer.parseInt(lineNumStr);
            for (String line : lines) {
                String processedLine = strategy.processLine(line, number, lineNumStr, needCheck);
                result.add(processedLine);
                // Counts every line, matching or not, so a blank line still uses up a number.
                number++;
            }

            return String.join("\n", result);
        } catch (Exception e) {
            LogManager.info(LineNumberUtils.class, "Replace line numbers with spaces failed." + input + e.getMessage());
            return input;
        }
    }

    /**
     * Removes only space characters; a leading tab stops the scan.
     */
    public static String stripLeadingSpaces(String line) {
        int i = 0;
        while (i < line.length() && line.charAt(i) == ' ') {
            i++;
        }
        return line.substring(i);
    }

    private static LineNumberStrategy detectLineNumberStrategy(String[] lines) {
        final LineNumberStrategy[] strategies = new LineNumberStrategy[]{
                new GeneralLineNumberStrategy()
        };

        try {
            for (LineNumberStrategy strategy : strategies) {
                int mismatchCount = 0;
                // More than half the lines must match: for 5 lines the threshold is 2, so 3
                // matches select the strategy; the scan stops once mismatches exceed the
                // threshold, since the vote can no longer pass.
                int threshold = lines.length / 2;
                for (String line : lines) {
                    if (!strategy.matches(line)) {
                        mismatchCount++;
                    }
                    if (mismatchCount > threshold) {
                        break;
                    }
                }
                if (lines.length - mismatchCount > threshold) {
                    return strategy;
                }
            }
            return null;
        } catch (Exception e) {
            LogManager.info(LineNumberUtils.class, "Detect line number strategy failed.");
            return null;
        }
    }
}
