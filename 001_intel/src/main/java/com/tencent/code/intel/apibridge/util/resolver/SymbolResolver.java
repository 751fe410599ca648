/*
 * Per-language contract that maps a PSI element to its LSP symbol kind, name identifier and
 * display name.
 */
package com.tencent.code.intel.apibridge.util.resolver;

import com.intellij.psi.PsiElement;

import org.eclipse.lsp4j.SymbolKind;

public interface SymbolResolver {

    SymbolKind resolveSymbolKind(PsiElement element);

    PsiElement resolveNameIdentifier(PsiElement element);

    String resolveName(PsiElement element);
}
