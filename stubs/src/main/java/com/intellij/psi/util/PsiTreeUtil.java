// Stand-in for the host API (com.intellij.psi.util.PsiTreeUtil): only what the plug-in uses.
package com.intellij.psi.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public class PsiTreeUtil {
    /** The nearest strict ancestor of the element that is one of the classes; the search stops at the file. */
    @SafeVarargs
    public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<? extends T>... classes) {
        if (element == null || element instanceof PsiFile) {
            return null;
        }
        for (PsiElement parent = element.getParent(); parent != null; parent = parent.getParent()) {
            for (Class<? extends T> type : classes) {
                if (type.isInstance(parent)) {
                    return type.cast(parent);
                }
            }
            if (parent instanceof PsiFile) {
                return null;
            }
        }
        return null;
    }
}
