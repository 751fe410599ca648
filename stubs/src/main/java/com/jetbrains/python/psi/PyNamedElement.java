// Stand-in for the host API (com.jetbrains.python.psi.PyNamedElement, of the Python plug-in): a named Python element.
package com.jetbrains.python.psi;

import com.intellij.psi.PsiNamedElement;

public interface PyNamedElement extends PsiNamedElement {
}
