// Stand-in for the host API (com.goide.psi.GoTypeSpec, of the Go plug-in): a Go type declaration.
package com.goide.psi;

import com.intellij.psi.PsiNamedElement;

public interface GoTypeSpec extends PsiNamedElement {
}
