// Stand-in for the host API (com.intellij.psi.search.searches.ReferencesSearch): only what the plug-in uses.
package com.intellij.psi.search.searches;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileVisitor;
import com.intellij.util.Query;

import java.util.ArrayList;
import java.util.List;

public class ReferencesSearch {
    /** The references in the scope's files that resolve to the element: of those that use its name, as an index of words would find them. */
    public static Query<PsiReference> search(PsiElement element, GlobalSearchScope scope, boolean ignoreAccessScope) {
        // ignoreAccessScope has no effect here, while the platform uses it to decide whether the
        // element's own use scope further narrows the given scope. Each run of the query walks the
        // whole folder again.
        return () -> {
            List<PsiReference> result = new ArrayList<>();
            PsiManager manager = PsiManager.getInstance(scope.getProject());
            if (scope.getRoot() == null || !(element instanceof PsiNamedElement named) || named.getName() == null) {
                return result;
            }
            VfsUtilCore.visitChildrenRecursively(scope.getRoot(), new VirtualFileVisitor<Void>() {
                @Override
                public boolean visitFile(VirtualFile file) {
                    PsiFile psiFile = file.isDirectory() ? null : manager.findFile(file);
                    if (psiFile != null) {
                        collect(psiFile, element, named.getName(), result);
                    }
                    return !file.getName().startsWith(".");
                }
            });
            return result;
        };
    }

    private static void collect(PsiElement parent, PsiElement element, String name, List<PsiReference> result) {
        for (PsiElement child : parent.getChildren()) {
            for (PsiReference reference : child.getReferences()) {
                if (name.equals(reference.getElement().getText()) && element.equals(reference.resolve())) {
                    result.add(reference);
                }
            }
            collect(child, element, name, result);
        }
    }
}
