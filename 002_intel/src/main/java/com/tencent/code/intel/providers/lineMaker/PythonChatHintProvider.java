/*
 * Limits inline chat hints in Python to PyFunction elements, matched by class name through
 * PsiUtils.instanceOf. Because isInvalidPythonMethod always returns false, every PyFunction
 * qualifies and every other element is rejected. Line position is not checked here.
 */
package com.tencent.code.intel.providers.lineMaker;

import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.tencent.code.intel.util.PsiUtils;

import org.jetbrains.annotations.NotNull;

public class PythonChatHintProvider extends CopilotEditorChatHintProvider implements ChatHintBasicCallback {

    private static final String FUNCTION_CLASS_NAME_PYTHON = "com.jetbrains.python.psi.PyFunction";

    private static final String LEAF_ELEMENT_CLASS_NAME = "com.intellij.psi.impl.source.tree.LeafPsiElement";

    /**
     * Returns itself, making this provider its own ChatHintBasicCallback.
     */
    @Override
    protected ChatHintBasicCallback getHandler() {
        return this;
    }

    @Override
    public boolean isInvalidMethod(@NotNull PsiElement element) throws ClassNotFoundException {
        if (!PsiUtils.instanceOf(element, FUNCTION_CLASS_NAME_PYTHON)) {
            return true;
        }
        return isInvalidPythonMethod(element);
    }

    @Override
    public int getAnchorOffset(@NotNull PsiElement element) throws ClassNotFoundException {
        // Functions and leaves anchor at their own start. Only other element types reach the child
        // scan below, which falls back to the element's own start when every child is a comment or
        // whitespace.
        if (PsiUtils.instanceOf(element, FUNCTION_CLASS_NAME_PYTHON, LEAF_ELEMENT_CLASS_NAME)) {
            return element.getTextRange().getStartOffset();
        }

        // First child that is neither a comment nor whitespace
        for (PsiElement psiElement : element.getChildren()) {
            if (psiElement instanceof PsiComment || psiElement instanceof PsiWhiteSpace) {
                continue;
            }
            return psiElement.getTextRange().getStartOffset();
        }

        return element.getTextRange().getStartOffset();
    }

    private static boolean isInvalidPythonMethod(@NotNull PsiElement element) {
        return false;
    }
}
