// Stand-in for the host API (com.goide.psi.impl.GoFunctionDeclarationImpl, of the Go plug-in): a Go function of the stand-in's code model.
package com.goide.psi.impl;

import com.goide.psi.GoFunctionDeclaration;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.CompositePsiElement;

import java.util.List;

public class GoFunctionDeclarationImpl extends CompositePsiElement implements GoFunctionDeclaration {
    public GoFunctionDeclarationImpl(List<PsiElement> children, PsiElement nameIdentifier) {
        super("FUNCTION_DECLARATION", children, nameIdentifier);
    }
}
