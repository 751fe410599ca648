/*
 * Works out facts about the file shown in an IDE editor: a short language id, a path relative to a
 * source or content root, a file URI, the selected text, the visible text range, and indentation.
 * getFileInfo and getCurCompleteFileInfo follow the same path. They resolve the editor, then its
 * Document, then the PsiFile. From there getFileName gives the relative path and findLanguageId
 * gives the language, and the results are packed into an EditorFileInfo. The only shared state is
 * two static lookup tables, filled once when the class loads and only read afterwards.
 * formatCodeIndent uses getLineIndent to line pasted code up with an existing document line.
 */
package com.tencent.code.intel.util;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.VisualPosition;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.tencent.code.intel.bean.item.VirtualFileUriBean;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.EditorFileInfo;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.FileContentType;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class DocumentUtils {

    /**
     * Maps IDE language display names to lowercase language ids, for example "TypeScript JSX" to
     * "typescriptreact". Keys are matched exactly and are case-sensitive, which is why both "Ruby"
     * and "ruby" are listed.
     */
    private static final Map<String, String> languageMap = new HashMap<>() {{
        put("ObjectiveC", "c");
        put("C", "c");
        put("C++", "cpp");
        put("CPP", "cpp");
        put("C/C++", "cpp");
        put("CSS", "css");
        put("Go", "go");
        put("Golang", "go");
        put("HTML", "html");
        put("XHTML", "html");
        put("Java", "java");
        put("JavaScript", "javascript");
        put("ECMAScript 6", "javascript");
        put("JavaScript JSX", "javascriptreact");
        put("TypeScript JSX", "typescriptreact");
        put("TypeScript TSX", "typescriptreact");
        put("Python", "python");
        put("SCSS", "scss");
        put("SQL", "sql");
        put("TypeScript", "typescript");
        put("PHP", "php");
        put("Ruby", "ruby");
        put("ruby", "ruby");
        put("Kotlin", "kotlin");
        put("Markdown", "markdown");
        put("Rust", "rust");
        put("Shell Script", "shellscript");
        put("Vue", "vue");
        put("YAML", "yaml");
        put("XML", "xml");
        put("JSON", "json");
    }};

    /**
     * Maps a file extension, without the dot and case-sensitive, to a language id. Some keys are
     * put twice, and the later put replaces the earlier one, so "yml" ends up as "yaml" and "tex"
     * ends up as "tex".
     */
    private static final Map<String, String> suffixLanguageMap = new HashMap<>() {{
        put("abap", "abap");
        put("bat", "bat");
        put("bib", "bibtex");
        put("clj", "clojure");
        put("coffee", "coffeescript");
        put("c", "c");
        put("cpp", "cpp");
        put("cs", "csharp");
        put("yml", "dockercompose");
        put("css", "css");
        put("cu", "cuda-cpp");
        put("diff", "diff");
        put("dockerfile", "dockerfile");
        put("fs", "fsharp");
        put("gitcommit", "git-commit");
        put("gitrebase", "git-rebase");
        put("go", "go");
        put("groovy", "groovy");
        put("hbs", "handlebars");
        put("haml", "haml");
        put("html", "html");
        put("ini", "ini");
        put("java", "java");
        put("js", "javascript");
        put("jsx", "javascriptreact");
        put("json", "json");
        put("jsonc", "jsonc");
        put("jl", "julia");
        put("tex", "latex");
        put("less", "less");
        put("lua", "lua");
        put("makefile", "makefile");
        put("md", "markdown");
        put("m", "objective-c");
        put("mm", "objective-cpp");
        put("pl", "perl");
        put("php", "php");
        put("txt", "plaintext");
        put("ps1", "powershell");
        put("jade", "jade");
        put("pug", "pug");
        put("py", "python");
        put("r", "r");
        put("cshtml", "razor");
        put("rb", "ruby");
        put("rs", "rust");
        put("scss", "scss");
        put("sass", "scss");
        put("shader", "shaderlab");
        put("sh", "shellscript");
        put("slim", "slim");
        put("sql", "sql");
        put("styl", "stylus");
        put("swift", "swift");
        put("ts", "typescript");
        put("tsx", "typescriptreact");
        put("tex", "tex");
        put("vb", "vb");
        put("vue", "vue");
        put("xml", "xml");
        put("xsl", "xsl");
        put("yaml", "yaml");
        put("yml", "yaml");
        put("cmd", "bat");
    }};

    /**
     * get line number
     * @param pos position
     * @param document document
     * @return line number
     */
    public static int getLineNumber(int pos, Document document) {
        if (document.getTextLength() > 0 && pos >= document.getTextLength()) {
            pos = document.getTextLength() - 1;
        }
        return document.getLineNumber(pos);
    }

    /**
     * Counts the characters of leading whitespace as matched by \s, so a tab counts as one. For
     * example, "\t  foo" gives 3, and a line with no leading whitespace gives 0.
     */
    public static int getLineIndent(String line) {
        Pattern pattern = Pattern.compile("^\\s+");
        Matcher m = pattern.matcher(line);
        if (!m.find()) {
            return 0;
        }
        return m.group().length();
    }

    /**
     * Same match as getLineIndent, but returns the whitespace text itself, so the original mix of
     * tabs and spaces is kept; "" when there is none.
     */
    public static String getLineIndentText(String line) {
        Pattern pattern = Pattern.compile("^\\s+");
        Matcher m = pattern.matcher(line);
        if (!m.find()) {
            return "";
        }
        return m.group(0);
    }

    public static String findLanguageId(PsiFile psiFile) {
        CharSequence extension = FileUtilRt.getExtension(psiFile.getName(), null);

        String languageId = languageMap.getOrDefault(extension != null ? getLanguageBySuffix((String) extension) : null, null);
        if (languageId == null) {
            // The fallback chain runs in order and each step only runs while languageId is still
            // null. A missing extension becomes "", which has no table entry and so falls through.
            languageId = getLanguageBySuffix(psiFile.getVirtualFile().getExtension() != null ? psiFile.getVirtualFile().getExtension() : "");
        }
        if (languageId == null) {
            // Next, the IDE's display name for the language, for example "Shell Script", is looked
            // up in languageMap.
            languageId = languageMap.getOrDefault(psiFile.getLanguage().getDisplayName(), null);
        }
        if (languageId == null) {
            // The last resort is the platform's own language ID in lower case, so a value is
            // always produced even for languages neither table knows.
            languageId = psiFile.getLanguage().getID().toLowerCase();
        }

        return languageId != null ? languageId : "";
    }

    /**
     * Returns null for any suffix that is not an exact key, including different case: "PY" gives
     * null while "py" gives "python".
     */
    public static String getLanguageBySuffix(String suffix) {
        return suffixLanguageMap.getOrDefault(suffix, null);
    }

    /**
     * Returns null when the project is disposed, when no editor is given and none is selected, or
     * when any exception is thrown (the exception is logged). A null editor argument falls back to
     * the selected text editor.
     */
    public static EditorFileInfo getFileInfo(Project project, Editor editor) {
        if (project.isDisposed()) {
            return null;
        }
        try {
            Editor currentEditor = editor;
            if (currentEditor == null) {
                currentEditor = FileEditorManager.getInstance(project).getSelectedTextEditor();
                if (currentEditor == null) {
                    return null;
                }
            }
            Document doc = currentEditor.getDocument();
            PsiFile psiFile = PsiDocumentManager.getInstance(project).getPsiFile(doc);
            String relativePath = "";
            String fullPath = "";
            String language = "";
            // The path and language fields stay "" when the document has no PsiFile or the PsiFile
            // has no VirtualFile, for example an in-memory document.
            if (psiFile != null && psiFile.getVirtualFile() != null) {
                String filePath = DocumentUtils.getFileName(psiFile.getVirtualFile(), project);
                relativePath = filePath != null ? filePath : "";
                fullPath = VirtualFileUriBean.from(psiFile.getVirtualFile()).getUri();
                language = findLanguageId(psiFile);
            }
            // The selection is read with the original editor argument. When that argument is null,
            // getSelectedText resolves the selected editor itself, which is the same one picked
            // above. The content type is left null here.
            return new EditorFileInfo(currentEditor,
                    doc,
                    getSelectedText(project, editor),
                    psiFile != null ? psiFile.getName() : "",
                    relativePath,
                    language,
                    fullPath,
                    null
            );
        } catch (Exception e) {
            LogManager.warn(DocumentUtils.class, "get file info failed, e: " + e);
        }

        return null;
    }

    /**
     * Same resolution and failure rules as getFileInfo, but the selection is always "", the
     * content type is FULL_FILE, and isAutoAdded is passed through unchanged.
     */
    public static EditorFileInfo getCurCompleteFileInfo(Project project, Editor editor, boolean isAutoAdded) {
        if (project.isDisposed()) {
            return null;
        }
        try {
            Editor currentEditor = editor;
            if (currentEditor == null) {
                currentEditor = FileEditorManager.getInstance(project).getSelectedTextEditor();
                if (currentEditor == null) {
                    return null;
                }
            }
            Document doc = currentEditor.getDocument();
            PsiFile psiFile = PsiDocumentManager.getInstance(project).getPsiFile(doc);
            String relativePath = "";
            String fullPath = "";
            String language = "";
            if (psiFile != null && psiFile.getVirtualFile() != null) {
                String filePath = DocumentUtils.getFileName(psiFile.getVirtualFile(), project);
                relativePath = filePath != null ? filePath : "";
                fullPath = VirtualFileUriBean.from(psiFile.getVirtualFile()).getUri();
                language = findLanguageId(psiFile);
            }
            return new EditorFileInfo(currentEditor,
                    doc,
                    "",
                    psiFile != null ? psiFile.getName() : "",
                    relativePath,
                    language,
                    fullPath,
                    FileContentType.FULL_FILE,
                    isAutoAdded
            );
        } catch (Exception e) {
            LogManager.warn(DocumentUtils.class, "get file info failed, e: " + e);
        }

        return null;
    }


    /**
     * A source root takes priority over a content root. For example, /p/src/main/java/A.java under
     * source root /p/src/main/java gives "A.java" rather than "src/main/java/A.java". Returns null
     * when the file is under neither root or when the index lookup throws.
     */
    public static String getFileName(VirtualFile file, Project project) {
        try {
            ProjectFileIndex fileIndex = ProjectFileIndex.SERVICE.getInstance(project);
            VirtualFile root = fileIndex.getSourceRootForFile(file);
            if (root != null) {
                return VfsUtilCore.getRelativePath(file, root, '/');
            }
            VirtualFile contentRoot = fileIndex.getContentRootForFile(file);
            return contentRoot == null ? null : VfsUtilCore.getRelativePath(file, contentRoot, '/');
        } catch (Exception ex) {
            return null;
        }
    }


    /**
     * get selected text
     * @param project project
     * @param editor current editor
     * @return selected text
     */
    public static String getSelectedText(Project project, Editor editor) {
        // Never returns null. The result is "" when no editor can be found, when nothing is
        // selected, or when the selection model reports null text.
        Editor currentEditor = editor != null ? editor : FileEditorManager.getInstance(project).getSelectedTextEditor();
        if (currentEditor == null) {
            return "";
        }

        if (!currentEditor.getSelectionModel().hasSelection()) {
            return "";
        }

        return currentEditor.getSelectionModel().getSelectedText() != null ? currentEditor.getSelectionModel().getSelectedText() : "";
    }

    /**
     * Returns null when the range cannot be computed or when reading the text throws. The range is
     * computed twice, once for the check and once for the read.
     */
    public static String getEditorVisualText(Editor editor) {
        try {
            if (getEditorVisualRange(editor) == null) {
                return null;
            }
            return editor.getDocument().getText(getEditorVisualRange(editor));
        } catch (Exception e) {
            return null;
        }
    }

    public static TextRange getEditorVisualRange(Editor editor) {
        try {
            // Calculate the start line of the visible area
            int lineHeight = editor.getLineHeight();
            int startY = editor.getScrollingModel().getVisibleArea().getLocation().y;
            VisualPosition startVisualPosition = new VisualPosition(startY / lineHeight, 0);

            // Calculate the end line of the visible area
            int endY = (int) (editor.getScrollingModel().getVisibleArea().getLocation().y + editor.getScrollingModel().getVisibleArea().getHeight());
            VisualPosition endVisualPosition = new VisualPosition(endY / lineHeight, 0);

            int startOffset = editor.logicalPositionToOffset(editor.visualToLogicalPosition(startVisualPosition));
            int endOffset = editor.logicalPositionToOffset(editor.visualToLogicalPosition(endVisualPosition));

            return new TextRange(startOffset, endOffset);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Re-indents insertCode to match line startLine of the document, measuring indentation in
     * characters and padding with spaces.
     */
    public static String formatCodeIndent(Document currentDoc, int offset, int startLine, String insertCode) {
        int startLineOffset = currentDoc.getLineStartOffset(startLine);
        int endLineOffset = currentDoc.getLineEndOffset(startLine);
        String currentLine = currentDoc.getText(new TextRange(startLineOffset, endLineOffset));
        int currentLineIndent = getLineIndent(currentLine);
        int insertCodeIndent = getLineIndent(insertCode);
        // When the target line has no indentation, the inserted code's own indentation is used, so
        // its continuation lines keep that depth.
        if (currentLineIndent == 0) {
            currentLineIndent = insertCodeIndent;
        }

        if (currentLineIndent > insertCodeIndent) {
            // Without a multiline flag, ^ only matches at the very start of the string, so only
            // the first line's leading whitespace is removed.
            insertCode = insertCode.replaceAll("^\\s+", "");
        }

        // Every newline gets currentLineIndent spaces added after it, on top of whatever
        // whitespace that line already has. For example, for a target line "    foo" and
        // insertCode "x\n  y", the result is "x\n      y".
        insertCode = insertCode.replaceAll("\n", "\n" + StringUtils.repeat(" ", currentLineIndent));
        return insertCode;
    }
}
