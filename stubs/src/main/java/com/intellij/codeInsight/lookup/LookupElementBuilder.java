// Stand-in for the host API (com.intellij.codeInsight.lookup.LookupElementBuilder): only what the plug-in uses.
package com.intellij.codeInsight.lookup;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import javax.swing.Icon;

public final class LookupElementBuilder extends LookupElement {
    private final String lookupString;
    private final PsiElement psiElement;
    private final String tailText;
    private final boolean tailGrayed;
    private final String typeText;

    private LookupElementBuilder(String lookupString, PsiElement psiElement, String tailText, boolean tailGrayed, String typeText) {
        this.lookupString = lookupString;
        this.psiElement = psiElement;
        this.tailText = tailText;
        this.tailGrayed = tailGrayed;
        this.typeText = typeText;
    }

    public static LookupElementBuilder create(PsiElement element, String lookupString) {
        return new LookupElementBuilder(lookupString, element, null, false, null);
    }

    public LookupElementBuilder withTailText(String tailText, boolean grayed) {
        return new LookupElementBuilder(lookupString, psiElement, tailText, grayed, typeText);
    }

    public LookupElementBuilder withTypeText(String typeText) {
        return new LookupElementBuilder(lookupString, psiElement, tailText, tailGrayed, typeText);
    }

    public PsiElement getPsiElement() {
        return psiElement;
    }

    @Override
    public String getLookupString() {
        return lookupString;
    }

    @Override
    public void renderElement(LookupElementPresentation presentation) {
        presentation.setItemText(lookupString);
        presentation.setTailText(tailText, tailGrayed);
        presentation.setTypeText(typeText);
        // Only a file element gets an icon here, its own at flags 0; the platform's builder shows
        // no icon unless one is given to it.
        Icon icon = psiElement instanceof PsiFile file ? file.getIcon(0) : null;
        presentation.setIcon(icon);
    }
}
