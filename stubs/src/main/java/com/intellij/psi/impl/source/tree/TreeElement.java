// Stand-in for the host API (com.intellij.psi.impl.source.tree.TreeElement): an element of a file's code model, valid until its document changes.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

import java.util.List;

public abstract class TreeElement extends UserDataHolderBase implements PsiElement, ASTNode {
    private final IElementType type;
    private PsiElement parent;
    private List<PsiElement> siblings = List.of();
    private int index;

    protected TreeElement(IElementType type) {
        this.type = type;
    }

    /** Stand-in helper: the element becomes the index-th of the parent's children. */
    public void adopt(PsiElement parent, List<PsiElement> siblings, int index) {
        this.parent = parent;
        this.siblings = siblings;
        this.index = index;
    }

    @Override
    public Project getProject() {
        return getContainingFile().getProject();
    }

    @Override
    public Language getLanguage() {
        return type.getLanguage();
    }

    @Override
    public PsiElement getParent() {
        return parent;
    }

    @Override
    public PsiElement getPrevSibling() {
        return isValid() && index > 0 ? siblings.get(index - 1) : null;
    }

    @Override
    public PsiElement getNextSibling() {
        return isValid() && index + 1 < siblings.size() ? siblings.get(index + 1) : null;
    }

    @Override
    public String getText() {
        // The platform takes a node's text from the node itself, even when it is invalid; here it
        // is read from the document, and an invalid element gives an empty string and null
        // siblings.
        return isValid() ? getContainingFile().getViewProvider().getDocument().getText(getTextRange()) : "";
    }

    @Override
    public ASTNode getNode() {
        return this;
    }

    @Override
    public IElementType getElementType() {
        return type;
    }

    @Override
    public PsiElement getPsi() {
        return this;
    }

    @Override
    public String toString() {
        return type + "('" + getText() + "')";
    }
}
