// Stand-in for the host API (com.jetbrains.python.psi.PyFunction, of the Python plug-in): a Python function or method.
package com.jetbrains.python.psi;

public interface PyFunction extends PyNamedElement {
}
