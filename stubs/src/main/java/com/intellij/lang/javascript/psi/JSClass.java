// Stand-in for the host API (com.intellij.lang.javascript.psi.JSClass, of the JavaScript plug-in): a JavaScript class.
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiNamedElement;

public interface JSClass extends PsiNamedElement {
}
