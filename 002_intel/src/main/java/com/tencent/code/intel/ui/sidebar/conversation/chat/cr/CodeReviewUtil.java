/*
 * Static helpers for opening a review comment's file and for forcing code analysis to re-run on a
 * file. The runInspection overloads chain from a URL string to a VirtualFile to a PsiFile, and
 * each one stops silently when a lookup returns null.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.cr;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

public class CodeReviewUtil {

  public static void navigateToLine(Project project, String filePath, int startLine, int endLine) {
    VirtualFile file = VirtualFileManager.getInstance().findFileByUrl(filePath);
    if (file == null) {
      return;
    }
    // Opens the file at startLine, column 1; the false argument keeps focus where it is.
    Editor editor = FileEditorManager.getInstance(project)
        .openTextEditor(new OpenFileDescriptor(project, file, startLine, 1), false);
    if (editor == null) {
      return;
    }
  }

  public static void runInspection(Project project, VirtualFile file) {
    PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
    if (psiFile == null) {
      return;
    }
    runInspection(project, psiFile);
  }

  public static void runInspection(Project project, String filePath) {
    VirtualFile file = VirtualFileManager.getInstance().findFileByUrl(filePath);
    if (file == null) {
      return;
    }
    runInspection(project, file);
  }

  public static void runInspection(Project project, PsiFile psiFile) {
    // Restarting the daemon for the file re-runs its highlighting passes, including local
    // inspections such as CodeReviewInspection, so current stored comments are re-shown.
    DaemonCodeAnalyzer.getInstance(project).restart(psiFile);
  }

}
