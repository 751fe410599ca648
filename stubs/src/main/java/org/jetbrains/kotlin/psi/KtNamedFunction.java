// Stand-in for the host API (org.jetbrains.kotlin.psi.KtNamedFunction, of the Kotlin plug-in): a Kotlin function.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

public class KtNamedFunction extends KtNamedDeclaration {
    public KtNamedFunction(List<PsiElement> children, PsiElement nameIdentifier) {
        super("FUN", children, nameIdentifier);
    }

    /** A block or an expression after "=" is the body; an abstract function has none. */
    public boolean hasBody() {
        for (PsiElement child : getChildren()) {
            if ("BLOCK".equals(child.getNode().getElementType().toString()) || "=".equals(child.getText())) {
                return true;
            }
        }
        return false;
    }
}
