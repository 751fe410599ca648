/*
 * Contract for a language handler: supports tests a file, collectCompletionItems returns items for
 * an offset capped by maxCount, and getLanguageId names the language.
 */
package com.tencent.code.intel.manager.code.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.editor.Document;
import com.intellij.psi.PsiFile;

import java.util.List;

public interface LanguageCompletionHandler {

    boolean supports(PsiFile file);

    List<LookupElement> collectCompletionItems(
        PsiFile file,
        Document document,
        int offset,
        int maxCount
    );

    String getLanguageId();
}
