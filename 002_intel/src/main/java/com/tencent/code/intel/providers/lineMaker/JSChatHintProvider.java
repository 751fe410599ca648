/*
 * Gives the chat hint base provider its JavaScript and TypeScript rules, acting as its own
 * ChatHintBasicCallback. PSI classes are matched by fully qualified class-name strings through
 * PsiUtils.instanceOf, which is why both methods declare ClassNotFoundException. isInvalidMethod
 * decides which elements get a hint, and getAnchorOffset decides where each hint is placed.
 */
package com.tencent.code.intel.providers.lineMaker;

import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.tencent.code.intel.util.PsiUtils;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("UnstableApiUsage")
public class JSChatHintProvider extends CopilotEditorChatHintProvider implements ChatHintBasicCallback {
	private static final String FUNCTION_CLASS_NAME_TS = "com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptFunctionImpl";
	private static final String FUNCTION_CLASS_NAME_TS_FUNC_EXPRESSION = "com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptFunctionExpressionImpl";
	private static final String FUNCTION_CLASS_NAME_JS = "com.intellij.lang.javascript.psi.impl.JSFunctionImpl";
	private static final String FUNCTION_CLASS_NAME_JS_FUNC_EXPRESSION = "com.intellij.lang.javascript.psi.impl.JSFunctionExpressionImpl";
	private static final String VAR_CLASS_NAME_TS = "com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptVariableImpl";
	private static final String VAR_CLASS_NAME_JS = "com.intellij.lang.javascript.psi.impl.JSVariableImpl";
	private static final String LEAF_ELEMENT_CLASS_NAME = "com.intellij.psi.impl.source.tree.LeafPsiElement";

	protected ChatHintBasicCallback getHandler() {
		return this;
	}

	/**
	 * Checked in order. An element that is not a function expression is invalid when it has a
	 * previous sibling that is not whitespace containing a newline, so it must start its own line.
	 * A leaf is valid only under a JS function expression. A function expression is valid only
	 * directly inside a TS or JS variable. Anything else must be a TS or JS function. Elements
	 * that survive these checks still go through the build-version check.
	 */
	public boolean isInvalidMethod(@NotNull PsiElement element) throws ClassNotFoundException {
		PsiElement prevSibling = element.getPrevSibling();
		if (!PsiUtils.instanceOf(element, new String[] { FUNCTION_CLASS_NAME_TS_FUNC_EXPRESSION,
				FUNCTION_CLASS_NAME_JS_FUNC_EXPRESSION }) && prevSibling != null
				&& (!(prevSibling instanceof PsiWhiteSpace) || !prevSibling.textContains('\n'))) {
			return true;
		} else if (PsiUtils.instanceOf(element, new String[] { LEAF_ELEMENT_CLASS_NAME })) {
			if (element.getParent() == null || !PsiUtils.instanceOf(element.getParent(),
					new String[] { FUNCTION_CLASS_NAME_JS_FUNC_EXPRESSION })) {
				return true;
			}
		} else if (PsiUtils.instanceOf(element, new String[] { FUNCTION_CLASS_NAME_TS_FUNC_EXPRESSION,
				FUNCTION_CLASS_NAME_JS_FUNC_EXPRESSION })) {
			if (element.getParent() == null || !PsiUtils.instanceOf(element.getParent(),
					new String[] { VAR_CLASS_NAME_TS, VAR_CLASS_NAME_JS })) {
				return true;
			}
		} else if (!PsiUtils.instanceOf(element, new String[] { FUNCTION_CLASS_NAME_TS,
				FUNCTION_CLASS_NAME_JS })) {
			return true;
		}
		return isInvalidJavaScriptMethod(element);
	}

	/**
	 * Function declarations and leaves anchor at their own start. Function expressions anchor at
	 * their parent, or at the grandparent when the parent is a JS variable; a TS variable parent
	 * is not lifted this way.
	 */
	public int getAnchorOffset(@NotNull PsiElement element) throws ClassNotFoundException {
		if (PsiUtils.instanceOf(element, new String[] { FUNCTION_CLASS_NAME_TS, FUNCTION_CLASS_NAME_JS,
				LEAF_ELEMENT_CLASS_NAME })) {
			return element.getTextRange().getStartOffset();
		} else {
			if (PsiUtils.instanceOf(element, new String[] { FUNCTION_CLASS_NAME_JS_FUNC_EXPRESSION,
					FUNCTION_CLASS_NAME_TS_FUNC_EXPRESSION })) {
				PsiElement parent = element.getParent();
				if (parent != null) {
					if (PsiUtils.instanceOf(element.getParent(), new String[] { VAR_CLASS_NAME_JS })
							&& parent.getParent() != null) {
						return parent.getParent().getTextRange().getStartOffset();
					} else {
						return element.getParent().getTextRange().getStartOffset();
					}
				} else {
					return element.getTextRange().getStartOffset();
				}
			} else {
				// For other elements, leading comments and whitespace are skipped, so a hint lands
				// on the first code child rather than a doc comment. If there are no such
				// children, the element's own start is used.
				PsiElement[] children = element.getChildren();

				for (int index = 0; index < children.length; ++index) {
					PsiElement child = children[index];
					if (!(child instanceof PsiComment) && !(child instanceof PsiWhiteSpace)) {
						return child.getTextRange().getStartOffset();
					}
				}

				return element.getTextRange().getStartOffset();
			}
		}
	}

	// Function elements count as invalid only on IDE builds before 223.
	private static boolean isInvalidJavaScriptMethod(@NotNull PsiElement element) {
		return PsiUtils.instanceOf(element,
				new String[] { FUNCTION_CLASS_NAME_JS, FUNCTION_CLASS_NAME_TS, FUNCTION_CLASS_NAME_JS_FUNC_EXPRESSION,
						FUNCTION_CLASS_NAME_TS_FUNC_EXPRESSION })
				&& ApplicationInfo.getInstance().getBuild().getBaselineVersion() < 223;
	}
}
