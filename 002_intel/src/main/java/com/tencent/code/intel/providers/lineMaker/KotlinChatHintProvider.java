/*
 * Filters Kotlin PSI elements for inline chat hints. An element qualifies only if it starts its
 * own line, is a KtNamedFunction, is not a PsiTypeParameter and has a body. The body test calls
 * hasBody by reflection. The hint always anchors at the element's own start offset.
 */
package com.tencent.code.intel.providers.lineMaker;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.tencent.code.intel.util.PsiUtils;
import com.tencent.code.intel.util.ReflectUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.commons.lang.BooleanUtils;
import org.jetbrains.annotations.NotNull;

public class KotlinChatHintProvider extends CopilotEditorChatHintProvider implements ChatHintBasicCallback {

    private static final String FUNCTION_CLASS_NAME_KOTLIN = "org.jetbrains.kotlin.psi.KtNamedFunction";

    private static final String PSI_TYPE_PARAMETER_CLASS_NAME = "com.intellij.psi.PsiTypeParameter";

    @Override
    protected ChatHintBasicCallback getHandler() {
        return this;
    }

    @Override
    public boolean isInvalidMethod(@NotNull PsiElement element) throws ClassNotFoundException {
        PsiElement prevSibling = element.getPrevSibling();
        // 不在同一行
        if (prevSibling != null && (!(prevSibling instanceof PsiWhiteSpace) || !prevSibling.textContains('\n'))) {
            return true;
        }

        if (PsiUtils.instanceOf(element, FUNCTION_CLASS_NAME_KOTLIN)) {
            return PsiUtils.instanceOf(element, PSI_TYPE_PARAMETER_CLASS_NAME) || isInvalidJavaMethod(element);
        }

        return true;
    }

    @Override
    public int getAnchorOffset(@NotNull PsiElement element) {
        return element.getTextRange().getStartOffset();
    }

    private static boolean isInvalidJavaMethod(@NotNull PsiElement element) {
        try {
            Class<?> elementClass = element.getClass();
            // Resolved by name on the element's runtime class; if no hasBody method is found, the
            // function is treated as valid.
            Method hasBody = ReflectUtil.getMethod(elementClass, "hasBody");
            if (hasBody == null) {
                return false;
            }
            Object result = hasBody.invoke(element);
            // Any result other than Boolean.TRUE, including null, marks the function as bodiless
            // and therefore invalid.
            return !BooleanUtils.isTrue((Boolean) result);
        } catch (IllegalAccessException | InvocationTargetException e) {
            // A failed reflective call also leaves the function valid.
            return false;
        }
    }
}
