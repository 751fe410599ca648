/*
 * Drives the editors service over the bridge RPC channel the way the extension host would. It
 * opens a second file behind Main.java, so the editor it names is not the selected one. It then
 * sends edit and selection requests that carry that editor's id and version. The id comes from
 * DocumentToExtHostDataConverter and the version is the document's modification stamp, so the
 * requests match what the host would know about that editor. The finally block closes the second
 * file and reopens Main.java so later tests start from the same selected editor.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.editors;

import com.alibaba.fastjson2.JSON;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.tencent.code.intel.LspJobs;
import com.tencent.code.intel.apibridge.BridgeProgram;
import com.tencent.code.intel.apibridge.extension.extension.documentsandeditors.util.DocumentToExtHostDataConverter;
import com.tencent.code.intel.apibridge.extension.mainthread.MainThreadBaseProxy;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;

class MainThreadEditorsServiceTest {

    /**
     * $tryApplyEdits edits the document of the editor it names, also while another editor is selected, and answers false
     * once that document is past the version it names; $trySetSelections selects in the editor it names.
     */
    @Test
    void editsAndSelectionsGoToTheNamedEditor() throws Exception {
        // Second.java is written into the bridge folder before it is opened, so the local file
        // system can find it below.
        Path path = Files.writeString(BridgeProgram.folder().resolve("Second.java"), "class Second {\n}\n");
        BridgeProgram.command("open Second.java");
        // Opening Main.java after Second.java leaves Main.java selected, so the requests below
        // target an editor that is not the selected one.
        BridgeProgram.command("open Main.java");
        VirtualFile file = LocalFileSystem.getInstance().findFileByPath(path.toString());
        FileEditorManager manager = FileEditorManager.getInstance(BridgeProgram.project());
        try {
            TextEditor second = (TextEditor) manager.getEditors(file)[0];
            Document document = second.getEditor().getDocument();
            // The id is wrapped in quotes because it is spliced into a JSON array string as a
            // string element.
            String id = "\"" + DocumentToExtHostDataConverter.getEditorId(second, document) + "\"";
            long version = document.getModificationStamp();
            Editor selected = BridgeProgram.editor();
            String selectedText = selected.getDocument().getText();
            // Columns are 1-based with an exclusive end: on "class Second {" the word Second spans
            // columns 7 to 12, so the range 7 to 13 covers exactly that word, and replacing it
            // gives "class Renamed {". The trailing {} closes the argument array with empty
            // options.
            String rename = ",[{\"range\":{\"startLineNumber\":1,\"startColumn\":7,\"endLineNumber\":1,\"endColumn\":13},\"text\":\"Renamed\"}],{}]";

            // The arguments are [id, version, edits, options]; the version equals the current
            // stamp, so the edit applies.
            assertEquals(true, call("$tryApplyEdits", "[" + id + "," + version + rename));
            assertEquals("class Renamed {\n}\n", document.getText());
            // The selected editor's text is unchanged, so the edit went only to the named
            // document.
            assertEquals(selectedText, selected.getDocument().getText());
            // the same edit at the version before it: its columns no longer fit the text
            assertEquals(false, call("$tryApplyEdits", "[" + id + "," + version + rename));
            assertEquals("class Renamed {\n}\n", document.getText());

            // The selected editor's selection bounds are recorded so the checks below can show the
            // selection request leaves them alone.
            int selectionStart = selected.getSelectionModel().getSelectionStart();
            int selectionEnd = selected.getSelectionModel().getSelectionEnd();
            // On "class Renamed {" columns 7 up to 14 span the seven letters of Renamed, so that
            // word should be selected.
            call("$trySetSelections", "[" + id + ",[{\"selectionStartLineNumber\":1,\"selectionStartColumn\":7,"
                    + "\"positionLineNumber\":1,\"positionColumn\":14}]]");
            assertEquals("Renamed", second.getEditor().getSelectionModel().getSelectedText());
            assertEquals(selectionStart, selected.getSelectionModel().getSelectionStart());
            assertEquals(selectionEnd, selected.getSelectionModel().getSelectionEnd());
        } finally {
            // Closing the file and reopening Main.java restore the state later tests expect, even
            // when an assertion above failed.
            LspJobs.onEdt(() -> manager.closeFile(file));
            BridgeProgram.command("open Main.java");
        }
    }

    /**
     * Looks the service up by name, hands it the parsed JSON array and completes a future from its
     * callback; get waits five seconds and throws TimeoutException if no answer comes.
     */
    private static Object call(String name, String args) throws Exception {
        MainThreadBaseProxy service = BridgeProgram.runner().getRpcChannel().getService("MainThreadEditorsService");
        CompletableFuture<Object> answer = new CompletableFuture<>();
        service.handleReq(BridgeProgram.project(), name, JSON.parseArray(args), answer::complete);
        return answer.get(5, TimeUnit.SECONDS);
    }
}
