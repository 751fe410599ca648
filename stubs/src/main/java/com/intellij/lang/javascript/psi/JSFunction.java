// Stand-in for the host API (com.intellij.lang.javascript.psi.JSFunction, of the JavaScript plug-in): a JavaScript function or method.
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiNamedElement;

public interface JSFunction extends PsiNamedElement {
}
