// Stand-in for the host API (com.intellij.psi.PsiDocumentManager): only what the plug-in uses.
package com.intellij.psi;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;

/** Maps documents to their PSI; the PSI here reads the document directly, so it is always committed. */
public class PsiDocumentManager {
    private static final Key<PsiDocumentManager> INSTANCE = Key.create("PsiDocumentManager");
    private final Project project;

    private PsiDocumentManager(Project project) {
        this.project = project;
    }

    public static PsiDocumentManager getInstance(Project project) {
        synchronized (project) {
            PsiDocumentManager manager = project.getUserData(INSTANCE);
            if (manager == null) {
                manager = new PsiDocumentManager(project);
                project.putUserData(INSTANCE, manager);
            }
            return manager;
        }
    }

    public PsiFile getPsiFile(Document document) {
        VirtualFile file = FileDocumentManager.getInstance().getFile(document);
        return file == null ? null : PsiManager.getInstance(project).findFile(file);
    }

    public Document getDocument(PsiFile file) {
        return file == null ? null : file.getViewProvider().getDocument();
    }

    public void commitDocument(Document document) {
    }

    /**
     * Empty in this stub; in the platform it applies the pending PSI changes to the document and
     * lets the document be edited again.
     */
    public void doPostponedOperationsAndUnblockDocument(Document document) {
    }
}
