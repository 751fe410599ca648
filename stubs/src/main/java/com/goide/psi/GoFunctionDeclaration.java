// Stand-in for the host API (com.goide.psi.GoFunctionDeclaration, of the Go plug-in): a Go function without a receiver.
package com.goide.psi;

public interface GoFunctionDeclaration extends GoNamedElement {
}
