/*
 * Opens notes.txt, closes it, and waits for the bridge output to report that editor's removal to
 * the host. Main.java is reopened at the end so later tests find it selected.
 */
package com.tencent.code.intel.apibridge.util;

import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.tencent.code.intel.LspJobs;
import com.tencent.code.intel.apibridge.BridgeProgram;
import org.junit.jupiter.api.Test;

class FusionEditorListenerTest {

    /** Closing a file tells the host to remove that file's editor. */
    @Test
    void closingAFileRemovesItsEditor() {
        BridgeProgram.command("open notes.txt");
        var notes = LocalFileSystem.getInstance().findFileByPath(BridgeProgram.folder().resolve("notes.txt").toString());
        // The output length before closing is where the search starts, so an earlier "editor
        // removed" line cannot satisfy the wait.
        int from = BridgeProgram.output().length();
        LspJobs.onEdt(() -> FileEditorManager.getInstance(BridgeProgram.project()).closeFile(notes));
        BridgeProgram.await("the host told", 10_000, () -> BridgeProgram.output().indexOf("editor removed: notes.txt", from) >= 0);
        BridgeProgram.command("open Main.java");
    }
}
