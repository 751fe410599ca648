/*
 * Resolves JavaScript and TypeScript PSI elements to LSP symbol kinds, name identifiers and
 * display names. It tests each element against paired class names, with the TypeScript
 * implementation class first and the JavaScript interface second. Unlike the other resolvers,
 * naming uses no general named-element type. It walks the same eight class names instead, so only
 * classes, functions, properties and variables can receive a name.
 */
package com.tencent.code.intel.apibridge.util.resolver;

import com.intellij.psi.PsiElement;
import com.tencent.code.intel.util.PsiUtils;

import org.eclipse.lsp4j.SymbolKind;

public class JSSymbolResolver implements SymbolResolver {

    // Class
    private static final String CLASS_NAME_JS = "com.intellij.lang.javascript.psi.JSClass";
    // Function
    private static final String FUNCTION_CLASS_NAME_JS = "com.intellij.lang.javascript.psi.JSFunction";
    // Field
    private static final String FIELD_CLASS_NAME_JS = "com.intellij.lang.javascript.psi.JSProperty";
    // Variable
    private static final String VARIABLE_CLASS_NAME_JS = "com.intellij.lang.javascript.psi.JSVariable";

    // TypeScript Class
    private static final String CLASS_NAME_TS = "com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptClassImpl";
    // TypeScript Function
    private static final String FUNCTION_CLASS_NAME_TS = "com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptFunctionImpl";
    // TypeScript Field
    private static final String FIELD_CLASS_NAME_TS = "com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptPropertyImpl";
    // TypeScript Variable
    private static final String VARIABLE_CLASS_NAME_TS = "com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptVariableImpl";

    @Override
    public SymbolKind resolveSymbolKind(PsiElement element) {
        if (PsiUtils.instanceOf(element, CLASS_NAME_TS, CLASS_NAME_JS)) {
            return SymbolKind.Class;
        }
        if (PsiUtils.instanceOf(element, FUNCTION_CLASS_NAME_TS, FUNCTION_CLASS_NAME_JS)) {
            return SymbolKind.Method;
        }
        if (PsiUtils.instanceOf(element, FIELD_CLASS_NAME_TS, FIELD_CLASS_NAME_JS)) {
            return SymbolKind.Field;
        }
        if (PsiUtils.instanceOf(element, VARIABLE_CLASS_NAME_TS, VARIABLE_CLASS_NAME_JS)) {
            return SymbolKind.Variable;
        }
        return null;
    }

    @Override
    public PsiElement resolveNameIdentifier(PsiElement element) {
        if (PsiUtils.instanceOf(element, CLASS_NAME_TS, CLASS_NAME_JS)) {
            return PsiUtils.getNameIdentifierFromClass(element);
        }
        if (PsiUtils.instanceOf(element, FUNCTION_CLASS_NAME_TS, FUNCTION_CLASS_NAME_JS)) {
            return PsiUtils.getNameIdentifierFromClass(element);
        }
        return null;
    }

    @Override
    public String resolveName(PsiElement element) {
        // Use the first matching class to read the name
        String[] CLASS_NAMES = {CLASS_NAME_TS, CLASS_NAME_JS,
                FUNCTION_CLASS_NAME_TS, FUNCTION_CLASS_NAME_JS,
                FIELD_CLASS_NAME_TS, FIELD_CLASS_NAME_JS,
                VARIABLE_CLASS_NAME_TS, VARIABLE_CLASS_NAME_JS};
        for (String className : CLASS_NAMES) {
            if (PsiUtils.instanceOf(element, className)) {
                return PsiUtils.getName(element, className);
            }
        }
        return "Unnamed";
    }
}
