/*
 * Java PSI checks, kept in their own class so that Java plug-in types are loaded only when a Java
 * element is handled.
 */
package com.tencent.code.intel.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiMethod;

public class JavaPsiUtils {

    /**
     * A method without a body, such as an abstract, interface or native method, gets no hint.
     */
    public static boolean isInvalidJavaMethod(PsiElement element) {
        return !(element instanceof PsiMethod) || ((PsiMethod) element).getBody() == null;
    }
}
