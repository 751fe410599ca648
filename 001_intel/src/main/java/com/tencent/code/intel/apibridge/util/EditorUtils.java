/*
 * Static helpers that resolve an editor to its PSI file, virtual file and URI string, turn a
 * document offset into a line and column, and read the tab size. They return null or a default
 * instead of throwing when the editor or project is missing or disposed.
 */
package com.tencent.code.intel.apibridge.util;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorSettings;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.tencent.code.intel.bean.item.Position;
import com.tencent.code.intel.bean.item.VirtualFileUriBean;

import org.jetbrains.annotations.NotNull;

public class EditorUtils {
    /**
     * Chains editor to PsiFile to VirtualFile to URI; a null at any step yields null.
     */
    public static String getFilePath(Editor editor) {
        VirtualFile virtualFile = getVirtualFile(editor);
        return getFilePath(virtualFile);
    }

    public static VirtualFile getVirtualFile(Editor editor) {
        PsiFile psiFile = getPsiFile(editor);
        if (psiFile != null) {
            return psiFile.getVirtualFile();
        }
        return null;
    }

    public static String getFilePath(VirtualFile virtualFile) {
        if (virtualFile == null) {
            return null;
        }
        return VirtualFileUriBean.from(virtualFile).getUri();

    }

    public static PsiFile getPsiFile(Editor editor) {
        if (editor == null || editor.isDisposed()) {
            return null;
        }
        final Project project = editor.getProject();
        final Document document = editor.getDocument();

        if (project != null && !project.isDisposed()) {
            return PsiDocumentManager.getInstance(project).getPsiFile(document);
        }
        return null;
    }

    /**
     * Offsets past the end are clamped to the text length, while negative ones are passed on
     * unchanged. For text "ab\ncd" and offset 4, the line is 1, its start offset is 3, and the
     * column is 1.
     */
    public static Position position(@NotNull Document doc, int offset) {
        int maxOffset = doc.getTextLength();
        if (offset > maxOffset) {
            offset = maxOffset; // 重置到最大允许值
        }
        int lineNumber = doc.getLineNumber(offset);
        int lineStartOffset = doc.getLineStartOffset(lineNumber);
        int lineColumn = offset - lineStartOffset;

        return new Position(lineNumber, lineColumn);
    }

    public static Integer getTabSize(Editor editor) {
        if (editor != null && editor.getProject() != null) {
            EditorSettings editorSettings = editor.getSettings();
            return editorSettings.getTabSize(editor.getProject());
        }
        // Defaults to 4 columns when there is no editor or the editor has no project.
        return 4;
    }
}
