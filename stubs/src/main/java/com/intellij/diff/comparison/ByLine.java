// Stand-in for the host API (com.intellij.diff.comparison.ByLine): only what the plug-in uses.
package com.intellij.diff.comparison;

import java.util.ArrayList;
import java.util.List;

/** Compares two texts line by line: the changed blocks between their longest common subsequence of lines. */
public class ByLine {
    /** A changed block: lines [start1, end1) of the first text became lines [start2, end2) of the second. */
    public record Range(int start1, int end1, int start2, int end2) {
    }

    private static final long MAX_TABLE = 16_000_000L;

    public static List<String> lines(String text) {
        List<String> lines = new ArrayList<>(List.of(text.split("\n", -1)));
        if (!lines.isEmpty() && lines.get(lines.size() - 1).isEmpty()) {
            lines.remove(lines.size() - 1);
        }
        return lines;
    }

    public static List<Range> compare(List<String> a, List<String> b) {
        int prefix = 0;
        while (prefix < a.size() && prefix < b.size() && a.get(prefix).equals(b.get(prefix))) {
            prefix++;
        }
        int suffix = 0;
        while (suffix < a.size() - prefix && suffix < b.size() - prefix
                && a.get(a.size() - 1 - suffix).equals(b.get(b.size() - 1 - suffix))) {
            suffix++;
        }
        int n = a.size() - prefix - suffix;
        int m = b.size() - prefix - suffix;
        List<Range> ranges = new ArrayList<>();
        if (n == 0 && m == 0) {
            return ranges;
        }
        // Past 16 million table cells the changed middle comes back as one block; the host's
        // comparison throws DiffTooBigException for a diff too big.
        if ((long) (n + 1) * (m + 1) > MAX_TABLE) {
            ranges.add(new Range(prefix, prefix + n, prefix, prefix + m));
            return ranges;
        }
        int[][] lcs = new int[n + 1][m + 1];
        for (int i = n - 1; i >= 0; i--) {
            for (int j = m - 1; j >= 0; j--) {
                lcs[i][j] = a.get(prefix + i).equals(b.get(prefix + j)) ? lcs[i + 1][j + 1] + 1 : Math.max(lcs[i + 1][j], lcs[i][j + 1]);
            }
        }
        int i = 0;
        int j = 0;
        int start1 = -1;
        int start2 = -1;
        while (i < n || j < m) {
            if (i < n && j < m && a.get(prefix + i).equals(b.get(prefix + j))) {
                if (start1 >= 0) {
                    ranges.add(new Range(prefix + start1, prefix + i, prefix + start2, prefix + j));
                    start1 = -1;
                }
                i++;
                j++;
                continue;
            }
            if (start1 < 0) {
                start1 = i;
                start2 = j;
            }
            if (j >= m || i < n && lcs[i + 1][j] >= lcs[i][j + 1]) {
                i++;
            } else {
                j++;
            }
        }
        if (start1 >= 0) {
            ranges.add(new Range(prefix + start1, prefix + n, prefix + start2, prefix + m));
        }
        return ranges;
    }
}
