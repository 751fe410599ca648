// Stand-in for the host API (com.goide.psi.impl.GoMethodDeclarationImpl, of the Go plug-in): a Go function with a receiver, of the stand-in's code model.
package com.goide.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.impl.source.tree.CompositePsiElement;

import java.util.List;

public class GoMethodDeclarationImpl extends CompositePsiElement implements PsiNamedElement {
    public GoMethodDeclarationImpl(List<PsiElement> children, PsiElement nameIdentifier) {
        super("METHOD_DECLARATION", children, nameIdentifier);
    }
}
