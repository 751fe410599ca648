// Stand-in for the host API (com.intellij.openapi.diff.impl.patch.IdeaTextPatchBuilder): only what the plug-in uses.
package com.intellij.openapi.diff.impl.patch;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.FilePath;
import com.intellij.openapi.vcs.VcsException;
import com.intellij.openapi.vcs.changes.Change;
import com.intellij.openapi.vcs.changes.ContentRevision;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class IdeaTextPatchBuilder {
    /** One patch per change, with paths relative to the base folder; reversed, before and after swap. */
    public static List<FilePatch> buildPatch(Project project, Collection<Change> changes, Path basePath, boolean reversePatch,
                                             boolean honorExcludedFromCommit) throws VcsException {
        List<FilePatch> patches = new ArrayList<>();
        for (Change change : changes) {
            ContentRevision before = reversePatch ? change.getAfterRevision() : change.getBeforeRevision();
            ContentRevision after = reversePatch ? change.getBeforeRevision() : change.getAfterRevision();
            // Whole before and after texts are stored, where the host's builder computes hunks.
            // The project and honorExcludedFromCommit arguments are never read.
            patches.add(new FilePatch(name(before, basePath), name(after, basePath),
                    before == null ? null : before.getContent(), after == null ? null : after.getContent()));
        }
        return patches;
    }

    private static String name(ContentRevision revision, Path basePath) {
        if (revision == null) {
            return null;
        }
        FilePath file = revision.getFile();
        Path path = Path.of(file.getPath());
        return (basePath != null && path.startsWith(basePath) ? basePath.relativize(path).toString() : file.getPath())
                .replace('\\', '/');
    }
}
