/*
 * Tags each PsiFile with a per-file mark so later document changes can be told apart as
 * user-driven or as changes to ignore. Typing, copy, paste and edits made through
 * insertString/replaceString/deleteString with isValid true dispose all inlays and stamp the
 * current time. Passing isValid false stamps the IGNORE_VALUE sentinel instead. isValidInput reads
 * and clears the mark for one change, while isIgnoreChange only peeks, so the mark must be set
 * before the document edit that will be checked.
 */
package com.tencent.code.intel.handle;

import com.intellij.codeInsight.editorActions.CopyPastePreProcessor;
import com.intellij.codeInsight.editorActions.TypedHandlerDelegate;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.RawText;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiFile;
import com.tencent.code.intel.impl.InlayService;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.util.CopilotEditorUtils;

import org.apache.http.util.TextUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * code user input
 *
 */
public class CodeUserInputHandler extends TypedHandlerDelegate implements CopyPastePreProcessor {

    /**
     * Holds either a currentTimeMillis timestamp of the last user action or IGNORE_VALUE. It is
     * stored as user data on the PsiFile, not on the Document.
     */
    private static final Key<Long> USER_INPUT_KEY = Key.create("gf_copilot.user.input");
    /**
     * A sentinel compared with equals, used to mark changes made by the plugin itself that must
     * not count as user input.
     */
    private static final Long IGNORE_VALUE = 10001L;


    /**
     * Runs on the UI thread inside a write command and inserts at the caret of the selected text
     * editor. When there is no open, undisposed editor or no PsiFile, it silently does nothing.
     */
    public static void insertGlobal(Project project, String content) {
        ThreadManager.getInstance().runUiThreadSave(() -> WriteCommandAction.runWriteCommandAction(project, () -> {
            final Editor editor = FileEditorManager.getInstance(project).getSelectedTextEditor();
            if (editor != null && !editor.isDisposed()) {
                int start = editor.getCaretModel().getOffset();
                Document document = editor.getDocument();
                PsiFile psiFile = CopilotEditorUtils.getPsiFile(editor);
                if (psiFile != null) {
                    // Passes true, so this insert counts as user input and clears any inlays
                    // first.
                    insertString(true, psiFile, document, start, content);
                }
            }
        }));
    }

    /**
     * A null or empty sequence returns before any mark is set. Any exception from marking or
     * inserting is logged and swallowed, so callers never see a failure.
     */
    public static void insertString(boolean isValid, PsiFile file, Document document, int offset, @NonNls @NotNull CharSequence s) {
        if (TextUtils.isEmpty(s)) {
            return;
        }
        LogManager.info(CodeUserInputHandler.class, "插入数据：" + s);
        try {
            // The mark is set before the document changes so the change check for this edit finds
            // it.
            if (isValid) {
                validUserInput(file);
            } else {
                setSerInput(file, IGNORE_VALUE);
            }
            int max = document.getTextLength();
            int offsetTmp = offset;
            // An offset past the end is clamped to the end, e.g. offset 120 in a 100-character
            // document inserts at 100.
            if (offsetTmp > max) {
                offsetTmp = max;
                LogManager.warn(CodeUserInputHandler.class, "insertString,取最大值:" + offset + ":" + max);
            }
            document.insertString(offsetTmp, s);
        } catch (Exception e) {
            LogManager.warn(CodeUserInputHandler.class, "insertString-插入数据异常：" + e.getMessage());
        }
    }

    /**
     * Unlike insertString, this has no empty check, offset clamping or exception handling, so
     * invalid offsets propagate to the caller.
     */
    public static void replaceString(boolean isValid, PsiFile file, Document document, int startOffset, int endOffset, @NotNull CharSequence s) {
        LogManager.info(CodeUserInputHandler.class, "替换数据：" + s);
        if (isValid) {
            validUserInput(file);
        } else {
            setSerInput(file, IGNORE_VALUE);
        }
        document.replaceString(startOffset, endOffset, s);
    }

    /**
     * Marks the file the same way before deleting; offsets are passed straight to the document.
     */
    public static void deleteString(boolean isValid, PsiFile file, Document document, int startOffset, int endOffset) {
        LogManager.info(CodeUserInputHandler.class, "删除数据：" + startOffset + "-" + endOffset);
        if (isValid) {
            validUserInput(file);
        } else {
            setSerInput(file, IGNORE_VALUE);
        }
        document.deleteString(startOffset, endOffset);
    }

    /**
     * Reads the mark without clearing it, so it can be called before isValidInput for the same
     * change. A null file or a missing mark gives false.
     */
    public static boolean isIgnoreChange(PsiFile psiFile) {
        if (psiFile == null) {
            return false;
        }
        Long value = psiFile.getUserData(USER_INPUT_KEY);
        if (value == null) {
            return false;
        }
        return value.equals(IGNORE_VALUE);
    }

    /**
     * With no mark, the decision comes from the event itself. A pure insertion of whitespace-only
     * text, such as "\n    " (which trims to "" and matches), is valid, and so is a pure deletion.
     * Anything else is not.
     */
    public static boolean isValidInput(PsiFile psiFile, DocumentEvent event) {
        if (psiFile == null) {
            return false;
        }
        Long value = psiFile.getUserData(USER_INPUT_KEY);
        if (null == value) {
            if (null != event) {
                if (event.getNewLength() > 0 && event.getOldLength() == 0 && !TextUtils.isEmpty(event.getNewFragment().toString())) {
                    if (event.getNewFragment().toString().trim().matches("[\t\n]*")) {
                        return true;
                    }
                }
                return event.getNewLength() == 0 && event.getOldLength() > 0;
            }
            return false;
        }

        // The mark is consumed here, so one mark answers one change check and later unmarked
        // changes fall back to the event rule.
        USER_INPUT_KEY.set(psiFile, null);
        if (value.equals(IGNORE_VALUE)) {
            return false;
        }
        // Valid only within one second of the stamp, e.g. stamped at t and checked at t+1200 ms
        // gives false.
        return (System.currentTimeMillis() - value <= 1000);
    }

    /**
     * Disposes every inlay through InlayService, not just those in this file, before stamping the
     * current time.
     */
    public static void validUserInput(PsiFile psiFile) {
        InlayService.getInstance().disposeAllInlays();
        setSerInput(psiFile, System.currentTimeMillis());
    }

    /**
     * A null file is ignored. Passing a null time clears the mark.
     */
    public static void setSerInput(PsiFile psiFile, Long time) {
        if (psiFile != null) {
            USER_INPUT_KEY.set(psiFile, time);
        }
    }

    @NotNull
    @Override
    public Result beforeCharTyped(char c, @NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file, @NotNull FileType fileType) {
        // Stamps before the character lands in the document, then CONTINUE lets normal typing and
        // other delegates proceed.
        validUserInput(file);
        return Result.CONTINUE;
    }

    @NotNull
    @Override
    public Result charTyped(char c, @NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file) {
        return super.charTyped(c, project, editor, file);
    }

    @Nullable
    @Override
    public String preprocessOnCopy(PsiFile file, int[] startOffsets, int[] endOffsets, String text) {
        // Copy stamps and clears inlays too, though it does not change the document; the copied
        // text is returned unchanged.
        validUserInput(file);
        return text;
    }

    @NotNull
    @Override
    public String preprocessOnPaste(Project project, PsiFile file, Editor editor, String text, RawText rawText) {
        // Stamping on paste makes the resulting document change count as user input; the text
        // itself is not altered.
        validUserInput(file);
        return text;
    }
}
