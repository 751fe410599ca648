/*
 * Per-editor listener that mirrors document edits to the language server and, after each non-bulk
 * change, decides whether to accept or dismiss the shown suggestion and whether to request a new
 * one. beforeDocumentChange runs while the document still holds the old text, so it can turn the
 * change offset and old fragment into a start/end range and send a didChange notification with a
 * rising version. documentChangedNonBulk first feeds the change to any running inline-chat diff
 * task. It then checks on the UI thread whether the change counts as user input, lets typed text
 * consume the suggestion, and schedules a delayed completion request.
 */
package com.tencent.code.intel.listener;

import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.event.BulkAwareDocumentListener;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.tencent.code.intel.bean.item.Position;
import com.tencent.code.intel.bean.item.Range;
import com.tencent.code.intel.bean.item.TextDocumentContentChangeEvent;
import com.tencent.code.intel.bean.item.VersionedTextDocumentIdentifier;
import com.tencent.code.intel.bean.item.VirtualFileUriBean;
import com.tencent.code.intel.bean.request.Notification.TextDocumentDidChangeNfRequest;
import com.tencent.code.intel.handle.CodeUserInputHandler;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.impl.GFCopilotService;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.LspManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.manager.codediff.CodeDiffTask;
import com.tencent.code.intel.manager.codediff.CodeDiffTaskManager;
import com.tencent.code.intel.manager.codediff.CodeStreamDiffTask;
import com.tencent.code.intel.manager.codediff.CodeStreamDiffTaskManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.util.CopilotEditorUtils;
import com.tencent.code.intel.util.PluginUtils;

import org.apache.http.util.TextUtils;
import org.jetbrains.annotations.NotNull;

/**
 * 编辑器文档监听器
 */
public class CopilotEditorDocumentListener implements BulkAwareDocumentListener {

    private final Project project;
    private final Editor editor;
    /**
     * Kept per listener instance, so each editor counts on its own starting from 0; because of the
     * pre-increment below, the first notification carries version 1.
     */
    private int version = 0;

    /**
     * Bound to one editor and its project for its whole life; all checks use these fields, not the
     * editor behind the event.
     */
    public CopilotEditorDocumentListener(Project project, Editor editor) {
        this.project = project;
        this.editor = editor;
    }

    @Override
    public void beforeDocumentChange(@NotNull DocumentEvent event) {
        if (!PluginUtils.isPluginAvailable()) {
            LogManager.info(GFCopilotService.class, "beforeDocumentChange plugin is not available");
            return;
        }
        if (!GFCopilotService.getInstance().isAvailable(editor)) {
            LogManager.info(GFCopilotService.class, "beforeDocumentChange editor is not available");
            return;
        }
        if (this.project == null || this.project.isDisposed()) {
            LogManager.info(GFCopilotService.class, "beforeDocumentChange project is dispose");
            return;
        }

        Document document = event.getDocument();
        PsiFile psiFile = CopilotEditorUtils.getPsiFile(editor);
        if (psiFile == null || !psiFile.isValid()) {
            LogManager.info(GFCopilotService.class, "beforeDocumentChange file is not valid");
            return;
        }

        String newText = event.getNewFragment().toString();
        String oldText = event.getOldFragment().toString();
        int newLength = event.getNewLength();
        int oldLength = event.getOldLength();
        LogManager.info(this.getClass(), "beforeDocumentChange- newText:" + newText + "(" + newLength + ") oldText:" + oldText + "(" + oldLength + ")");

        String uri = VirtualFileUriBean.from(psiFile.getVirtualFile()).getUri();

        VersionedTextDocumentIdentifier textDocument = new VersionedTextDocumentIdentifier();
        textDocument.setUri(uri);
        // Pre-incremented, so the versions sent are 1, 2, 3 and so on.
        textDocument.setVersion(++version);
        TextDocumentContentChangeEvent[] contentChanges = new TextDocumentContentChangeEvent[1];
        // Must be computed here, before the change is applied, because the offset is resolved
        // against the current text. The end is the start shifted over the old fragment through
        // shiftByText, and the new fragment becomes the replacement text.
        Position ghStartPosition = CopilotEditorUtils.position(document, event.getOffset());
        Position ghEndPosition = CopilotEditorUtils.shiftByText(ghStartPosition, event.getOldFragment());

        contentChanges[0] = new TextDocumentContentChangeEvent(new Range(ghStartPosition, ghEndPosition), event.getNewFragment().toString());
        TextDocumentDidChangeNfRequest request = new TextDocumentDidChangeNfRequest(project, new TextDocumentDidChangeNfRequest.Params(textDocument, contentChanges));
        // Sent with a null callback, so no reply is handled, and each event sends exactly one
        // change entry.
        LspManager.getLsp().textDocumentDidChange(request, null);
    }

