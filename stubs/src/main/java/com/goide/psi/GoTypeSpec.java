// Stand-in for the host API (com.goide.psi.GoTypeSpec, of the Go plug-in): a Go type declaration.
package com.goide.psi;

public interface GoTypeSpec extends GoNamedElement {
}
