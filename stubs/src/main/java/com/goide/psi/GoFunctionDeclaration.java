// Stand-in for the host API (com.goide.psi.GoFunctionDeclaration, of the Go plug-in): a Go function without a receiver.
package com.goide.psi;

import com.intellij.psi.PsiNamedElement;

public interface GoFunctionDeclaration extends PsiNamedElement {
}
