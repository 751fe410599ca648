// Stand-in for the host API (com.intellij.codeInsight.lookup.Lookup): only what the plug-in uses.
package com.intellij.codeInsight.lookup;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import java.util.List;

/** A completion list shown in an editor. */
public interface Lookup {
    Editor getEditor();

    PsiFile getPsiFile();

    Project getProject();

    List<LookupElement> getItems();

    LookupElement getCurrentItem();

    int getLookupStart();
}
