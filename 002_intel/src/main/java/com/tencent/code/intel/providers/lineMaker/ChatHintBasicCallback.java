/*
 * Defines two per-element checks, each allowed to throw ClassNotFoundException: whether an element
 * is an invalid method, and its anchor offset.
 */
package com.tencent.code.intel.providers.lineMaker;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public interface ChatHintBasicCallback {
  boolean isInvalidMethod(@NotNull PsiElement element) throws ClassNotFoundException;

  int getAnchorOffset(@NotNull PsiElement element) throws ClassNotFoundException;
}
