// Stand-in for the host API (com.intellij.psi.PsiManager): only what the plug-in uses.
package com.intellij.psi;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.PsiPlainFileImpl;

import java.util.Map;
import java.util.WeakHashMap;

public class PsiManager {
    private static final Key<PsiManager> INSTANCE = Key.create("PsiManager");
    private final Project project;
    private final Map<VirtualFile, PsiFile> files = new WeakHashMap<>();

    private PsiManager(Project project) {
        this.project = project;
    }

    public static PsiManager getInstance(Project project) {
        synchronized (project) {
            PsiManager manager = project.getUserData(INSTANCE);
            if (manager == null) {
                manager = new PsiManager(project);
                project.putUserData(INSTANCE, manager);
            }
            return manager;
        }
    }

    public Project getProject() {
        return project;
    }

    /** The PSI of a text file; null for directories and files without a document. */
    public synchronized PsiFile findFile(VirtualFile file) {
        if (file == null || file.isDirectory() || !file.isValid()) {
            return null;
        }
        PsiFile psiFile = files.get(file);
        if (psiFile == null) {
            Document document = FileDocumentManager.getInstance().getDocument(file);
            // A file without a document, such as a binary one, gives null here; the platform gives
            // such a file a binary PSI file instead.
            if (document == null) {
                return null;
            }
            psiFile = new PsiPlainFileImpl(project, file, document);
            files.put(file, psiFile);
        }
        return psiFile;
    }
}
