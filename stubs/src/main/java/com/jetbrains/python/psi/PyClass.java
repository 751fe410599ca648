// Stand-in for the host API (com.jetbrains.python.psi.PyClass, of the Python plug-in): a Python class.
package com.jetbrains.python.psi;

public interface PyClass extends PyNamedElement {
}
