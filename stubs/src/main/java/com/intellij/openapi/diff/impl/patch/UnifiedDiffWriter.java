// Stand-in for the host API (com.intellij.openapi.diff.impl.patch.UnifiedDiffWriter): only what the plug-in uses.
package com.intellij.openapi.diff.impl.patch;

import com.intellij.diff.comparison.ByLine;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.changes.CommitContext;

import java.io.IOException;
import java.io.Writer;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;

/** Writes patches in the unified diff format, with three lines of context around each change. */
public class UnifiedDiffWriter {
    private static final int CONTEXT = 3;

    public static void write(Project project, Path basePath, Collection<? extends FilePatch> patches, Writer writer,
                             String lineSeparator, CommitContext commitContext, List<?> patchExtensions) throws IOException {
        // The commitContext and patchExtensions arguments are never read, so nothing beyond the
        // hunks is written. The host lets patch extensions add their own section to the patch.
        for (FilePatch patch : patches) {
            List<String> before = patch.getBeforeText() == null ? List.of() : ByLine.lines(patch.getBeforeText());
            List<String> after = patch.getAfterText() == null ? List.of() : ByLine.lines(patch.getAfterText());
            String name = patch.getAfterName() != null ? patch.getAfterName() : patch.getBeforeName();
            writer.write("Index: " + name + lineSeparator);
            writer.write("===================================================================" + lineSeparator);
            writer.write("--- " + (patch.getBeforeName() == null ? "/dev/null" : patch.getBeforeName()) + lineSeparator);
            writer.write("+++ " + (patch.getAfterName() == null ? "/dev/null" : patch.getAfterName()) + lineSeparator);
            List<ByLine.Range> ranges = ByLine.compare(before, after);
            int i = 0;
            while (i < ranges.size()) {
                // join the changes whose context lines touch into one hunk
                int j = i;
                while (j + 1 < ranges.size() && ranges.get(j + 1).start1() - ranges.get(j).end1() <= 2 * CONTEXT) {
                    j++;
                }
                int start1 = Math.max(0, ranges.get(i).start1() - CONTEXT);
                int start2 = Math.max(0, ranges.get(i).start2() - CONTEXT);
                int end1 = Math.min(before.size(), ranges.get(j).end1() + CONTEXT);
                int end2 = Math.min(after.size(), ranges.get(j).end2() + CONTEXT);
                writer.write("@@ -" + (end1 > start1 ? start1 + 1 : start1) + "," + (end1 - start1)
                        + " +" + (end2 > start2 ? start2 + 1 : start2) + "," + (end2 - start2) + " @@" + lineSeparator);
                int line1 = start1;
                for (int k = i; k <= j; k++) {
                    ByLine.Range range = ranges.get(k);
                    for (; line1 < range.start1(); line1++) {
                        writer.write(" " + before.get(line1) + lineSeparator);
                    }
                    for (int l = range.start1(); l < range.end1(); l++) {
                        writer.write("-" + before.get(l) + lineSeparator);
                    }
                    for (int l = range.start2(); l < range.end2(); l++) {
                        writer.write("+" + after.get(l) + lineSeparator);
                    }
                    line1 = range.end1();
                }
                for (; line1 < end1; line1++) {
                    writer.write(" " + before.get(line1) + lineSeparator);
                }
                i = j + 1;
            }
        }
    }
}
