/*
 * Builds code-completion items for JavaScript and TypeScript files from the PSI tree around the
 * caret. collectCompletionItems takes the element at the caret, then either lists the members of a
 * member-access target through collectMembersFrom or falls back to symbols in scope. A member
 * target is followed from a variable to its initializer and, when that is a call whose literal
 * argument resolves to a file, on to that file, whose top-level names and class members are
 * gathered. JavaScript PSI kinds are recognised by substrings of the runtime class name, and their
 * methods are called through reflection, so only core PSI types are referenced.
 */
package com.tencent.code.intel.manager.code.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.editor.Document;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiWhiteSpace;
import com.tencent.code.intel.manager.LogManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class JavaScriptCompletionHandler extends BaseCompletionHandler {

    // 文件类型
    private static final String EXT_JS = ".js";
    private static final String EXT_TS = ".ts";
    private static final String EXT_JSX = ".jsx";
    private static final String EXT_TSX = ".tsx";

    // PSI类型
    private static final String PSI_JS_VARIABLE = "JSVariable";
    private static final String PSI_JS_FUNCTION = "JSFunction";
    private static final String PSI_JS_CLASS = "JSClass";
    private static final String PSI_ES6_CLASS = "ES6Class";
    private static final String PSI_CALL_EXPRESSION = "CallExpression";
    private static final String PSI_ARGUMENT_LIST = "ArgumentList";
    private static final String PSI_LITERAL = "Literal";
    private static final String PSI_BLOCK = "Block";

    // 反射方法
    private static final String METHOD_GET_INITIALIZER = "getInitializer";
    private static final String METHOD_GET_PARAMETER_LIST = "getParameterList";
    private static final String METHOD_GET_PARAMETERS = "getParameters";

    // 显示文本
    private static final String TYPE_TEXT_FUNCTION = "function";

    // 日志前缀
    private static final String LOG_PREFIX = "[JS] ";

    @Override
    public boolean supports(PsiFile file) {
        String fileName = file.getName();
        return fileName.endsWith(EXT_JS) || fileName.endsWith(EXT_TS)
            || fileName.endsWith(EXT_JSX) || fileName.endsWith(EXT_TSX);
    }

    @Override
    public List<LookupElement> collectCompletionItems(PsiFile file, Document document, int offset, int maxCount) {
        List<LookupElement> results = new ArrayList<>();

        PsiElement element = file.findElementAt(offset);
        // When the caret sits on whitespace, the token just before it is used instead; the offset
        // > 0 guard keeps offset - 1 non-negative.
        if (element instanceof PsiWhiteSpace && offset > 0) {
            LogManager.info(getClass(), LOG_PREFIX + "Skipping whitespace, trying offset-1");
            element = file.findElementAt(offset - 1);
        }

        // findElementAt returns null at the very end of the file, so the last character is tried.
        if (element == null && offset > 0) {
            element = file.findElementAt(offset - 1);
        }

        if (element == null) {
            LogManager.info(getClass(), LOG_PREFIX + "No element at offset");
            return results;
        }

        String prefix = extractPrefix(element);
        LogManager.info(getClass(), LOG_PREFIX + "Extracted prefix: '" + prefix + "'");

        // Member access wins over scope lookup, and the prefix is not passed on, so member items
        // are not filtered by it.
        PsiElement memberTarget = detectMemberAccess(element);
        if (memberTarget != null) {
            collectMembersFrom(memberTarget, results, maxCount);
            return results;
        }

        LogManager.info(getClass(), LOG_PREFIX + "Collecting scope symbols with prefix='" + prefix + "'");
        collectScopeSymbols(element, results, maxCount, prefix);
        return results;
    }

    @Override
    public String getLanguageId() {
        return "JavaScript";
    }

    /**
     * A variable is replaced by what its initializer resolves to, a file yields its top-level
     * declarations, and anything else has its named descendants gathered.
     */
    private void collectMembersFrom(PsiElement element, List<LookupElement> results, int maxCount) {
        String className = element.getClass().getName();

        if (className.contains(PSI_JS_VARIABLE)) {
            PsiElement resolved = resolveJSVariable(element);
            // The identity check keeps the recursion from repeating on the same element; a null
            // result falls through to collecting the variable's own children.
            if (resolved != null && resolved != element) {
                collectMembersFrom(resolved, results, maxCount);
                return;
            }
        }

        if (element instanceof PsiFile) {
            collectExportsFromFile((PsiFile) element, results, maxCount);
            return;
        }

        collectNamedMembers(element, results, maxCount);
    }

    /**
     * For const m = require('./m') the initializer is a call and the resolved file is returned;
     * for const o = { a: 1 } the object literal itself is returned. Returns null when there is no
     * PSI initializer or reflection fails.
     */
    private PsiElement resolveJSVariable(PsiElement variable) {
        try {
            Method getInitializer = variable.getClass().getMethod(METHOD_GET_INITIALIZER);
            Object initializer = getInitializer.invoke(variable);
            if (!(initializer instanceof PsiElement)) return null;
            PsiElement initElement = (PsiElement) initializer;

            String initClassName = initElement.getClass().getName();
            // Any call is tried as a module load, not only require; if no argument resolves to a
            // file, the call itself is used.
            if (!initClassName.contains(PSI_CALL_EXPRESSION)) return initElement;

            // Handle require/import
            PsiElement resolvedFile = resolveModuleFile(initElement);
            if (resolvedFile == null) return initElement;
            return resolvedFile;

        } catch (Exception e) {
            LogManager.info(getClass(), LOG_PREFIX + "Failed to resolve variable: " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns the first reference on a Literal argument that resolves to a PsiFile, such as './m'
     * in require('./m'), or null if none does.
     */
    private PsiElement resolveModuleFile(PsiElement callExpression) {
        try {
            for (PsiElement child : callExpression.getChildren()) {
                String childClassName = child.getClass().getName();
                if (childClassName.contains(PSI_ARGUMENT_LIST)) {
                    for (PsiElement arg : child.getChildren()) {
                        String argClassName = arg.getClass().getName();
                        if (argClassName.contains(PSI_LITERAL)) {
                            PsiReference[] refs = arg.getReferences();
                            for (PsiReference ref : refs) {
                                PsiElement resolved = ref.resolve();
                                if (resolved instanceof PsiFile) {
                                    String fileName = ((PsiFile) resolved).getName();
                                    LogManager.info(getClass(), LOG_PREFIX + "Resolved module: " + fileName);
                                    return resolved;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogManager.info(getClass(), LOG_PREFIX + "Failed to resolve module: " + e.getMessage());
        }
        return null;
    }

    /**
     * Only direct children of the file are checked: classes are expanded into their members, other
     * named elements are added by name, and unnamed statements are skipped without descending.
     */
    private void collectExportsFromFile(PsiFile file, List<LookupElement> results, int maxCount) {
        for (PsiElement child : file.getChildren()) {
            if (results.size() >= maxCount) return;
            String className = child.getClass().getName();
            if (className.contains(PSI_ES6_CLASS) || className.contains(PSI_JS_CLASS)) {
                collectNamedMembers(child, results, maxCount);
            } else if (child instanceof PsiNamedElement) {
                String name = ((PsiNamedElement) child).getName();
                if (shouldIncludeName(name)) {
                    results.add(createJSLookupElement((PsiNamedElement) child, name));
                }
            }
        }
    }

    /**
     * Depth-first walk adding each named descendant that shouldIncludeName accepts; the size check
     * before every add keeps the list at or below maxCount.
     */
    private void collectNamedMembers(PsiElement element, List<LookupElement> results, int maxCount) {
        if (results.size() >= maxCount) return;

        for (PsiElement child : element.getChildren()) {
            if (results.size() >= maxCount) return;
            String childClassName = child.getClass().getName();

            if (child instanceof PsiNamedElement) {
                String name = ((PsiNamedElement) child).getName();
                if (shouldIncludeName(name)) {
                    results.add(createJSLookupElement((PsiNamedElement) child, name));
                }
            }

            // A function or block is itself added above but not entered, so parameters and locals
            // inside bodies are not offered.
            if (!childClassName.contains(PSI_JS_FUNCTION) && !childClassName.contains(PSI_BLOCK)) {
                collectNamedMembers(child, results, maxCount);
            }
        }
    }

    /**
     * Functions get their parameter list as grey tail text and the type text function; other
     * elements show only the name.
     */
    private LookupElement createJSLookupElement(PsiNamedElement element, String name) {
        LookupElementBuilder builder = LookupElementBuilder.create(element, name);
        String className = element.getClass().getName();

        if (className.contains(PSI_JS_FUNCTION)) {
            String signature = extractJSFunctionSignature(element);
            builder = builder.withTailText(signature, true);
            builder = builder.withTypeText(TYPE_TEXT_FUNCTION);
        }

        return builder;
    }

    /**
     * Builds a display signature such as (a, b); parameters that are unnamed or not
     * PsiNamedElement are left out.
     */
    private String extractJSFunctionSignature(PsiElement function) {
        try {
            Method getParameterList = function.getClass().getMethod(METHOD_GET_PARAMETER_LIST);
            Object paramList = getParameterList.invoke(function);
            // A missing parameter list, or any reflection or cast error below, yields ().
            if (paramList == null) return "()";

            Method getParameters = paramList.getClass().getMethod(METHOD_GET_PARAMETERS);
            Object[] parameters = (Object[]) getParameters.invoke(paramList);

            StringBuilder sig = new StringBuilder("(");
            for (int i = 0; i < parameters.length; i++) {
                if (parameters[i] instanceof PsiNamedElement) {
                    String paramName = ((PsiNamedElement) parameters[i]).getName();
                    if (paramName != null) {
                        if (i > 0) sig.append(", ");
                        sig.append(paramName);
                    }
                }
            }
            sig.append(")");
            return sig.toString();
        } catch (Exception e) {
            return "()";
        }
    }
}
