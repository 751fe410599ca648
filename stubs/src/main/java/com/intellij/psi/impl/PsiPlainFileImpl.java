// Stand-in for the host API (com.intellij.psi.impl.PsiPlainFileImpl): a file's PSI as a flat list of tokens over its document.
package com.intellij.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageUtil;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.tree.IElementType;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIManager;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The children of the file are its tokens: white space, comments, string literals, words and single
 * symbols, read again from the document whenever its text has changed. There is no deeper tree.
 */
public class PsiPlainFileImpl extends UserDataHolderBase implements PsiFile, FileViewProvider, ASTNode {
    private static final Set<String> HASH_COMMENTS = Set.of("Python", "Shell Script", "ruby", "yaml");
    private static final Set<String> SLASH_COMMENTS = Set.of("JAVA", "kotlin", "go", "JavaScript", "TypeScript",
            "TypeScript JSX", "ObjectiveC", "CSS", "SCSS", "PHP", "Rust", "Vue");
    private final Project project;
    private final VirtualFile file;
    private final Document document;
    private final Language language;
    private final IElementType fileType;
    private List<Leaf> leaves = List.of();
    private long parsedStamp = -1;

    public PsiPlainFileImpl(Project project, VirtualFile file, Document document) {
        this.project = project;
        this.file = file;
        this.document = document;
        Language fileLanguage = LanguageUtil.getFileLanguage(file);
        this.language = fileLanguage != null ? fileLanguage : Language.findLanguageByID("TEXT");
        this.fileType = new IElementType("FILE", language);
    }

    private synchronized List<Leaf> leaves() {
        if (parsedStamp != document.getModificationStamp()) {
            leaves = tokenize(document.getText());
            parsedStamp = document.getModificationStamp();
        }
        return leaves;
    }

    private List<Leaf> tokenize(String text) {
        boolean hash = HASH_COMMENTS.contains(language.getID());
        boolean slash = SLASH_COMMENTS.contains(language.getID());
        List<Leaf> result = new ArrayList<>();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            int end = i + 1;
            String type = "SYMBOL";
            if (Character.isWhitespace(c)) {
                while (end < text.length() && Character.isWhitespace(text.charAt(end))) {
                    end++;
                }
                type = "WHITE_SPACE";
            } else if (hash && c == '#' || slash && text.startsWith("//", i)) {
                end = text.indexOf('\n', i);
                end = end < 0 ? text.length() : end;
                type = "COMMENT";
            } else if (slash && text.startsWith("/*", i)) {
                end = text.indexOf("*/", i + 2);
                end = end < 0 ? text.length() : end + 2;
                type = "COMMENT";
            } else if (c == '"' || c == '\'') {
                while (end < text.length() && text.charAt(end) != c && text.charAt(end) != '\n') {
                    end += text.charAt(end) == '\\' && end + 1 < text.length() ? 2 : 1;
                }
                end = Math.min(text.length(), end + 1);
                type = "STRING";
            } else if (Character.isLetterOrDigit(c) || c == '_' || c == '$') {
                while (end < text.length() && (Character.isLetterOrDigit(text.charAt(end)) || text.charAt(end) == '_' || text.charAt(end) == '$')) {
                    end++;
                }
                type = "WORD";
            }
            Leaf leaf = switch (type) {
                case "WHITE_SPACE" -> new WhiteSpace(result.size(), i, end);
                case "COMMENT" -> new Comment(result.size(), i, end);
                default -> new Leaf(result.size(), i, end, new IElementType(type, language));
            };
            result.add(leaf);
            i = end;
        }
        return result;
    }

    /** The token at the offset, or null past the end of the text. */
    public PsiElement findElementAt(int offset) {
        for (Leaf leaf : leaves()) {
            if (leaf.start <= offset && offset < leaf.end) {
                return leaf;
            }
        }
        return null;
    }

    @Override
    public Project getProject() {
        return project;
    }

    @Override
    public Language getLanguage() {
        return language;
    }

    @Override
    public String getName() {
        return file.getName();
    }

    @Override
    public VirtualFile getVirtualFile() {
        return file;
    }

    @Override
    public Document getDocument() {
        return document;
    }

    @Override
    public FileViewProvider getViewProvider() {
        return this;
    }

    @Override
    public Icon getIcon(int flags) {
        Icon icon = UIManager.getIcon("FileView.fileIcon");
        return icon != null ? icon : new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
    }

    @Override
    public PsiElement getParent() {
        return null;
    }

    @Override
    public PsiElement[] getChildren() {
        return leaves().toArray(PsiElement.EMPTY_ARRAY);
    }

    @Override
    public PsiElement getPrevSibling() {
        return null;
    }

    @Override
    public PsiElement getNextSibling() {
        return null;
    }

    @Override
    public PsiFile getContainingFile() {
        return this;
    }

    @Override
    public TextRange getTextRange() {
        return new TextRange(0, document.getTextLength());
    }

    @Override
    public String getText() {
        return document.getText();
    }

    @Override
    public ASTNode getNode() {
        return this;
    }

    @Override
    public IElementType getElementType() {
        return fileType;
    }

    @Override
    public PsiElement getPsi() {
        return this;
    }

    @Override
    public boolean isValid() {
        return file.isValid();
    }

    @Override
    public String toString() {
        return "PsiFile:" + getName();
    }

    private class Leaf extends UserDataHolderBase implements PsiElement, ASTNode {
        private final int index;
        private final int start;
        private final int end;
        private final IElementType type;
        private final long stamp = document.getModificationStamp();

        Leaf(int index, int start, int end, IElementType type) {
            this.index = index;
            this.start = start;
            this.end = end;
            this.type = type;
        }

        @Override
        public Project getProject() {
            return project;
        }

        @Override
        public Language getLanguage() {
            return language;
        }

        @Override
        public PsiElement getParent() {
            return PsiPlainFileImpl.this;
        }

        @Override
        public PsiElement[] getChildren() {
            return PsiElement.EMPTY_ARRAY;
        }

        @Override
        public PsiElement getPrevSibling() {
            return isValid() && index > 0 ? leaves().get(index - 1) : null;
        }

        @Override
        public PsiElement getNextSibling() {
            return isValid() && index + 1 < leaves().size() ? leaves().get(index + 1) : null;
        }

        @Override
        public PsiFile getContainingFile() {
            return PsiPlainFileImpl.this;
        }

        @Override
        public TextRange getTextRange() {
            return new TextRange(start, end);
        }

        @Override
        public String getText() {
            return isValid() ? document.getText().substring(start, end) : "";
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

        /** A token stays valid until the document changes. */
        @Override
        public boolean isValid() {
            return stamp == document.getModificationStamp() && PsiPlainFileImpl.this.isValid();
        }

        @Override
        public String toString() {
            return type + "('" + getText() + "')";
        }
    }

    private class WhiteSpace extends Leaf implements PsiWhiteSpace {
        WhiteSpace(int index, int start, int end) {
            super(index, start, end, new IElementType("WHITE_SPACE", language));
        }
    }

    private class Comment extends Leaf implements PsiComment {
        Comment(int index, int start, int end) {
            super(index, start, end, new IElementType("COMMENT", language));
        }
    }
}
