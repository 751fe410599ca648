// Stand-in for the host API (com.intellij.psi.util.PsiUtil): only what the plug-in uses.
package com.intellij.psi.util;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiType;

public class PsiUtil {
    /** The class a Java type names; the plain text PSI of this stand-in has no Java types, so there is none. */
    public static PsiClass resolveClassInType(PsiType type) {
        return null;
    }
}
