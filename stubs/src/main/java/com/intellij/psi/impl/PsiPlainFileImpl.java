// Stand-in for the host API (com.intellij.psi.impl.PsiPlainFileImpl): a file's PSI, its tokens over its document and, for the languages the plug-in's providers serve, classes, functions and references by name.
package com.intellij.psi.impl;

import com.goide.psi.GoTypeSpec;
import com.goide.psi.impl.GoFunctionDeclarationImpl;
import com.goide.psi.impl.GoMethodDeclarationImpl;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageUtil;
import com.intellij.lang.javascript.psi.JSClass;
import com.intellij.lang.javascript.psi.impl.JSFunctionImpl;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiCodeBlock;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifierList;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.search.FileTypeIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyFunction;
import org.jetbrains.kotlin.psi.KtClass;
import org.jetbrains.kotlin.psi.KtNamedFunction;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIManager;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The file is read again from the document whenever its text has changed: first into tokens (white space, comments,
 * string literals, words and single symbols), then, for Java, Kotlin, Python, Go, JavaScript and TypeScript, into
 * classes and functions (with their members and bodies) whose other words are references, resolved by name.
 */
public class PsiPlainFileImpl extends UserDataHolderBase implements PsiFile, FileViewProvider, ASTNode {
    private static final Set<String> HASH_COMMENTS = Set.of("Python", "Shell Script", "ruby", "yaml");
    private static final Set<String> SLASH_COMMENTS = Set.of("JAVA", "kotlin", "go", "JavaScript", "TypeScript",
            "TypeScript JSX", "ObjectiveC", "CSS", "SCSS", "PHP", "Rust", "Vue");
    /** The words that open a class declaration, by language; the languages of the code model. */
    private static final Map<String, Set<String>> CLASS_WORDS = Map.of("JAVA", Set.of("class", "interface", "enum", "record"),
            "kotlin", Set.of("class", "interface", "object"), "Python", Set.of("class"), "go", Set.of("type"),
            "JavaScript", Set.of("class"), "TypeScript", Set.of("class", "interface"), "TypeScript JSX", Set.of("class", "interface"));
    private static final Map<String, String> FUNCTION_WORDS = Map.of("kotlin", "fun", "Python", "def", "go", "func",
            "JavaScript", "function", "TypeScript", "function", "TypeScript JSX", "function");
    /** Languages whose class members are methods written "name(...) {...}", without a word before them. */
    private static final Set<String> METHODS_BY_PARENTHESIS = Set.of("JAVA", "JavaScript", "TypeScript", "TypeScript JSX");
    /** The symbols that may stand between the words of a declaration's head: types, generics, annotations. */
    private static final Set<String> HEAD_SYMBOLS = Set.of("<", ">", ",", ".", "[", "]", "?", "*", "&", ":", "|");
    /** Words of these languages that are not names. */
    private static final Set<String> KEYWORDS = Set.of("abstract", "and", "as", "assert", "async", "await", "boolean", "break",
            "byte", "case", "catch", "char", "chan", "class", "const", "continue", "def", "default", "defer", "del", "do", "double",
            "elif", "else", "enum", "except", "export", "extends", "false", "False", "final", "finally", "float", "for", "from", "fun",
            "func", "function", "go", "if", "implements", "import", "in", "instanceof", "int", "interface", "is", "lambda", "let",
            "long", "new", "nil", "None", "not", "null", "object", "or", "override", "package", "pass", "private", "protected",
            "public", "raise", "range", "record", "return", "self", "short", "static", "struct", "super", "switch", "synchronized",
            "this", "throw", "throws", "true", "True", "try", "type", "typeof", "val", "var", "void", "when", "while", "with", "yield");
    private final Project project;
    private final VirtualFile file;
    private final Document document;
    private final Language language;
    private final IElementType fileType;
    private List<LeafPsiElement> leaves = List.of();
    private List<PsiElement> children = List.of();
    private Map<String, PsiElement> declarations = Map.of();
    private long parsedStamp = -1;
    // the parse under way: the text, its tokens' texts and whether a token is white space or a comment
    private String text;
    private String[] words;
    private boolean[] trivia;

