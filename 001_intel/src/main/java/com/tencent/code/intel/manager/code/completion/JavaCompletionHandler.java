/*
 * Supplies Java completion items for a PSI file at a caret offset. collectCompletionItems finds
 * the token at or just before the offset and asks detectJavaMemberAccess whether it sits in a
 * dotted reference. If it does, collectMembersFrom turns the qualifier into a class, through a
 * call's return type or a variable's declared type, and collectJavaMembers lists that class's
 * direct PSI children, filtered by visibility, static-ness and prefix. Otherwise the inherited
 * collectScopeSymbols handles plain identifiers. Each reflective lookup sits in a try block, so a
 * failure yields null, false or "()" rather than an exception.
 */
package com.tencent.code.intel.manager.code.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.editor.Document;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiMethodCallExpression;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiVariable;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiUtil;
import com.tencent.code.intel.manager.LogManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class JavaCompletionHandler extends BaseCompletionHandler {

    private static final String EXT_JAVA = ".java";
    /**
     * Substrings looked for in PSI implementation class names, so elements are classified by name
     * rather than by instanceof; for example, any class name containing "Method" counts as a
     * method.
     */
    private static final String PSI_JAVA_CLASS = "Class";
    private static final String PSI_JAVA_METHOD = "Method";
    private static final String PSI_JAVA_FIELD = "Field";
    private static final String PSI_JAVA_VARIABLE = "Variable";
    private static final String PSI_REFERENCE_EXPRESSION = "PsiReferenceExpression";
    /**
     * Public method names fetched with Class.getMethod and invoked reflectively; getMethod finds
     * only public methods, so a missing one throws and the caller's catch returns its fallback.
     */
    private static final String METHOD_GET_TYPE = "getType";
    private static final String METHOD_GET_PARAMETER_LIST = "getParameterList";
    private static final String METHOD_GET_PARAMETERS = "getParameters";
    private static final String METHOD_GET_MODIFIER_LIST = "getModifierList";
    private static final String METHOD_HAS_MODIFIER_PROPERTY = "hasModifierProperty";
    private static final String METHOD_RESOLVE_CLASS_IN_TYPE = "resolveClassInType";
    private static final String METHOD_GET_QUALIFIER_EXPRESSION = "getQualifierExpression";
    /**
     * Modifier keywords passed to hasModifierProperty.
     */
    private static final String MODIFIER_STATIC = "static";
    private static final String MODIFIER_PRIVATE = "private";
    private static final String MODIFIER_PROTECTED = "protected";

    @Override
    public boolean supports(PsiFile file) {
        // A case-sensitive suffix test on the file name, so "Main.JAVA" is not handled.
        return file.getName().endsWith(EXT_JAVA);
    }

    @Override
    public List<LookupElement> collectCompletionItems(
            PsiFile file,
            Document document,
            int offset,
            int maxCount
    ) {
        List<LookupElement> results = new ArrayList<>();
        // findElementAt returns the token at the offset, which is the character after the caret;
        // it can be null, for example when the offset equals the file length.
        PsiElement element = file.findElementAt(offset);

        // When the caret is followed by whitespace, the token just typed ends at offset - 1, so
        // that token is used instead; at offset 0 there is nothing before it and the whitespace
        // element is kept.
        if (element instanceof PsiWhiteSpace && offset > 0) {
            element = file.findElementAt(offset - 1);
        }

        // A null at the offset also retries one character back; if both lookups fail, no items are
        // returned.
        if (element == null && offset > 0) {
            element = file.findElementAt(offset - 1);
        }

        if (element == null) {
            return results;
        }

        // The prefix comes from the inherited extractPrefix and is computed before the branch, so
        // member completion and scope completion both filter on it.
        String prefix = extractPrefix(element);
        PsiElement memberTarget = detectJavaMemberAccess(element);

        // Member access takes priority: once a qualifier is found, scope symbols are not
        // collected, even if the qualifier yields no members.
        if (memberTarget != null) {
            collectMembersFrom(memberTarget, results, maxCount, prefix);
            return results;
        }

        collectScopeSymbols(element, results, maxCount, prefix);
        return results;
    }

    /**
     * Returns the resolved qualifier of a dotted reference expression (e.g. the target of "foo."),
     * or null when the element is not part of a member access.
     */
    private PsiElement detectJavaMemberAccess(PsiElement element) {
        PsiElement parent = element.getParent();
        if (parent == null) {
            return null;
        }

        // The parent must have an implementation class name containing PsiReferenceExpression and
        // text containing a dot, so a bare "foo" falls through to scope completion while "foo.ba"
        // continues.
        String parentClassName = parent.getClass().getName();
        String parentText = parent.getText();

        if (!parentClassName.contains(PSI_REFERENCE_EXPRESSION)) {
            return null;
        }

        if (!parentText.contains(".")) {
            return null;
        }

        try {
            // Any exception here, including a missing getQualifierExpression, returns null and so
            // falls back to scope symbols.
            Method getQualifierExpression = parent.getClass().getMethod(METHOD_GET_QUALIFIER_EXPRESSION);
            Object qualifier = getQualifierExpression.invoke(parent);

            if (!(qualifier instanceof PsiElement)) {
                return null;
            }

            PsiElement qualifierElement = (PsiElement) qualifier;

            // A qualifier with no reference, or with one that does not resolve, is returned as is
            // so collectMembersFrom can still inspect it, for example as a call expression;
            // otherwise the declaration it resolves to is returned.
            PsiReference ref = qualifierElement.getReference();
            if (ref == null) {
                return qualifierElement;
            }

            PsiElement resolved = ref.resolve();
            if (resolved == null) {
                return qualifierElement;
            }

            return resolved;

        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String getLanguageId() {
        return "Java";
    }

    private void collectMembersFrom(
            PsiElement element,
            List<LookupElement> results,
            int maxCount,
            String prefix
    ) {
        // A call is replaced by its return type's class and a variable by its declared type's
        // class; both then list instance members only.
        String className = element.getClass().getName();

        if (className.contains("MethodCall")) {
            PsiElement resolved = resolveMethodCallReturnType(element);
            // If the return type does not resolve, control falls through to the later checks
            // instead of stopping here.
            if (resolved != null && resolved != element) {
                collectJavaMembers(resolved, results, maxCount, false, prefix);
                return;
            }
        }

        if (element instanceof PsiVariable) {
            PsiElement resolved = resolveJavaVariable(element);
            if (resolved != null && resolved != element) {
                collectJavaMembers(resolved, results, maxCount, false, prefix);
                return;
            }
        }

        // Accessing members through a class name only offers static members
        boolean staticOnly = className.contains(PSI_JAVA_CLASS);
        // For example, "Math." resolves to a class element whose implementation name contains
        // Class, so only static members are offered; any other target, including an unresolved
        // qualifier, gets non-static members.
        collectJavaMembers(element, results, maxCount, staticOnly, prefix);
    }

    /**
     * Returns the class named by a resolved call's return type; an unresolved method, a null
     * return type, or a type that names no class, such as int or void, gives null.
     */
    private PsiElement resolveMethodCallReturnType(PsiElement methodCall) {
        if (methodCall instanceof PsiMethodCallExpression) {
            PsiMethodCallExpression callExpression = (PsiMethodCallExpression) methodCall;
            PsiMethod method = callExpression.resolveMethod();

            if (method == null) {
                return null;
            }

            PsiType returnType = method.getReturnType();
            if (returnType == null) {
                return null;
            }

            try {
                PsiClass resolvedClass = PsiUtil.resolveClassInType(returnType);
                if (resolvedClass == null) {
                    return null;
                }
                return resolvedClass;
            } catch (Exception e) {
                return null;
            }
        }

        return null;
    }

    /**
     * Returns the class of the variable's declared type, so "List<String> xs" gives the List
     * class; null when the type names no class. Failures are logged here, unlike in the other
     * resolvers.
     */
    private PsiElement resolveJavaVariable(PsiElement variable) {
        if (variable instanceof PsiVariable) {
            PsiVariable psiVariable = (PsiVariable) variable;
            PsiType type = psiVariable.getType();

            if (type != null) {
                try {
                    PsiClass resolvedClass = PsiUtil.resolveClassInType(type);
                    if (resolvedClass == null) {
                        return null;
                    }
                    return resolvedClass;
                } catch (Exception e) {
                    LogManager.error(getClass(), "[JavaCompletion] Failed to resolve variable type: " + e.getMessage());
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * Walks only the target's direct PSI children, so a class contributes its own declarations and
     * inherited members are not listed. Private and protected children are skipped. staticOnly
     * selects one side: static members when true, non-static members when false.
     */
    private void collectJavaMembers(
            PsiElement element,
            List<LookupElement> results,
            int maxCount,
            boolean staticOnly,
            String prefix
    ) {
        for (PsiElement child : element.getChildren()) {
            // The check runs before each child, so the list never grows past maxCount; if it
            // already holds maxCount items, nothing is added.
            if (results.size() >= maxCount) {
                break;
            }

            String childClassName = child.getClass().getName();

            if (isPrivateOrProtected(child)) {
                continue;
            }

            if (staticOnly && !isStatic(child)) {
                continue;
            }

            if (!staticOnly && isStatic(child)) {
                continue;
            }

            // Only named children become items; unnamed nodes such as braces pass the filters
            // above but are dropped here.
            if (child instanceof PsiNamedElement) {
                String name = ((PsiNamedElement) child).getName();

                if (shouldIncludeName(name, prefix)) {
                    results.add(createJavaLookupElement((PsiNamedElement) child, name, childClassName));
                }
            }
        }
    }

    /**
     * Rejects null or empty names, names starting with "<" or "_", and, when a prefix is given,
     * names that do not start with it ignoring case. For example, "getValue" with prefix "GETV"
     * passes because "getvalue" starts with "getv".
     */
    private boolean shouldIncludeName(String name, String prefix) {
        if (name == null || name.isEmpty()) {
            return false;
        }

        if (name.startsWith("<")) {
            return false;
        }

        if (name.startsWith("_")) {
            return false;
        }

        if (prefix != null && !prefix.isEmpty() && !name.toLowerCase().startsWith(prefix.toLowerCase())) {
            return false;
        }

        return true;
    }

    /**
     * An element with no public getModifierList, a null modifier list, or any other reflective
     * failure counts as non-static.
     */
    private boolean isStatic(PsiElement element) {
        try {
            Method getModifierList = element.getClass().getMethod(METHOD_GET_MODIFIER_LIST);
            Object modifierList = getModifierList.invoke(element);

            if (modifierList == null) {
                return false;
            }

            Method hasModifierProperty = modifierList.getClass().getMethod(METHOD_HAS_MODIFIER_PROPERTY, String.class);
            return (Boolean) hasModifierProperty.invoke(modifierList, MODIFIER_STATIC);

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True only for explicit private or protected modifiers, so package-private and public members
     * stay visible; reflective failures also count as visible.
     */
    private boolean isPrivateOrProtected(PsiElement element) {
        try {
            Method getModifierList = element.getClass().getMethod(METHOD_GET_MODIFIER_LIST);
            Object modifierList = getModifierList.invoke(element);

            if (modifierList == null) {
                return false;
            }

            Method hasModifierProperty = modifierList.getClass().getMethod(METHOD_HAS_MODIFIER_PROPERTY, String.class);

            boolean isPrivate = (Boolean) hasModifierProperty.invoke(modifierList, MODIFIER_PRIVATE);
            boolean isProtected = (Boolean) hasModifierProperty.invoke(modifierList, MODIFIER_PROTECTED);

            return isPrivate || isProtected;

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Decorates the item by implementation class name. Method-like elements get their parameter
     * list as grayed tail text and their return type as type text, field-like elements get their
     * type, and other elements keep just the name.
     */
    private LookupElement createJavaLookupElement(PsiNamedElement element, String name, String className) {
        LookupElementBuilder builder = LookupElementBuilder.create(element, name);

        if (className.contains(PSI_JAVA_METHOD)) {
            String signature = extractJavaMethodSignature(element);
            builder = builder.withTailText(signature, true);

            String returnType = extractJavaReturnType(element);
            if (returnType != null) {
                builder = builder.withTypeText(returnType);
            }
        } else if (className.contains(PSI_JAVA_FIELD)) {
            String fieldType = extractJavaFieldType(element);
            if (fieldType != null) {
                builder = builder.withTypeText(fieldType);
            }
        }

        return builder;
    }

    /**
     * Builds "(type name, ...)" from the parameter list, so parameters int count and String label
     * give "(int count, String label)". A type or name that cannot be read is omitted, and any
     * reflective failure gives "()".
     */
    private String extractJavaMethodSignature(PsiElement method) {
        try {
            Method getParameterList = method.getClass().getMethod(METHOD_GET_PARAMETER_LIST);
            Object paramList = getParameterList.invoke(method);

            if (paramList == null) {
                return "()";
            }

            Method getParameters = paramList.getClass().getMethod(METHOD_GET_PARAMETERS);
            Object[] parameters = (Object[]) getParameters.invoke(paramList);

            StringBuilder sig = new StringBuilder("(");
            for (int i = 0; i < parameters.length; i++) {
                if (i > 0) {
                    sig.append(", ");
                }

                String paramType = extractParameterType(parameters[i]);
                if (paramType != null) {
                    sig.append(paramType);
                }

                if (parameters[i] instanceof PsiNamedElement) {
                    String paramName = ((PsiNamedElement) parameters[i]).getName();
                    if (paramName != null) {
                        if (paramType != null) {
                            sig.append(" ");
                        }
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

    /**
     * Prefers the type's presentable text; if that cannot be called, falls back to toString with a
     * leading "PsiType:" removed, so "PsiType:int" becomes "int".
     */
    private String extractParameterType(Object parameter) {
        try {
            Method getType = parameter.getClass().getMethod(METHOD_GET_TYPE);
            Object type = getType.invoke(parameter);

            if (type == null) {
                return null;
            }

            try {
                Method getPresentableText = type.getClass().getMethod("getPresentableText");
                Object text = getPresentableText.invoke(type);
                if (text == null) {
                    return null;
                }
                return text.toString();
            } catch (Exception e) {
                String typeStr = type.toString();
                if (typeStr.startsWith("PsiType:")) {
                    return typeStr.substring("PsiType:".length());
                }
                return typeStr;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Uses the same presentable-text-then-toString approach on getReturnType; a null return type,
     * as for constructors, leaves the item without type text.
     */
    private String extractJavaReturnType(PsiElement method) {
        try {
            Method getReturnType = method.getClass().getMethod("getReturnType");
            Object returnType = getReturnType.invoke(method);

            if (returnType == null) {
                return null;
            }

            try {
                Method getPresentableText = returnType.getClass().getMethod("getPresentableText");
                Object text = getPresentableText.invoke(returnType);

                if (text == null) {
                    return null;
                }

                return text.toString();
            } catch (Exception e) {
                String typeStr = returnType.toString();
                if (typeStr.startsWith("PsiType:")) {
                    return typeStr.substring("PsiType:".length());
                }
                return typeStr;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Uses the same approach on a field's getType; the result becomes the item's type text.
     */
    private String extractJavaFieldType(PsiElement field) {
        try {
            Method getType = field.getClass().getMethod(METHOD_GET_TYPE);
            Object type = getType.invoke(field);

            if (type == null) {
                return null;
            }

            try {
                Method getPresentableText = type.getClass().getMethod("getPresentableText");
                Object text = getPresentableText.invoke(type);
                if (text == null) {
                    return null;
                }
                return text.toString();
            } catch (Exception e) {
                String typeStr = type.toString();
                if (typeStr.startsWith("PsiType:")) {
                    return typeStr.substring("PsiType:".length());
                }
                return typeStr;
            }
        } catch (Exception e) {
            return null;
        }
    }
}
