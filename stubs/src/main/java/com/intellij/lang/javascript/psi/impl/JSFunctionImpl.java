// Stand-in for the host API (com.intellij.lang.javascript.psi.impl.JSFunctionImpl, of the JavaScript plug-in): a JavaScript or TypeScript function of the stand-in's code model.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.CompositePsiElement;

import java.util.List;

public class JSFunctionImpl extends CompositePsiElement implements JSFunction {
    public JSFunctionImpl(List<PsiElement> children, PsiElement nameIdentifier) {
        super("FUNCTION_DECLARATION", children, nameIdentifier);
    }
}
