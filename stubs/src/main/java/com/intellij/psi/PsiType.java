// Stand-in for the host API (com.intellij.psi.PsiType): only what the plug-in uses.
package com.intellij.psi;

/** The type of a Java expression; the plain text PSI of this stand-in has none. */
public abstract class PsiType {
}