    public PsiPlainFileImpl(Project project, VirtualFile file, Document document) {
        this.project = project;
        this.file = file;
        this.document = document;
        Language fileLanguage = LanguageUtil.getFileLanguage(file);
        this.language = fileLanguage != null ? fileLanguage : Language.findLanguageByID("TEXT");
        this.fileType = new IElementType("FILE", language);
    }

    private synchronized void parse() {
        if (parsedStamp != document.getModificationStamp()) {
            text = document.getText();
            leaves = tokenize(text);
            words = new String[leaves.size()];
            trivia = new boolean[leaves.size()];
            for (int i = 0; i < words.length; i++) {
                TextRange range = leaves.get(i).getTextRange();
                words[i] = text.substring(range.getStartOffset(), range.getEndOffset());
                trivia[i] = leaves.get(i) instanceof PsiWhiteSpace || leaves.get(i) instanceof PsiComment;
            }
            List<PsiElement> top = List.copyOf(build(0, leaves.size(), false, -1));
            for (int i = 0; i < top.size(); i++) {
                ((TreeElement) top.get(i)).adopt(this, top, i);
            }
            Map<String, PsiElement> named = new HashMap<>();
            collectDeclarations(top, named);
            children = top;
            declarations = named;
            parsedStamp = document.getModificationStamp();
            text = null;
        }
    }

