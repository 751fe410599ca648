// Stand-in for the host API (org.jetbrains.kotlin.psi.KtNamedDeclaration, of the Kotlin plug-in): a named Kotlin declaration of the stand-in's code model.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.impl.source.tree.CompositePsiElement;

import java.util.List;

public abstract class KtNamedDeclaration extends CompositePsiElement implements PsiNamedElement {
    protected KtNamedDeclaration(String type, List<PsiElement> children, PsiElement nameIdentifier) {
        super(type, children, nameIdentifier);
    }
}
