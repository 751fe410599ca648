/*
 * Language-independent member lookup: given a type's PSI element, it returns the named direct
 * children that pass a set of name filters and, on request, a static check. collectTypeMembers
 * fills a fresh list through collectNamedChildren, and shouldIncludeElement drops names starting
 * with '_' or '#', Object's built-in method names, and names framed by double underscores.
 * isLikelyStatic trusts a modifier list when one exists and otherwise falls back to text
 * heuristics.
 */
package com.tencent.code.intel.manager.code.completion;

import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiModifierList;
import com.intellij.psi.PsiModifierListOwner;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiWhiteSpace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * 通用补全提供处理器
 */
public class FallbackCompletionProvider {

    // Object类的通用方法，跨语言共享
    private static final Set<String> COMMON_OBJECT_METHODS = new HashSet<>();

    static {
        // Java Object方法
        COMMON_OBJECT_METHODS.add("toString");
        // Matched by name only, so a member that merely shares one of these names, such as a user
        // method called wait, is dropped in every language as well.
        COMMON_OBJECT_METHODS.add("equals");
        COMMON_OBJECT_METHODS.add("hashCode");
        COMMON_OBJECT_METHODS.add("clone");
        COMMON_OBJECT_METHODS.add("finalize");
        COMMON_OBJECT_METHODS.add("getClass");
        COMMON_OBJECT_METHODS.add("notify");
        COMMON_OBJECT_METHODS.add("notifyAll");
        COMMON_OBJECT_METHODS.add("wait");
    }

    /**
     * 判断是否支持当前情况
     */
    public boolean supports(PsiElement element) {
        // Accepts any non-null element with at least one PSI child, so a leaf element is rejected.
        return element != null && element.getChildren().length > 0;
    }

    /**
     * 收集类型成员 - 使用 PSI 通用接口
     *
     * @param typeElement 类型元素
     * @param staticOnly  是否只收集静态成员
     * @return 成员 PSI 元素集合
     */
    public Collection<PsiNamedElement> collectTypeMembers(PsiElement typeElement, boolean staticOnly) {
        // A new list is built on every call, so an element with no qualifying children gives an
        // empty list, never null.
        Collection<PsiNamedElement> result = new ArrayList<>();

        // 收集所有子元素中的命名元素
        collectNamedChildren(typeElement, staticOnly, result);

        return result;
    }

    /**
     * 收集所有命名子元素
     */
    private void collectNamedChildren(PsiElement element, boolean staticOnly, Collection<PsiNamedElement> result) {
        // Only direct children are examined, with no recursion, so named elements nested one level
        // deeper are not collected.
        for (PsiElement child : element.getChildren()) {
            if (child instanceof PsiNamedElement) {
                PsiNamedElement namedElement = (PsiNamedElement) child;

                // 过滤条件
                if (shouldIncludeElement(namedElement, staticOnly)) {
                    result.add(namedElement);
                }
            }
        }
    }

    /**
     * 判断元素是否应该包含在补全结果中
     */
    private boolean shouldIncludeElement(PsiNamedElement element, boolean staticOnly) {
        String name = element.getName();
        // A null or empty name can't be offered as a completion, so it is excluded.
        if (name == null || name.isEmpty()) {
            return false;
        }

        // 基本过滤：排除私有成员（以_开头）
        if (name.startsWith("_")) {
            return false;
        }

        // 排除以#开头的私有成员
        if (name.startsWith("#")) {
            return false;
        }

        // 排除Object的通用方法
        if (COMMON_OBJECT_METHODS.contains(name)) {
            return false;
        }

        // 排除Python的魔术方法
        if (name.startsWith("__") && name.endsWith("__")) {
            return false;
        }

        // 静态成员判断（通过检查修饰符）
        if (staticOnly && !isLikelyStatic(element)) {
            return false;
        }

        return true;
    }

    /**
     * 判断元素是否可能是静态成员
     */
    private boolean isLikelyStatic(PsiNamedElement element) {
        // 检查是否是 PsiModifierListOwner
        if (element instanceof PsiModifierListOwner) {
            // When a modifier list exists, its answer is final even if false, so the text checks
            // below run only for elements without one.
            PsiModifierListOwner modifierOwner = (PsiModifierListOwner) element;
            PsiModifierList modifierList = modifierOwner.getModifierList();
            if (modifierList != null) {
                return modifierList.hasModifierProperty("static");
            }
        }

        // 对于其他情况，检查文本中是否包含static关键字
        String text = element.getText();
        // Any occurrence of 'static' in the element's own text counts, so a member named
        // 'staticCount' is treated as static through its name alone.
        if (text != null && text.contains("static")) {
            return true;
        }

        // 检查元素前面的文本
        PsiElement prevSibling = element.getPrevSibling();
        // Walks back across whitespace and comments only, stopping at the first other sibling, and
        // a comment that mentions 'static' marks the element as static.
        while (prevSibling instanceof PsiWhiteSpace || prevSibling instanceof PsiComment) {
            if (prevSibling instanceof PsiComment) {
                String commentText = prevSibling.getText();
                if (commentText != null && commentText.contains("static")) {
                    return true;
                }
            }
            prevSibling = prevSibling.getPrevSibling();
        }

        return false;
    }

    /**
     * 获取支持的语言ID
     */
    public String getLanguageId() {
        // A fixed id that does not depend on the language of any file.
        return "UNIVERSAL";
    }
}
