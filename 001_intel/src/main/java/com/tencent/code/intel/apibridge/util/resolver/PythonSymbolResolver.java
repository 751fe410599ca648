/*
 * Classifies Python PSI elements for LSP by testing them against Python plugin PSI class names
 * given as strings. Assignment targets are split into fields and variables by position.
 * isDeclaredInClassBody walks up the parent chain and decides by whether a class or a function is
 * reached first.
 */
package com.tencent.code.intel.apibridge.util.resolver;

import com.intellij.psi.PsiElement;
import com.tencent.code.intel.util.PsiUtils;

import org.eclipse.lsp4j.SymbolKind;

public class PythonSymbolResolver implements SymbolResolver {

    // Class
    private static final String CLASS_NAME_PYTHON = "com.jetbrains.python.psi.PyClass";
    // Function
    private static final String FUNCTION_CLASS_NAME_PYTHON = "com.jetbrains.python.psi.PyFunction";
    // Field
    private static final String FIELD_CLASS_NAME_PYTHON = "com.jetbrains.python.psi.PyTargetExpression";
    // Variable
    private static final String VARIABLE_CLASS_NAME_PYTHON = "com.jetbrains.python.psi.PyTargetExpression";
    /**
     * The field and variable target constants hold the same class name, so only
     * isDeclaredInClassBody tells the two kinds apart. Whole assignment statements also count as
     * variables.
     */
    private static final String VARIABLE_CLASS_NAME_PYTHON_ASSIGNMENT = "com.jetbrains.python.psi.PyAssignmentStatement";
    // Named
    private static final String NAMED_CLASS_NAME_PYTHON = "com.jetbrains.python.psi.PyNamedElement";


    @Override
    public SymbolKind resolveSymbolKind(PsiElement element) {
        if (PsiUtils.instanceOf(element, CLASS_NAME_PYTHON)) {
            return SymbolKind.Class;
        }
        if (PsiUtils.instanceOf(element, FUNCTION_CLASS_NAME_PYTHON)) {
            return SymbolKind.Method;
        }
        // This is reached only by elements that are neither classes nor functions. A target
        // failing the class-body test drops to the next check and becomes Variable.
        if (PsiUtils.instanceOf(element,FIELD_CLASS_NAME_PYTHON) && isDeclaredInClassBody(element)) {
            return SymbolKind.Field;
        }
        if (PsiUtils.instanceOf(element,VARIABLE_CLASS_NAME_PYTHON, VARIABLE_CLASS_NAME_PYTHON_ASSIGNMENT)) {
            return SymbolKind.Variable;
        }

        return null;
    }

    /**
     * Example: in class A: x = 1, the target x climbs through its assignment to PyClass and
     * returns true. In def m(self): y = 2 inside that class, PyFunction is met first, so it
     * returns false. A module-level target runs out of parents without meeting either and returns
     * false.
     */
    private static boolean isDeclaredInClassBody(PsiElement element) {
        for (PsiElement parent = element.getParent(); parent != null; parent = parent.getParent()) {
            if (PsiUtils.instanceOf(parent, FUNCTION_CLASS_NAME_PYTHON)) {
                return false;
            }
            if (PsiUtils.instanceOf(parent, CLASS_NAME_PYTHON)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public PsiElement resolveNameIdentifier(PsiElement element) {
        if (PsiUtils.instanceOf(element, CLASS_NAME_PYTHON)) {
            return PsiUtils.getNameIdentifierFromClass(element);
        }
        if (PsiUtils.instanceOf(element, FUNCTION_CLASS_NAME_PYTHON)) {
            return PsiUtils.getNameIdentifierFromClass(element);
        }
        return null;
    }

    @Override
    public String resolveName(PsiElement element) {
        if (PsiUtils.instanceOf(element, NAMED_CLASS_NAME_PYTHON)) {
            return PsiUtils.getName(element, NAMED_CLASS_NAME_PYTHON);
        }
        return "Unnamed";
    }
}
