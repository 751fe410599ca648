/*
 * Maps Go PSI elements to LSP symbol kinds, name identifiers and display names by matching them
 * against Go plugin PSI class names held as strings. The three methods are independent, and each
 * falls back to null or "Unnamed" when no listed type matches.
 */
package com.tencent.code.intel.apibridge.util.resolver;

import com.intellij.psi.PsiElement;
import com.tencent.code.intel.util.PsiUtils;

import org.eclipse.lsp4j.SymbolKind;

public class GoSymbolResolver implements SymbolResolver {

    // Class
    private static final String CLASS_NAME_GO = "com.goide.psi.GoTypeSpec";
    // Function and Method
    private static final String FUNCTION_CLASS_NAME_GO = "com.goide.psi.impl.GoFunctionDeclarationImpl";
    /**
     * Both the implementation name and the interface name are checked for functions and methods,
     * and either match yields SymbolKind.Method.
     */
    private static final String FUNCTION_CLASS_NAME_GO_DECLARATION = "com.goide.psi.GoFunctionDeclaration";
    // Field
    private static final String FIELD_CLASS_NAME_GO = "com.goide.psi.GoFieldDeclaration";
    // Variable
    private static final String VARIABLE_CLASS_NAME_GO = "com.goide.psi.GoVarDefinition";
    // Named
    private static final String NAMED_CLASS_NAME_GO = "com.goide.psi.GoNamedElement";


    @Override
    public SymbolKind resolveSymbolKind(PsiElement element) {
        if (PsiUtils.instanceOf(element, CLASS_NAME_GO)) {
            return SymbolKind.Class;
        }
        if (PsiUtils.instanceOf(element, FUNCTION_CLASS_NAME_GO, FUNCTION_CLASS_NAME_GO_DECLARATION)) {
            return SymbolKind.Method;
        }
        if (PsiUtils.instanceOf(element, FIELD_CLASS_NAME_GO)) {
            return SymbolKind.Field;
        }
        if (PsiUtils.instanceOf(element, VARIABLE_CLASS_NAME_GO)) {
            return SymbolKind.Variable;
        }
        return null;
    }

    @Override
    public PsiElement resolveNameIdentifier(PsiElement element) {
        if (PsiUtils.instanceOf(element, CLASS_NAME_GO)) {
            return PsiUtils.getNameIdentifierFromClass(element);
        }
        if (PsiUtils.instanceOf(element, FUNCTION_CLASS_NAME_GO, FUNCTION_CLASS_NAME_GO_DECLARATION)) {
            return PsiUtils.getNameIdentifierFromClass(element);
        }
        return null;
    }

    @Override
    public String resolveName(PsiElement element) {
        if (PsiUtils.instanceOf(element, NAMED_CLASS_NAME_GO)) {
            return PsiUtils.getName(element, NAMED_CLASS_NAME_GO);
        }
        return "Unnamed";
    }
}
