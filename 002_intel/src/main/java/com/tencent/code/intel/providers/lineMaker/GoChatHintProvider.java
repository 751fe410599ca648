/*
 * Gives Go code the chat hint and serves as its own handler. An element is accepted only if it
 * starts a line, meaning it has no previous sibling or that sibling is whitespace containing a
 * newline. It must also be either a Go function declaration or a leaf token whose parent is a Go
 * method declaration. PSI types are matched by fully qualified class name through PsiUtils, and
 * the hint anchors at the accepted element's start offset.
 */
package com.tencent.code.intel.providers.lineMaker;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.tencent.code.intel.util.PsiUtils;

import org.jetbrains.annotations.NotNull;

public class GoChatHintProvider extends CopilotEditorChatHintProvider
        implements ChatHintBasicCallback {

    private static final String LEAF_ELEMENT_CLASS_NAME = "com.intellij.psi.impl.source.tree.LeafPsiElement";
    private static final String FUNCTION_CLASS_NAME_GO = "com.goide.psi.impl.GoFunctionDeclarationImpl";

    private static final String FUNCTION_CLASS_NAME_GO_RECEIVE_METHOD = "com.goide.psi.impl.GoMethodDeclarationImpl";

    @Override
    protected ChatHintBasicCallback getHandler() {
        // Returning this makes the base collector call back into isInvalidMethod and
        // getAnchorOffset below.
        return this;
    }

    @Override
    public boolean isInvalidMethod(@NotNull PsiElement element) throws ClassNotFoundException {
        PsiElement prevElement = element.getPrevSibling();

        if (prevElement != null) {
            // An element on the same line as its previous sibling is rejected, so at most one hint
            // appears at the start of a declaration line.
            if (!(
                    prevElement instanceof PsiWhiteSpace && prevElement.textContains('\n')
            )) {
                return true;
            }
        }

        // Method declarations get their hint from a leaf child token whose parent is the
        // declaration, while function declarations are accepted as the declaration node itself.
        if (PsiUtils.instanceOf(element, LEAF_ELEMENT_CLASS_NAME)) {
            if (element.getParent() == null) {
                return true;
            }
            if (!PsiUtils.instanceOf(element.getParent(), FUNCTION_CLASS_NAME_GO_RECEIVE_METHOD)) {
                return true;
            }
        } else {
            if (!PsiUtils.instanceOf(element, FUNCTION_CLASS_NAME_GO)) {
                return true;
            }
        }
        // isInvalidGoMethod always returns false, so any element that passes the checks above gets
        // a hint.
        return isInvalidGoMethod(element);
    }

    @Override
    public int getAnchorOffset(@NotNull PsiElement element)  throws ClassNotFoundException {
        // Function declarations and leaf tokens anchor at their own start.
        if (PsiUtils.instanceOf(element, FUNCTION_CLASS_NAME_GO, LEAF_ELEMENT_CLASS_NAME)) {
            TextRange textRange = element.getTextRange();
            return textRange.getStartOffset();
        } else {
            // For any other element, the first child that is not a comment or whitespace gives the
            // anchor; with no such child, the element's own start is used.
            for (PsiElement child : element.getChildren()) {
                if (child instanceof PsiComment || child instanceof PsiWhiteSpace) {
                    continue;
                }
                TextRange textRange = child.getTextRange();
                return textRange.getStartOffset();
            }
            // default
            TextRange textRange = element.getTextRange();
            return textRange.getStartOffset();
        }
    }


    private static boolean isInvalidGoMethod(@NotNull PsiElement element) {
        return false;
    }
}
