// Stand-in for the host API (org.jetbrains.kotlin.psi.KtClass, of the Kotlin plug-in): a Kotlin class, interface or object.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

public class KtClass extends KtNamedDeclaration {
    public KtClass(List<PsiElement> children, PsiElement nameIdentifier) {
        super("CLASS", children, nameIdentifier);
    }
}