    @Override
    public void documentChangedNonBulk(@NotNull DocumentEvent event) {
        if (!PluginUtils.isPluginAvailable()) {
            LogManager.info(GFCopilotService.class, "documentChangedNonBulk plugin is not available");
            return;
        }
        if (!GFCopilotService.getInstance().isAvailable(editor)) {
            LogManager.info(GFCopilotService.class, "documentChangedNonBulk editor is not available");
            return;
        }
        if (this.project == null || this.project.isDisposed()) {
            LogManager.info(GFCopilotService.class, "beforeDocumentChange project is dispose");
            return;
        }
        // Unlike beforeDocumentChange, this stops for editors that are not selected, so their
        // edits still reach the server but never touch suggestions.
        if (!CopilotEditorUtils.isSelectedEditor(editor)) {
            LogManager.info(GFCopilotService.class, "beforeDocumentChange editor is not selected");
            return;
        }
        Document document = editor.getDocument();
        PsiFile psiFile = CopilotEditorUtils.getPsiFile(editor);
        if (psiFile == null) {
            LogManager.info(GFCopilotService.class, "beforeDocumentChange file is not valid");
            return;
        }
        // The change goes to a diff task only when both the product and the user settings enable
        // inline chat. A plain diff task for this editor takes precedence over a streaming one.
        if (ProductService.getInstance().isInlineChatEnabled() && CopilotSettingsService.getInstance().isInlineChatEnable()) {
            CodeDiffTask task = CodeDiffTaskManager.getInstance().getTask(editor);
            if (task != null) {
                task.updateDiff(event);
            } else {
                CodeStreamDiffTask streamTask = CodeStreamDiffTaskManager.getInstance().getTask(editor);
                if (streamTask != null) {
                    streamTask.updateDiff(event);
                }
            }
        }
        String newText = event.getNewFragment().toString();
        if (!TextUtils.isEmpty(newText)) {
            // New text ending in a bracket pair, such as {} or x[], cancels any pending completion
            // request and ends handling, so nothing is triggered for it.
            boolean validTypeOver = (newText.endsWith("{}") || newText.endsWith("[]"));
            if (validTypeOver) {
                LogManager.info(CopilotEditorDocumentListener.class, "DocumentChangedNonBulk ignore:" + newText);
                GFCopilotService.getInstance().cancelCompletionRequest(project);
                return;
            }
        }

        // Read now, while the command is still current; by the time the queued UI task runs, the
        // command may have finished.
        String commandName = CommandProcessor.getInstance().getCurrentCommandName();
        ThreadManager.getInstance().runUiThread(() -> {
            if (CodeUserInputHandler.isIgnoreChange(psiFile)) {
                LogManager.info(CopilotEditorDocumentListener.class, "DocumentChangedNonBulk ignore");
                return;
            }
            // Taken inside the UI task, after the change has been applied.
            int caretOffset = editor.getCaretModel().getPrimaryCaret().getOffset();
            if (!CopilotEditorUtils.isEditorReadWrite(editor, caretOffset)) {
                return;
            }
            boolean isValidInput = CodeUserInputHandler.isValidInput(psiFile, event);
            //编辑器中键盘输入有效 或者 是粘贴命令
            boolean isValidCommand = !TextUtils.isEmpty(commandName) &&
                    (commandName.equals("Typing")
                            || commandName.equals("Backspace")
                            || commandName.equals("Paste")
                            || commandName.equals("Cut"));
            boolean needCancelInlay = true;
            // When the change is both valid input and one of the listed commands, acceptByInput
            // may consume the typed text against the shown suggestion. escAndRestore dismisses the
            // suggestion when acceptByInput returns false or when either check failed.
            if (isValidInput && isValidCommand) {
                needCancelInlay = !GFCopilotService.getInstance().acceptByInput(editor, newText);
            }
            if (needCancelInlay) {
                GFCopilotService.getInstance().escAndRestore(editor.getProject(), true);
            }
            // Continues if at least one check passed; for example, a Paste judged invalid input
            // still goes on to trigger completion.
            if (!isValidCommand && !isValidInput) {
                LogManager.info(CopilotEditorDocumentListener.class, "Not valid input");
                return;
            }

            // Reads the character just before the caret from the full document text. At offset 0
            // it stays 0 and no completion is triggered.
            char lastChar = caretOffset > 0 ? document.getText().charAt(caretOffset - 1) : (char) 0;
            if (lastChar != (char) 0) {
                // An open lookup popup blocks triggering unless side-by-side mode is enabled.
                if (CopilotLookupManagerListener.hasLookUp(editor) && !CopilotSettingsService.getInstance().isSideBySideEnable()) {
                    LogManager.warn(CopilotEditorDocumentListener.class, "TriggerCodeCompletion ignore because side-by-side is off and lookup is showing");
                    return;
                }
                // Delayed through executeOnceShortTime with 10 and then moved back to the UI
                // thread. lastChar and caretOffset are the values captured before the delay, and
                // the task returns null because it must return a value.
                ThreadManager.getInstance().executeOnceShortTime(10, () -> {
                    ThreadManager.getInstance().runUiThread(() ->
                            GFCopilotService.getInstance().triggerCodeCompletion(lastChar, project, editor, psiFile, caretOffset, false, null));
                    return null;
                });
            }
        });
    }
}