    private List<LeafPsiElement> tokenize(String text) {
        boolean hash = HASH_COMMENTS.contains(language.getID());
        boolean slash = SLASH_COMMENTS.contains(language.getID());
        List<LeafPsiElement> result = new ArrayList<>();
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
            LeafPsiElement leaf = switch (type) {
                case "WHITE_SPACE" -> new WhiteSpace(i, end);
                case "COMMENT" -> new Comment(i, end);
                default -> new LeafPsiElement(this, i, end, new IElementType(type, language));
            };
            result.add(leaf);
            i = end;
        }
        return result;
    }

    // ---- the code model: classes, functions and references, read from the tokens

    /** A declaration found in the tokens: its kind (CLASS, FUNCTION or METHOD, a Go function with a receiver), name token, block braces and end. */
    private record Declaration(String kind, int name, int open, int close, int end) {
    }

    /**
     * The elements of the tokens from..to: the declarations found there as composites, the names as references, the rest as
     * tokens. Members are methods when inClass; head is the part of a declaration before its body (it declares nothing more).
     */
    private List<PsiElement> build(int from, int to, boolean inClass, int head) {
        List<PsiElement> out = new ArrayList<>();
        boolean model = CLASS_WORDS.containsKey(language.getID());
        int previous = -1;
        for (int i = from; i < to; ) {
            Declaration declaration = !model || trivia[i] || head >= 0 || !statementStart(previous, i) ? null : declaration(i, to, inClass);
            if (declaration == null) {
                out.add(trivia[i] || !model || i == head || !isName(i) ? leaves.get(i)
                        : new Reference(List.of(leaves.get(i))));
                previous = trivia[i] ? previous : i;
                i++;
                continue;
            }
            // the comments just before a declaration are its first part, as the host binds them (not in Go or Python)
            int first = out.size();
            while (!language.getID().equals("go") && !language.getID().equals("Python") && first > 0 && (out.get(first - 1) instanceof PsiComment
                    || out.get(first - 1) instanceof PsiWhiteSpace space && first > 1 && out.get(first - 2) instanceof PsiComment
                    && space.getText().indexOf('\n') == space.getText().lastIndexOf('\n'))) {
                first--;
            }
            List<PsiElement> parts = new ArrayList<>(out.subList(first, out.size()));
            out.subList(first, out.size()).clear();
            boolean isClass = declaration.kind.equals("CLASS");
            if (declaration.close >= 0) { // a class's members are its own parts, a function's body is a block
                parts.addAll(build(i, isClass ? declaration.open + 1 : declaration.open, false, declaration.name));
                List<PsiElement> inner = build(declaration.open + 1, declaration.close, isClass, -1);
                if (isClass) {
                    parts.addAll(inner);
                    parts.add(leaves.get(declaration.close));
                } else {
                    List<PsiElement> block = new ArrayList<>(List.of(leaves.get(declaration.open)));
                    block.addAll(inner);
                    block.add(leaves.get(declaration.close));
                    parts.add(language.getID().equals("JAVA") ? new PsiCodeBlockImpl(block) : new CompositePsiElement("BLOCK", block, null));
                }
            } else if (declaration.open >= 0) { // Python: the head to the colon, then the indented block
                parts.addAll(build(i, declaration.open + 1, false, declaration.name));
                parts.addAll(build(declaration.open + 1, declaration.end, isClass, -1));
            } else {
                parts.addAll(build(i, declaration.end, false, declaration.name));
            }
            out.add(create(declaration.kind, parts, leaves.get(declaration.name)));
            previous = declaration.end - 1;
            i = declaration.end;
        }
        return out;
    }

    private PsiElement create(String kind, List<PsiElement> parts, PsiElement name) {
        boolean isClass = kind.equals("CLASS");
        return switch (language.getID()) {
            case "JAVA" -> isClass ? new PsiClassImpl(parts, name) : new PsiMethodImpl(parts, name);
            case "kotlin" -> isClass ? new KtClass(parts, name) : new KtNamedFunction(parts, name);
            case "Python" -> isClass ? new PyClassImpl(parts, name) : new PyFunctionImpl(parts, name);
            case "go" -> isClass ? new GoTypeSpecImpl(parts, name) : kind.equals("METHOD") ? new GoMethodDeclarationImpl(parts, name)
                    : new GoFunctionDeclarationImpl(parts, name);
            default -> isClass ? new JSClassImpl(parts, name) : new JSFunctionImpl(parts, name);
        };
    }

    /** A word that can name something: not a keyword, not a number. */
    private boolean isName(int i) {
        return isWord(i) && !Character.isDigit(words[i].charAt(0)) && !KEYWORDS.contains(words[i]);
    }

    private boolean isWord(int i) {
        char c = words[i].charAt(0);
        return Character.isLetterOrDigit(c) || c == '_' || c == '$';
    }

    /** A declaration can start after a semicolon or a brace, or on a new line where lines end statements. */
    private boolean statementStart(int previous, int i) {
        return previous < 0 || words[previous].equals(";") || words[previous].equals("{") || words[previous].equals("}")
                || !language.getID().equals("JAVA") && newlineBetween(previous, i);
    }

    private boolean newlineBetween(int a, int b) {
        return text.substring(leaves.get(a).getTextRange().getEndOffset(), leaves.get(b).getTextRange().getStartOffset()).indexOf('\n') >= 0;
    }

    private int next(int i, int to) {
        while (i < to && trivia[i]) {
            i++;
        }
        return i;
    }

    /** The closing bracket of the one at open, or the last token when it is not closed. */
    private int match(int open, int to) {
        String opening = words[open];
        String closing = opening.equals("(") ? ")" : opening.equals("[") ? "]" : "}";
        int depth = 0;
        for (int i = open; i < to; i++) {
            if (!trivia[i] && words[i].equals(opening)) {
                depth++;
            } else if (!trivia[i] && words[i].equals(closing) && --depth == 0) {
                return i;
            }
        }
        return to - 1;
    }

    /** The declaration whose head starts at token i: annotations, modifiers and types, then a class or function word, or a method name. */
    private Declaration declaration(int i, int to, boolean inClass) {
        String id = language.getID();
        for (int j = i; j < to; ) {
            String word = words[j];
            if (word.equals("@")) { // an annotation or decorator, with its arguments
                j = next(j + 1, to);
                while (j < to && (isWord(j) || words[j].equals("."))) {
                    j = next(j + 1, to);
                }
                j = j < to && words[j].equals("(") ? next(match(j, to) + 1, to) : j;
                continue;
            }
            if (!isWord(j)) {
                if (!HEAD_SYMBOLS.contains(word)) {
                    return null;
                }
                j = next(j + 1, to);
                continue;
            }
            int after = next(j + 1, to);
            if (CLASS_WORDS.get(id).contains(word) && (j == i || !words[j - 1].equals("."))) {
                return after < to && isName(after) ? body("CLASS", i, after, next(after + 1, to), to) : null;
            }
            if (word.equals(FUNCTION_WORDS.get(id))) {
                boolean receiver = id.equals("go") && after < to && words[after].equals("(");
                int k = receiver ? next(match(after, to) + 1, to) : after;
                int name = -1;
                for (; k < to && !words[k].equals("("); k = next(k + 1, to)) {
                    if (words[k].equals("[")) { // type parameters
                        k = match(k, to);
                    } else if (isWord(k)) {
                        name = k;
                    } else if (!HEAD_SYMBOLS.contains(words[k])) {
                        return null;
                    }
                }
                return name < 0 || k >= to ? null : body(receiver ? "METHOD" : "FUNCTION", i, name, k, to);
            }
            if (inClass && METHODS_BY_PARENTHESIS.contains(id) && after < to && words[after].equals("(") && isName(j)) {
                Declaration method = body("FUNCTION", i, j, after, to);
                // a method without a body ends with ";" and has a type or modifier before its name
                return method == null || method.close >= 0 || j > i ? method : null;
            }
            if (after < to && !id.equals("JAVA") && newlineBetween(j, after)) {
                return null;
            }
            j = after;
        }
        return null;
    }

    /** The rest of a declaration after its name, from token k: up to its block in braces, or its indented block, or the end of its line or statement. */
    private Declaration body(String kind, int start, int name, int k, int to) {
        String id = language.getID();
        boolean lineEnds = id.equals("kotlin") || id.equals("go") || kind.equals("CLASS") && !id.equals("JAVA");
        int last = name;
        for (; k < to; last = k, k = next(k + 1, to)) {
            String word = words[k];
            if (lineEnds && newlineBetween(last, k)) {
                return new Declaration(kind, name, -1, -1, last + 1);
            }
            if (id.equals("Python") && word.equals(":")) {
                return new Declaration(kind, name, k, -1, indentedBlockEnd(start, k, to));
            }
            if (word.equals("{")) {
                int close = match(k, to);
                return new Declaration(kind, name, k, close, close + 1);
            }
            if (word.equals("(") || word.equals("[")) {
                k = match(k, to);
            } else if (word.equals(";")) {
                return kind.equals("FUNCTION") && !METHODS_BY_PARENTHESIS.contains(id) ? null : new Declaration(kind, name, -1, -1, k + 1);
            } else if (word.equals("=") && id.equals("kotlin")) { // an expression body, to the end of the line
                int end = k;
                for (int j = next(k + 1, to); j < to && !newlineBetween(end, j); j = next(end + 1, to)) {
                    end = words[j].equals("(") || words[j].equals("{") || words[j].equals("[") ? match(j, to) : j;
                }
                return new Declaration(kind, name, -1, -1, end + 1);
            } else if (word.equals("}") || word.equals("=")) {
                return null;
            }
        }
        return null;
    }

    /** The end of a Python block: after the last line below the head that is indented more than the head's line. */
    private int indentedBlockEnd(int head, int colon, int to) {
        int indent = indentOf(head);
        int end = colon + 1;
        for (int k = next(colon + 1, to); k < to; k = next(k + 1, to)) {
            if (newlineBetween(end - 1, k) && indentOf(k) <= indent) {
                break;
            }
            end = k + 1;
        }
        return end;
    }

    private int indentOf(int token) {
        int offset = leaves.get(token).getTextRange().getStartOffset();
        int lineStart = text.lastIndexOf('\n', offset - 1) + 1;
        int indent = 0;
        while (lineStart + indent < offset && (text.charAt(lineStart + indent) == ' ' || text.charAt(lineStart + indent) == '\t')) {
            indent++;
        }
        return indent;
    }

    /** The classes and functions by name, the outer first. */
    private static void collectDeclarations(List<PsiElement> elements, Map<String, PsiElement> named) {
        for (PsiElement element : elements) {
            if (element instanceof CompositePsiElement composite && composite.getNameIdentifier() != null) {
                named.putIfAbsent(composite.getName(), composite);
            }
            if (element instanceof CompositePsiElement) {
                collectDeclarations(List.of(element.getChildren()), named);
            }
        }
    }

    /** The class or function of that name: in this file, else in another file of the project in the same language. */
    private PsiElement resolve(String name) {
        parse();
        PsiElement own = declarations.get(name);
        if (own != null) {
            return own;
        }
        for (VirtualFile other : FileTypeIndex.getFiles(file.getFileType(), GlobalSearchScope.projectScope(project))) {
            if (!other.equals(file) && PsiManager.getInstance(project).findFile(other) instanceof PsiPlainFileImpl psi) {
                psi.parse();
                if (psi.declarations.containsKey(name)) {
                    return psi.declarations.get(name);
                }
            }
        }
        return null;
    }

    /** The token at the offset, or null past the end of the text. */
    public PsiElement findElementAt(int offset) {
        parse();
        for (LeafPsiElement leaf : leaves) {
            if (leaf.getTextRange().getStartOffset() <= offset && offset < leaf.getTextRange().getEndOffset()) {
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
    public synchronized PsiElement[] getChildren() {
        parse();
        return children.toArray(PsiElement.EMPTY_ARRAY);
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

    private class WhiteSpace extends LeafPsiElement implements PsiWhiteSpace {
        WhiteSpace(int start, int end) {
            super(PsiPlainFileImpl.this, start, end, new IElementType("WHITE_SPACE", language));
        }
    }

    private class Comment extends LeafPsiElement implements PsiComment {
        Comment(int start, int end) {
            super(PsiPlainFileImpl.this, start, end, new IElementType("COMMENT", language));
        }
    }

    /** A name used in the code: it refers to the class or function of that name. */
    private class Reference extends CompositePsiElement implements PsiReference {
        Reference(List<PsiElement> name) {
            super("REFERENCE", name, null);
        }

        @Override
        public PsiReference getReference() {
            return this;
        }

        @Override
        public PsiElement getElement() {
            return this;
        }

        @Override
        public PsiElement resolve() {
            return isValid() ? PsiPlainFileImpl.this.resolve(getText()) : null;
        }
    }

    private static final class PsiClassImpl extends CompositePsiElement implements PsiClass {
        PsiClassImpl(List<PsiElement> children, PsiElement name) {
            super("CLASS", children, name);
        }

        @Override
        public PsiModifierList getModifierList() {
            return null;
        }
    }

    private static final class PsiMethodImpl extends CompositePsiElement implements PsiMethod {
        PsiMethodImpl(List<PsiElement> children, PsiElement name) {
            super("METHOD", children, name);
        }

        /** There are no types in this code model. */
        @Override
        public PsiType getReturnType() {
            return null;
        }

        @Override
        public PsiCodeBlock getBody() {
            PsiElement[] parts = getChildren();
            return parts[parts.length - 1] instanceof PsiCodeBlock body ? body : null;
        }

        @Override
        public PsiModifierList getModifierList() {
            return null;
        }
    }

    private static final class PsiCodeBlockImpl extends CompositePsiElement implements PsiCodeBlock {
        PsiCodeBlockImpl(List<PsiElement> children) {
            super("CODE_BLOCK", children, null);
        }
    }

    private static final class PyClassImpl extends CompositePsiElement implements PyClass {
        PyClassImpl(List<PsiElement> children, PsiElement name) {
            super("CLASS_DECLARATION", children, name);
        }
    }

    private static final class PyFunctionImpl extends CompositePsiElement implements PyFunction {
        PyFunctionImpl(List<PsiElement> children, PsiElement name) {
            super("FUNCTION_DECLARATION", children, name);
        }
    }

    private static final class GoTypeSpecImpl extends CompositePsiElement implements GoTypeSpec {
        GoTypeSpecImpl(List<PsiElement> children, PsiElement name) {
            super("TYPE_SPEC", children, name);
        }
    }

    private static final class JSClassImpl extends CompositePsiElement implements JSClass {
        JSClassImpl(List<PsiElement> children, PsiElement name) {
            super("CLASS", children, name);
        }
    }
}
