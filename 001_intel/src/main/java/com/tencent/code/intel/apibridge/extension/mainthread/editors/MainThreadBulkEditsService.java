/*
 * Applies a batch of text edits, each naming its own file, in one undoable write command on the UI
 * thread, and replies whether every edit found its document. handleReq picks out the one request
 * name it serves and passes all others to the base proxy. handleApplyEdit works in two passes. It
 * first resolves every edit to a range marker in its document. It then replaces each marker's
 * current range, so an earlier replacement in the same document doesn't throw off the offsets of
 * later ones.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.editors;

import com.alibaba.fastjson2.JSONObject;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.tencent.code.intel.apibridge.extension.extension.documentsandeditors.util.DocumentsEditorsUtils;
import com.tencent.code.intel.apibridge.extension.mainthread.MainThreadBaseProxy;
import com.tencent.code.intel.apibridge.extension.mainthread.editors.model.Range;
import com.tencent.code.intel.apibridge.extension.mainthread.editors.model.TextEditDto;
import com.tencent.code.intel.apibridge.extension.mainthread.editors.model.WorkspaceEditDto;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.ThreadManager;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The MainThreadBulkEditsService class represents a service that handles bulk edit operations on the main thread.
 */
public class MainThreadBulkEditsService extends MainThreadBaseProxy {

    /**
     * Request name matched exactly in handleReq; any other name falls through to the superclass.
     */
    private static final String TRY_APPLY_WORKSPACE_EDIT = "$tryApplyWorkspaceEdit";

    /**
     * The handleReq method handles requests sent to the MainThreadBulkEditsService.
     * It supports specific requests and delegates handling to the superclass for others.
     *
     * @param project the Project associated with the request
     * @param request the name of the request
     * @param args the arguments of the request
     * @param complete the consumer to be called with the result
     */
    @Override
    public void handleReq(Project project, String request, List<Object> args, Consumer<Object> complete) {
        switch (request) {
            // Document changes must happen on the UI thread, so the handler is queued there rather
            // than run on the calling thread.
            case TRY_APPLY_WORKSPACE_EDIT -> ThreadManager.getInstance().runUiThread(() -> handleApplyEdit(project, args, complete));
            default -> super.handleReq(project, request, args, complete);
        }
    }

    private void handleApplyEdit(Project project, List<Object> args, Consumer<Object> complete) {
        // Only args[0] is read below, but at least three arguments are required before anything is
        // parsed.
        if (args.size() < 3) {
            LogManager.warn(MainThreadBulkEditsService.class, "MainThreadBulkEditsService requires at least three arguments");
            return;
        }
        try {
            // args[0] is a JSON wrapper whose "value" field holds the workspace edit as a second,
            // nested JSON string, so it is parsed twice.
            JSONObject jsonObject = JSONObject.parseObject(args.get(0).toString());
            WorkspaceEditDto workspaceEditDto = JSONObject.parseObject(jsonObject.getString("value"), WorkspaceEditDto.class);
            // One-element array so the write-action lambda can clear the flag; Java lambdas can
            // only capture effectively final locals.
            boolean[] allApplied = {true};
            WriteCommandAction.runWriteCommandAction(project, () -> {
                List<RangeMarker> markers = new ArrayList<>();
                List<String> texts = new ArrayList<>();
                for (TextEditDto textEditDto : workspaceEditDto.getEdits()) {
                    URI uri = URI.create(textEditDto.getResourcePath());
                    VirtualFile virtualFile = LocalFileSystem.getInstance().findFileByPath(uri.getPath());
                    if (virtualFile == null) {
                        LogManager.warn(MainThreadBulkEditsService.class, "virtual file is null, " + textEditDto.getResourcePath());
                        // A missing file does not stop the batch; the remaining edits still apply,
                        // but the reply becomes false.
                        allApplied[0] = false;
                        continue;
                    }
                    Document doc = FileDocumentManager.getInstance().getDocument(virtualFile);
                    if (doc == null) {
                        LogManager.warn(MainThreadBulkEditsService.class, "document is null, " + textEditDto.getResourcePath());
                        allApplied[0] = false;
                        continue;
                    }

                    TextEditDto.TextEdit textEdit = textEditDto.getTextEdit();
                    Range range = textEdit.getRange();
                    // Both ends are converted from line/column to absolute offsets against the
                    // document as it was before any edit in this batch.
                    int rangeOffsetStart = DocumentsEditorsUtils.getDocumentOffset(doc, range.startLineNumber, range.startColumn);
                    int rangeOffsetEnd = DocumentsEditorsUtils.getDocumentOffset(doc, range.endLineNumber, range.endColumn);
                    // IntelliJ documents hold only "\n" line breaks, so Windows line endings in
                    // the new text are normalised before insertion.
                    String replaceText = textEdit.getText().replaceAll("\r\n", "\n");
                    // The marker records the range now, and the document moves it as other edits
                    // change the text; an equal start and end makes a pure insertion.
                    markers.add(doc.createRangeMarker(rangeOffsetStart, rangeOffsetEnd));
                    texts.add(replaceText);
                }
                for (int i = 0; i < markers.size(); i++) {
                    RangeMarker marker = markers.get(i);
                    // The marker's current offsets are read at replace time. If an earlier edit in
                    // the same file changed length, these already include that shift.
                    marker.getDocument().replaceString(marker.getStartOffset(), marker.getEndOffset(), texts.get(i));
                    // Each marker is released once used, so the document stops tracking it.
                    marker.dispose();
                }
            });
            // Sent after the write command returns: true only if every edit had a file and a
            // document.
            complete.accept(allApplied[0]);
        } catch (Exception e) {
            // Any exception reaching here, such as malformed JSON, answers false. Edits already
            // applied are not rolled back.
            LogManager.warn(MainThreadBulkEditsService.class, "handleApplyEdit error: " + e);
            complete.accept(false);
        }
    }
}
