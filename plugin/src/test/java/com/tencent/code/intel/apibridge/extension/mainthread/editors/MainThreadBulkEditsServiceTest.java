/*
 * Checks that $tryApplyWorkspaceEdit applies several edits on one line against the text as it was
 * before any of them. It then reads the changed document back.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.editors;

import com.alibaba.fastjson2.JSON;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.tencent.code.intel.apibridge.BridgeProgram;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;

class MainThreadBulkEditsServiceTest {

    /** A rename's edits on one line all refer to the text before the edit: each occurrence is replaced, no other text. */
    @Test
    void editsOnOneFileApplyToTheTextBeforeTheEdit() throws Exception {
        // 1-based columns 5, 9 and 13 are the three "a" characters of "int a = a + a;".
        Path file = Files.writeString(BridgeProgram.folder().resolve("Rename.java"), "int a = a + a;\n");
        StringBuilder edits = new StringBuilder();
        // Each edit replaces one character, columns c to c+1, with "total". Applied one after
        // another against shifted text, the second edit (column 9) would land inside the first
        // "total" instead of on the second "a".
        for (int column : new int[]{5, 9, 13}) {
            edits.append(edits.length() == 0 ? "" : ",").append("{\"resourcePath\":\"").append(file.toUri())
                    .append("\",\"textEdit\":{\"range\":{\"startLineNumber\":1,\"startColumn\":").append(column)
                    .append(",\"endLineNumber\":1,\"endColumn\":").append(column + 1).append("},\"text\":\"total\"}}");
        }
        CompletableFuture<Object> answer = new CompletableFuture<>();
        BridgeProgram.runner().getRpcChannel().getService("MainThreadBulkEditsService").handleReq(BridgeProgram.project(),
                "$tryApplyWorkspaceEdit", JSON.parseArray("[{\"value\":{\"edits\":[" + edits + "]}},null,false]"), answer::complete);
        // true means the edits were applied, read within five seconds.
        assertEquals(true, answer.get(5, TimeUnit.SECONDS));
        // Reads the in-memory document, which holds the edited text even if it has not been saved
        // to disk.
        assertEquals("int total = total + total;\n", FileDocumentManager.getInstance()
                .getDocument(LocalFileSystem.getInstance().findFileByPath(file.toString())).getText());
    }
}
