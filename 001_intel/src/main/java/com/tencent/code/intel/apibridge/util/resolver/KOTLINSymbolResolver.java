/*
 * Classifies Kotlin PSI elements for LSP by testing them against Kotlin plugin PSI class names
 * given as strings. Each method is an ordered chain of type checks that falls back to null or
 * "Unnamed".
 */
package com.tencent.code.intel.apibridge.util.resolver;

import com.intellij.psi.PsiElement;
import com.tencent.code.intel.util.PsiUtils;

import org.eclipse.lsp4j.SymbolKind;

public class KOTLINSymbolResolver implements SymbolResolver {

    // Class
    private static final String CLASS_NAME_KOTLIN = "org.jetbrains.kotlin.psi.KtClass";
    // Function
    private static final String FUNCTION_CLASS_NAME_KOTLIN = "org.jetbrains.kotlin.psi.KtNamedFunction";
    // Field
    private static final String FIELD_CLASS_NAME_KOTLIN = "org.jetbrains.kotlin.psi.KtProperty";
    // Variable
    private static final String VARIABLE_CLASS_NAME_KOTLIN = "org.jetbrains.kotlin.psi.KtVariableDeclaration";
    /**
     * Destructuring declarations such as val (a, b) = pair are grouped with variable declarations
     * so that they report as Variable.
     */
    private static final String VARIABLE_CLASS_NAME_KOTLIN_DECLARATION = "org.jetbrains.kotlin.psi.KtDestructuringDeclaration";
    // Named
    private static final String NAMED_CLASS_NAME_KOTLIN = "org.jetbrains.kotlin.psi.KtNamedDeclaration";


    @Override
    public SymbolKind resolveSymbolKind(PsiElement element) {
        if (PsiUtils.instanceOf(element, CLASS_NAME_KOTLIN)) {
            return SymbolKind.Class;
        }
        if (PsiUtils.instanceOf(element, FUNCTION_CLASS_NAME_KOTLIN)) {
            return SymbolKind.Method;
        }
        if (PsiUtils.instanceOf(element, FIELD_CLASS_NAME_KOTLIN)) {
            return SymbolKind.Field;
        }
        if (PsiUtils.instanceOf(element, VARIABLE_CLASS_NAME_KOTLIN, VARIABLE_CLASS_NAME_KOTLIN_DECLARATION)) {
            return SymbolKind.Variable;
        }

        return null;
    }

    @Override
    public PsiElement resolveNameIdentifier(PsiElement element) {
        if (PsiUtils.instanceOf(element, CLASS_NAME_KOTLIN)) {
            return PsiUtils.getNameIdentifierFromClass(element);
        }
        if (PsiUtils.instanceOf(element, FUNCTION_CLASS_NAME_KOTLIN)) {
            return PsiUtils.getNameIdentifierFromClass(element);
        }
        return null;
    }

    @Override
    public String resolveName(PsiElement element) {
        if (PsiUtils.instanceOf(element, NAMED_CLASS_NAME_KOTLIN)) {
            return PsiUtils.getName(element, NAMED_CLASS_NAME_KOTLIN);
        }
        return "Unnamed";
    }
}
