/*
 * Handles main-thread requests from the extension host for language features in an IntelliJ
 * project. A named request can accept an inline completion whole, by line or by word, build
 * document symbols from PSI, re-trigger inline completions or request code lenses, and any other
 * name goes to the base proxy. The three accept paths share per-project state held in
 * ExtHostLanguageFeatures: the editor, the not-yet-accepted remainder text and the current
 * completion list. Each one edits the document inside a write command and moves the caret. It then
 * redraws the remainder as inlays, or disposes the inlays and clears the state once nothing is
 * left, so a later partial accept continues where the previous one stopped.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.languagefeature;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.tencent.code.intel.apibridge.extension.extension.command.CommandDto;
import com.tencent.code.intel.apibridge.extension.extension.command.ExtHostCommands;
import com.tencent.code.intel.apibridge.extension.extension.languagefeatures.ExtHostLanguageFeatures;
import com.tencent.code.intel.apibridge.extension.mainthread.MainThreadBaseProxy;
import com.tencent.code.intel.apibridge.util.EditorUtils;
import com.tencent.code.intel.apibridge.util.PsiConverter;
import com.tencent.code.intel.bean.item.VirtualFileUriBean;
import com.tencent.code.intel.common.EditorCommandName;
import com.tencent.code.intel.common.InlayAcceptMode;
import com.tencent.code.intel.common.InlayDisplayMode;
import com.tencent.code.intel.impl.InlayService;
import com.tencent.code.intel.manager.CompletionManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.util.CollectionUtils;
import com.tencent.code.intel.util.CopilotEditorUtils;
import com.tencent.code.intel.util.JsonRpcUtils;
import com.tencent.code.intel.util.RegexUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.apache.http.util.TextUtils;
import org.eclipse.lsp4j.DocumentSymbol;

public class MainThreadLanguageFeaturesService extends MainThreadBaseProxy {

    /**
     * Turns a PsiFile into LSP4J DocumentSymbol objects for the provideDocumentSymbols request,
     * and one instance is reused for every such request.
     */
    private PsiConverter converter = new PsiConverter();
    /**
     * Request names matched by handleReq. Each is a final field with a literal initializer, which
     * makes it a compile-time constant and lets it serve as a case label in the string switch.
     */
    private final String acceptInlineCompletion = "$acceptInlineCompletion";
    private final String provideDocumentSymbols = "$provideDocumentSymbols";
    private final String acceptInlineCompletionByLine = "$acceptInlineCompletionByLine";
    private final String acceptInlineCompletionByWord = "$acceptInlineCompletionByWord";
    private final String triggerInlineCompletions = "$triggerInlineCompletions";
    private final String provideCodeLenses = "$provideCodeLenses";

    @Override
    public void handleReq(Project project, String name, List<Object> args, Consumer<Object> complete) {
        // Every branch calls complete, either directly or through the base handler, but the symbol
        // branch calls it later from its UI-thread task rather than before returning.
        switch (name) {
            case acceptInlineCompletion:
                // The editor comes from the per-project map, not from the selected editor. If none
                // is stored, the accept method returns at once and the request still goes to the
                // base handler.
                acceptAll(ExtHostLanguageFeatures.currentEditors.get(project), project);
                super.handleReq(project, name, args, complete);
                break;
            case acceptInlineCompletionByLine:
                acceptByLine(ExtHostLanguageFeatures.currentEditors.get(project), project);
                super.handleReq(project, name, args, complete);
                break;
            case acceptInlineCompletionByWord:
                acceptByWord(ExtHostLanguageFeatures.currentEditors.get(project), project);
                super.handleReq(project, name, args, complete);
                break;
            case provideDocumentSymbols:
                JSONObject json = (JSONObject) args.get(0);
                String uri = (String) json.get("fsPath");
                // The file lookup and PSI conversion run on the UI thread, and complete receives
                // null when the file is missing or does not exist, otherwise the symbol list.
                ThreadManager.getInstance().runUiThreadSave(() -> {
                    VirtualFile virtualFile = VirtualFileManager.getInstance().findFileByUrl("file://" + uri);
                    if (virtualFile == null || !virtualFile.exists()) {
                        complete.accept(null);
                        return;
                    }
                    PsiFile psiFile = PsiManager.getInstance(project).findFile(virtualFile);
                    List<DocumentSymbol> list = converter.convertPsiToDocumentSymbols(psiFile);
                    complete.accept(list);
                });
                break;

            case triggerInlineCompletions:
                // Uses whichever editor is selected in the project. With no selected editor, or no
                // path for its file, the reply is null and nothing is triggered.
                FileEditor editor = FileEditorManager.getInstance(project).getSelectedEditor();
                String currentUri = editor == null ? null : EditorUtils.getFilePath(editor.getFile());
                if (TextUtils.isEmpty(currentUri)) {
                    LogManager.warn(MainThreadLanguageFeaturesService.class, "triggerInlineCompletions uri is empty");
                    complete.accept(null);
                    break;
                }
                // Document-changed handling is queued on the UI thread with no change payload, and
                // the reply is sent at once without waiting for it.
                ThreadManager.getInstance().runUiThread(() -> {
                    ExtHostLanguageFeatures.onDocumentChanged(project, editor, currentUri, null);
                });
                complete.accept(null);
                break;

            case provideCodeLenses:
                FileEditor fileEditor = FileEditorManager.getInstance(project).getSelectedEditor();
                // Code lenses are requested only for text editors, and any other editor type, or
                // none, just gets a null reply.
                if (fileEditor instanceof TextEditor) {
                    Editor textEditor = ((TextEditor) fileEditor).getEditor();
                    String docUri = VirtualFileUriBean.from(fileEditor.getFile()).getUri();
                    ExtHostLanguageFeatures.provideCodeLenses(project, textEditor, docUri, null);
                }
                complete.accept(null);
                break;

            default:
                super.handleReq(project, name, args, complete);
                break;
        }
    }


    /**
     * 全部接受
     */
    public void acceptAll(Editor editor, Project project) {
        if (project == null || editor == null) {
            return;
        }
        try {
            // remainText holds the part of the current suggestion not yet accepted, and a missing
            // entry makes split throw, which the outer catch logs. String.split drops trailing
            // empty strings, so a remainder of only newlines gives an empty list and the method
            // returns, and trailing newlines are never inserted.
            String remainContent = ExtHostLanguageFeatures.remainText.get(project);
            List<String> remainContentArr = new ArrayList<>(Arrays.asList(remainContent.split("\n")));
            if (CollectionUtils.isEmpty(remainContentArr)) {
                return;
            }
            // All edits and the acceptance report run inside one write command, so the insertion
            // is undone as a single step.
            WriteCommandAction.runWriteCommandAction(project, EditorCommandName.TRIGGER_COMPLETION.ACCEPT_COMPLETION.getName(), "", () -> {
                Document document = editor.getDocument();
                String firstLine = remainContentArr.get(0);
                int caretMoveOffset = editor.getCaretModel().getPrimaryCaret().getOffset();
                String toCaretTextAfter = CopilotEditorUtils.getLineTextAfterCaret(editor, caretMoveOffset);
                CopilotEditorUtils.getLineTextBeforeCaret(editor, caretMoveOffset);
                boolean shouldFixIndent = false;
                // CompletionManager merges the first line with the text after the caret and
                // returns the caret offset after that insertion.
                caretMoveOffset = CompletionManager.insertFirstLineCompletion(editor, shouldFixIndent, caretMoveOffset, document, firstLine, toCaretTextAfter);
                if (remainContentArr.size() > 1) {
                    editor.getCaretModel().getPrimaryCaret().moveToOffset(caretMoveOffset);
                    remainContentArr.remove(0);
                    // The remaining lines are rejoined with a leading newline so they start on a
                    // new line. For the remainder a()\n  b()\nc() this inserts \n  b()\nc(), 10
                    // characters, and the caret moves past them.
                    String s = "\n" + String.join("\n", remainContentArr);
                    document.insertString(caretMoveOffset, s);
                    caretMoveOffset += s.length();
                }
                editor.getCaretModel().getPrimaryCaret().moveToOffset(caretMoveOffset);
                // Both the preview hint and every inlay are removed because the whole suggestion
                // is now in the document.
                InlayService.getInstance().disposePreviewInsertionHint(true);
                InlayService.getInstance().disposeAllInlays();

                try {
                    // 上报接受完成
                    JSONObject completionsItem = getCurrCompletionsItem(project);
                    CommandDto commandDto = JsonRpcUtils.toJavaObject(completionsItem.getJSONObject("command"), CommandDto.class);
                    ExtHostCommands.executeDtoCommand(project, commandDto, object -> {
                    });
                } catch (Exception e) {
                    LogManager.warn(MainThreadLanguageFeaturesService.class, "accept all report, " + e);
                }
            });
            // State is cleared after the write command returns, so the next request starts with no
            // remainder.
            ExtHostLanguageFeatures.clear(project);
        } catch (Exception e) {
            LogManager.warn(MainThreadLanguageFeaturesService.class, "accept all , " + e);
        }
    }

    /**
     * 逐行接受
     */
    public void acceptByLine(Editor editor, Project project) {
        if (project == null || editor == null) {
            return;
        }
        try {
            String remainContent = ExtHostLanguageFeatures.remainText.get(project);
            // One leading newline is stripped before splitting, so a remainder that starts a new
            // line yields that next line as the first element.
            String newRemainContent = remainContent.startsWith("\n") ? remainContent.substring(1) : remainContent;

            JSONObject completionsItem = getCurrCompletionsItem(project);
            // The line count of the item's full insertText is compared later with the remaining
            // line count, to tell the suggestion's first line from later ones.
            List<String> curContentArr = Arrays.asList(completionsItem.getString("insertText").split("\n"));
            if (TextUtils.isEmpty(remainContent) || CollectionUtils.isEmpty(curContentArr)) {
                return;
            }
            List<String> remainContentArr = Arrays.asList(newRemainContent.split("\n"));
            if (CollectionUtils.isEmpty(remainContentArr)) {
                return;
            }

            String insertFirst = "";
            if (!remainContentArr.isEmpty()) {
                String firstLine = remainContentArr.get(0);
                // insertFirst is the remainder's prefix through the end of its first line, keeping
                // any leading newline, and the search starts at 1 to skip it. For \n  b()\nc() the
                // line   b() is found at 1, insertFirst is \n  b() (6 characters) and the stored
                // remainder becomes \nc().
                insertFirst = remainContent.substring(0, remainContent.indexOf(firstLine, remainContent.startsWith("\n") ? 1 : 0) + firstLine.length());
                ExtHostLanguageFeatures.remainText.put(project, remainContent.substring(insertFirst.length()));
            }
            String finalInsertFirst = insertFirst;
            // Read back after the update, so it holds only what is left after this line.
            String finalRemainContent = ExtHostLanguageFeatures.remainText.get(project);

            WriteCommandAction.runWriteCommandAction(project, EditorCommandName.IGNORE_COMPLETION.ACCEPT_COMPLETION_BY_LINE.getName(), "", () -> {
                Document document = editor.getDocument();
                if (CollectionUtils.isEmpty(curContentArr)) {
                    return;
                }
                int caretOffset = editor.getCaretModel().getPrimaryCaret().getOffset();
                int tabSize = editor.getSettings().getTabSize(editor.getProject());

                // While the remaining line count equals the item's line count, the line is treated
                // as the first one and is merged with the text after the caret. The bare line is
                // used there, without a leading newline. Otherwise insertFirst, newline included,
                // is inserted as is.
                if (remainContentArr.size() == curContentArr.size()) {
                    String toCaretTextAfter = CopilotEditorUtils.getLineTextAfterCaret(editor, caretOffset);
                    CopilotEditorUtils.getLineTextBeforeCaret(editor, caretOffset);
                    boolean shouldFixIndent = false;
                    caretOffset = CompletionManager.insertFirstLineCompletion(editor, shouldFixIndent, caretOffset, document, remainContentArr.get(0), toCaretTextAfter);
                } else {
                    document.insertString(caretOffset, finalInsertFirst);
                    caretOffset += finalInsertFirst.length();
                }
                editor.getCaretModel().getPrimaryCaret().moveToOffset(caretOffset);

                // An empty remainder ends the suggestion, so the inlays are removed and the shared
                // state cleared. Otherwise the rest is redrawn from the new caret offset.
                if (TextUtils.isEmpty(finalRemainContent)) {
                    InlayService.getInstance().disposePreviewInsertionHint(true);
                    InlayService.getInstance().disposeAllInlays();
                    ExtHostLanguageFeatures.clear(project);
                } else {
                    int finalCaretOffset = caretOffset;
                    // Display is queued on the UI thread with the caret offset captured here, in
                    // line-accept mode with block layout for the following lines.
                    ThreadManager.getInstance().runUiThread(() -> {
                        List<String> lays = Arrays.asList(finalRemainContent.split("\n"));
                        InlayService.getInstance().display(editor, document.getText(), finalCaretOffset, lays, InlayDisplayMode.AfterLineAndBlock, InlayAcceptMode.LINE, tabSize, false);
                    });
                }
            });
        } catch (Exception e) {
            LogManager.warn(MainThreadLanguageFeaturesService.class, "accept by line, " + e);
        }
    }

    /**
     * 逐词接受
     */
    public void acceptByWord(Editor editor, Project project) {
        if (project == null || editor == null) {
            return;
        }
        try {
            String remainContent = ExtHostLanguageFeatures.remainText.get(project);
            // A null or empty remainder leaves nothing to accept.
            if (TextUtils.isEmpty(remainContent)) {
                return;
            }
            Document document = editor.getDocument();

            List<String> remainContentArr = RegexUtils.splitCompletionTextByWord(remainContent);
            String insertContent = "";
            if (!remainContentArr.isEmpty()) {
                String firstWord = remainContentArr.get(0);
                // insertContent runs from the start of the remainder through the first occurrence
                // of the first word from splitCompletionTextByWord, so any text before that word
                // is taken along with it.
                insertContent = remainContent.substring(0, remainContent.indexOf(firstWord) + firstWord.length());

                String whitespace = RegexUtils.getLeadingIndentation(insertContent);
                // If getLeadingIndentation returns a two-character string for   foo, this call
                // inserts only those two characters and leaves foo in the remainder for the next
                // accept.
                if (!TextUtils.isEmpty(whitespace)) {
                    insertContent = remainContent.substring(0, whitespace.length());
                }

                // The stored remainder is shortened before the document changes. When the split
                // yields no words, it stays unchanged and an empty string is inserted.
                remainContent = remainContent.substring(insertContent.length());
                ExtHostLanguageFeatures.remainText.put(project, remainContent);
            }

            String finalInsertContent = insertContent;
            String finalRemainContent = remainContent;

            WriteCommandAction.runWriteCommandAction(project, EditorCommandName.IGNORE_COMPLETION.ACCEPT_COMPLETION_BY_WORD.getName(), "", () -> {
                int caretOffset = editor.getCaretModel().getPrimaryCaret().getOffset();
                int tabSize = editor.getSettings().getTabSize(editor.getProject());
                boolean needInsert = true;
                if (needInsert) {
                    document.insertString(caretOffset, finalInsertContent);
                }
                caretOffset += finalInsertContent.length();
                editor.getCaretModel().getPrimaryCaret().moveToOffset(caretOffset);
                if (TextUtils.isEmpty(finalRemainContent)) {
                    InlayService.getInstance().disposePreviewInsertionHint(true);
                    InlayService.getInstance().disposeAllInlays();
                    ExtHostLanguageFeatures.clear(project);
                } else {
                    int finalCaretOffset = caretOffset;
                    List<String> lays = Arrays.asList(finalRemainContent.split("\n"));
                    // A single remaining line is drawn after the caret only, while several lines
                    // also need block inlays below it.
                    InlayDisplayMode inlayDisplayMode = lays.size() == 1 ? InlayDisplayMode.AfterLine : InlayDisplayMode.AfterLineAndBlock;
                    ThreadManager.getInstance().runUiThread(() -> {
                        InlayService.getInstance().display(editor, document.getText(), finalCaretOffset, lays, inlayDisplayMode, InlayAcceptMode.WORD, tabSize, false);
                    });
                }
            });
        } catch (Exception e) {
            LogManager.warn(MainThreadLanguageFeaturesService.class, "accept by word, " + e);
        }
    }

    /**
     * Returns the first item of the project's current inline completion list, or null when its
     * items array is missing or empty. With no list stored for the project, reading items throws,
     * which the callers here catch and log.
     */
    public JSONObject getCurrCompletionsItem(Project project) {
        JSONObject completions = ExtHostLanguageFeatures.currentInlineCompletions.get(project);
        JSONArray completionsItems = (JSONArray) completions.get("items");
        if (CollectionUtils.isEmpty(completionsItems)) {
            return null;
        }
        return (JSONObject) completionsItems.get(0);
    }
}
