// Stand-in for the host API (com.goide.psi.GoNamedElement, of the Go plug-in): a named Go declaration.
package com.goide.psi;

import com.intellij.psi.PsiNamedElement;

public interface GoNamedElement extends PsiNamedElement {
}
