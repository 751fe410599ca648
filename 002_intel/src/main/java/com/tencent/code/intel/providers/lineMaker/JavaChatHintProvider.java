/*
 * Decides which Java PSI elements get an inline chat hint and where the hint anchors. Types are
 * matched by fully qualified class name through PsiUtils.instanceOf, so each check can throw
 * ClassNotFoundException to the caller. isInvalidMethod accepts only a PsiMethod that is not a
 * PsiTypeParameter and passes the class-member check. getAnchorOffset then picks the start of the
 * element's first meaningful child.
 */
package com.tencent.code.intel.providers.lineMaker;

import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.tencent.code.intel.util.JavaPsiUtils;
import com.tencent.code.intel.util.PsiUtils;

import org.jetbrains.annotations.NotNull;

public class JavaChatHintProvider extends CopilotEditorChatHintProvider implements ChatHintBasicCallback {

    private static final String FUNCTION_CLASS_NAME_JAVA = "com.intellij.psi.PsiMethod";

    private static final String LEAF_ELEMENT_CLASS_NAME = "com.intellij.psi.impl.source.tree.LeafPsiElement";

    /**
     * Returns itself, so the isInvalidMethod and getAnchorOffset overrides below serve as this
     * provider's callback.
     */
    @Override
    protected ChatHintBasicCallback getHandler() {
        return this;
    }

    @Override
    public boolean isInvalidMethod(@NotNull PsiElement element) throws ClassNotFoundException {
        PsiElement prevSibling = element.getPrevSibling();
        // 不在同一行
        if (!PsiUtils.instanceOf(element, FUNCTION_CLASS_NAME_JAVA)
                && prevSibling != null && (!(prevSibling instanceof PsiWhiteSpace) || !prevSibling.textContains('\n'))) {
            return true;
        }
        // Methods skip the sibling test above, and any element that is not a PsiMethod ends as
        // invalid either way.
        if (PsiUtils.instanceOf(element, FUNCTION_CLASS_NAME_JAVA)) {
            return PsiUtils.instanceOf(element, "com.intellij.psi.PsiTypeParameter") || isInvalidJavaMethod(element);
        }

        return true;
    }

    @Override
    public int getAnchorOffset(@NotNull PsiElement element) throws ClassNotFoundException {
        if (PsiUtils.instanceOf(element, LEAF_ELEMENT_CLASS_NAME)) {
            return element.getTextRange().getStartOffset();
        }

        // First child that is neither a comment nor whitespace
        for (PsiElement psiElement : element.getChildren()) {
            if (psiElement instanceof PsiComment || psiElement instanceof PsiWhiteSpace) {
                continue;
            }
            // Example: children with a comment at 100–120, whitespace at 120–121 and a modifier
            // list from 121 give 121, so the hint skips a leading doc comment.
            return psiElement.getTextRange().getStartOffset();
        }

        return element.getTextRange().getStartOffset();
    }

    private static boolean isInvalidJavaMethod(@NotNull PsiElement element) throws ClassNotFoundException {
        PsiElement parent = element.getParent();
        // 不是类元素
        if (!PsiUtils.instanceOf(parent, "com.intellij.psi.PsiClass")) {
            // A method whose parent is not a PsiClass counts as valid with no further check.
            return false;
        }

        return JavaPsiUtils.isInvalidJavaMethod(element);
    }
}
