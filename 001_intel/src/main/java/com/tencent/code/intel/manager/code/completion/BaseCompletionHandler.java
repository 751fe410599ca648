/*
 * Shared helpers that language completion handlers build on: finding the qualifier before the last
 * dot of a member access, pulling out the typed prefix, filtering names, and walking the PSI tree
 * outward from the caret to gather variable and parameter declarations. collectScopeSymbols drives
 * collectFromElement, which recurses into each subtree and passes every candidate through
 * shouldMatchPrefix and shouldIncludeName. One name set per call keeps the results unique.
 * Collection stops once the caller's list reaches maxCount, so items already in that list count
 * against the cap.
 */
package com.tencent.code.intel.manager.code.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.tencent.code.intel.manager.LogManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 基础补全处理器 - 提供公共工具方法
 */
public abstract class BaseCompletionHandler implements LanguageCompletionHandler {

    /**
     * 检测成员访问（如 obj.method 中的 obj）
     */
    protected PsiElement detectMemberAccess(PsiElement element) {
        PsiElement parent = element.getParent();
        // The parent's whole text is tested, so a dot anywhere in it lets the search go on, not
        // only a dot right before the element.
        if (parent == null || !parent.getText().contains(".")) {
            return null;
        }

        // 提取 "." 之前的文本
        String parentText = parent.getText();
        int dotIndex = parentText.lastIndexOf('.');
        // No dot gives -1 and a leading dot gives 0, so text such as '.foo' yields no qualifier.
        if (dotIndex <= 0) {
            return null;
        }

        // For parent text 'a.b.c' the qualifier is 'a.b', so only a child whose full text is
        // exactly 'a.b' will match.
        String qualifier = parentText.substring(0, dotIndex);
        LogManager.info(getClass(), "[" + getLanguageId() + "] Qualifier: '" + qualifier + "'");

        // 在父元素的子元素中查找 qualifier
        for (PsiElement child : parent.getChildren()) {
            // The first child with the qualifier text wins, and later children with the same text
            // are ignored.
            if (child.getText().equals(qualifier)) {
                // 尝试解析引用
                PsiReference ref = child.getReference();
                // With no reference or no resolve target, control falls through to return the
                // child itself, so null comes back only when no child matched.
                if (ref != null) {
                    PsiElement resolved = ref.resolve();
                    if (resolved != null) {
                        LogManager.info(getClass(), "[" + getLanguageId() + "] Resolved to: " + resolved.getClass().getSimpleName());
                        return resolved;
                    }
                }
                // 即使无法解析，也返回这个元素
                return child;
            }
        }

        return null;
    }

    /**
     * 创建基本的 LookupElement
     */
    protected LookupElement createBasicLookupElement(PsiNamedElement element, String name) {
        return LookupElementBuilder.create(element, name);
    }

    /**
     * 提取前缀
     */
    protected String extractPrefix(PsiElement element) {
        String text = element.getText();
        // Null or blank text gives an empty prefix, which shouldMatchPrefix treats as matching
        // every name.
        if (text == null || text.trim().isEmpty()) {
            return "";
        }
        int dotIndex = text.lastIndexOf('.');
        // Only the part after the last dot is kept: 'obj.na' gives 'na'. A trailing dot, as in
        // 'obj.', fails the length test and returns the whole 'obj.'.
        if (dotIndex >= 0 && dotIndex < text.length() - 1) {
            return text.substring(dotIndex + 1);
        }
        return text;
    }

    /**
     * 检查是否应该包含此名称
     */
    protected boolean shouldIncludeName(String name) {
        if (name == null || name.isEmpty()) {
            return false;
        }
        // Names starting with '_' or '$', such as '_tmp' or '$el', are left out.
        if (name.startsWith("_") || name.startsWith("$")) {
            return false;
        }
        if (name.startsWith("__") && name.endsWith("__")) {
            return false;
        }
        return true;
    }

    /**
     * 收集作用域内的符号
     */
    protected void collectScopeSymbols(PsiElement element, List<LookupElement> results, int maxCount, String prefix) {
        // Shared by every level of the walk, so a name found in several enclosing scopes is added
        // once, from the nearest scope visited first.
        Set<String> addedNames = new HashSet<>();

        PsiElement current = element;
        // Each pass handles one ancestor level: its earlier siblings first, then the node itself
        // with its subtree, then the walk moves to the parent.
        while (current != null && results.size() < maxCount) {
            String currentClass = current.getClass().getName();

            // 收集同级兄弟节点中的变量声明
            PsiElement prevSibling = current.getPrevSibling();
            while (prevSibling != null) {
                collectFromElement(prevSibling, results, addedNames, prefix, maxCount);
                if (results.size() >= maxCount)
                    break;
                prevSibling = prevSibling.getPrevSibling();
            }

            // 收集当前节点中的变量声明
            collectFromElement(current, results, addedNames, prefix, maxCount);

            // 遇到方法、类、函数或文件，停止收集
            if (currentClass.contains("PsiMethod") || currentClass.contains("PsiClass") ||
                    currentClass.contains("JSFunction") || current instanceof PsiFile) {
                // The walk ends after the first enclosing method, class, JS function or file.
                // These are matched by the runtime class name, so any implementation class whose
                // name contains these words ends it.
                break;
            }

            current = current.getParent();
        }
    }

    /**
     * Depth-first over the element and its descendants, adding each named variable-like or
     * parameter-like node that passes the prefix and name filters.
     */
    private void collectFromElement(PsiElement element, List<LookupElement> results,
                                    Set<String> addedNames, String prefix, int maxCount) {
        String className = element.getClass().getName();

        // These nodes are skipped together with their whole subtree, matched by runtime class
        // name.
        if (className.contains("PsiDirectory") || className.contains("PsiFile") ||
                className.contains("PsiClass") || className.contains("PsiMethod") ||
                className.contains("PsiField")) {
            return;
        }

        // The kind is judged from the class name: a class named, for example, LocalVariableImpl or
        // ParameterImpl qualifies, but the node must also be a PsiNamedElement.
        boolean isVariable = className.contains("Variable") || className.contains("Parameter") ||
                className.contains("LocalVariable");

        if (isVariable && element instanceof PsiNamedElement) {
            PsiNamedElement named = (PsiNamedElement) element;
            String name = named.getName();
            // Null names, prefix misses, filtered names and names already added are all skipped.
            if (name != null && shouldMatchPrefix(name, prefix) && shouldIncludeName(name) && !addedNames.contains(name)) {
                results.add(createBasicLookupElement(named, name));
                addedNames.add(name);
            }
        }

        // 递归子元素
        for (PsiElement child : element.getChildren()) {
            // The cap is checked before each child, so recursion stops as soon as the shared list
            // is full.
            if (results.size() >= maxCount)
                break;
            collectFromElement(child, results, addedNames, prefix, maxCount);
        }
    }

    private boolean shouldMatchPrefix(String name, String prefix) {
        if (prefix == null || prefix.isEmpty()) {
            return true;
        }
        // The match ignores case: prefix 'Fo' matches 'fooBar'.
        return name.toLowerCase().startsWith(prefix.toLowerCase());
    }
}
