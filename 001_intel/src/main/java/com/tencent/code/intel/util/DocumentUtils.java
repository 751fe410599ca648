/*
 * Editor and document helpers: measuring leading whitespace, mapping a PSI file to a lower-case
 * language id through two static lookup tables, computing a file's path relative to its source or
 * content root, reading the selected or visible editor text, re-indenting code before insertion,
 * and extracting a clamped range of lines. All methods are static and stateless except for the two
 * tables, which are filled once when the class loads. Failures in the path and visible-range
 * helpers are caught and reported as null.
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
import com.intellij.psi.PsiFile;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DocumentUtils {

    /**
     * Keys are IDE language display names and values are the lower-case ids returned to callers;
     * the third lookup in findLanguageId uses this map.
     */
    private static final Map<String, String> languageMap = new HashMap<String, String>() {
        {
            this.put("ObjectiveC", "c");
            this.put("C", "c");
            this.put("C++", "cpp");
            this.put("CPP", "cpp");
            this.put("C/C++", "cpp");
            this.put("CSS", "css");
            this.put("Go", "go");
            this.put("Golang", "go");
            this.put("HTML", "html");
            this.put("XHTML", "html");
            this.put("Java", "java");
            this.put("JavaScript", "javascript");
            this.put("ECMAScript 6", "javascript");
            this.put("JavaScript JSX", "javascriptreact");
            this.put("TypeScript JSX", "typescriptreact");
            this.put("TypeScript TSX", "typescriptreact");
            this.put("Python", "python");
            this.put("SCSS", "scss");
            this.put("SQL", "sql");
            this.put("TypeScript", "typescript");
            this.put("PHP", "php");
            this.put("Ruby", "ruby");
            this.put("ruby", "ruby");
            this.put("Kotlin", "kotlin");
            this.put("Markdown", "markdown");
            this.put("Rust", "rust");
            this.put("Shell Script", "shellscript");
            this.put("Vue", "vue");
            this.put("YAML", "yaml");
            this.put("XML", "xml");
            this.put("JSON", "json");
        }
    };

    /**
     * Keys are file extensions without the dot. A key put twice keeps the later value because
     * HashMap.put replaces it, so "yml" maps to "yaml" and "tex" maps to "tex".
     */
    private static final Map<String, String> suffixLanguageMap = new HashMap<String, String>() {
        {
            this.put("abap", "abap");
            this.put("bat", "bat");
            this.put("bib", "bibtex");
            this.put("clj", "clojure");
            this.put("coffee", "coffeescript");
            this.put("c", "c");
            this.put("cpp", "cpp");
            this.put("cs", "csharp");
            this.put("yml", "dockercompose");
            this.put("css", "css");
            this.put("cu", "cuda-cpp");
            this.put("diff", "diff");
            this.put("dockerfile", "dockerfile");
            this.put("fs", "fsharp");
            this.put("gitcommit", "git-commit");
            this.put("gitrebase", "git-rebase");
            this.put("go", "go");
            this.put("groovy", "groovy");
            this.put("hbs", "handlebars");
            this.put("haml", "haml");
            this.put("html", "html");
            this.put("ini", "ini");
            this.put("java", "java");
            this.put("js", "javascript");
            this.put("jsx", "javascriptreact");
            this.put("json", "json");
            this.put("jsonc", "jsonc");
            this.put("jl", "julia");
            this.put("tex", "latex");
            this.put("less", "less");
            this.put("lua", "lua");
            this.put("makefile", "makefile");
            this.put("md", "markdown");
            this.put("m", "objective-c");
            this.put("mm", "objective-cpp");
            this.put("pl", "perl");
            this.put("php", "php");
            this.put("txt", "plaintext");
            this.put("ps1", "powershell");
            this.put("jade", "jade");
            this.put("pug", "pug");
            this.put("py", "python");
            this.put("r", "r");
            this.put("cshtml", "razor");
            this.put("rb", "ruby");
            this.put("rs", "rust");
            this.put("scss", "scss");
            this.put("sass", "scss");
            this.put("shader", "shaderlab");
            this.put("sh", "shellscript");
            this.put("slim", "slim");
            this.put("sql", "sql");
            this.put("styl", "stylus");
            this.put("swift", "swift");
            this.put("ts", "typescript");
            this.put("tsx", "typescriptreact");
            this.put("tex", "tex");
            this.put("vb", "vb");
            this.put("vue", "vue");
            this.put("xml", "xml");
            this.put("xsl", "xsl");
            this.put("yaml", "yaml");
            this.put("yml", "yaml");

            this.put("cmd", "bat");
        }
    };

    /**
     * Counts leading whitespace characters, with a tab counting as one. For example, "\t  x" gives
     * 3, while "" and "x" give 0.
     */
    public static int getLineIndent(String line) {
        Pattern pattern = Pattern.compile("^\\s+");
        Matcher matcher = pattern.matcher(line);
        if (!matcher.find()) {
            return 0;
        }
        return matcher.group().length();
    }

    /**
     * Returns the leading whitespace itself rather than its length, so tabs are kept as they are.
     */
    public static String getLineIndentText(String line) {
        Pattern pattern = Pattern.compile("^\\s+");
        Matcher matcher = pattern.matcher(line);
        if (!matcher.find()) {
            return "";
        }
        return matcher.group(0);
    }

    /**
     * 根据 PsiFile 查找对应的 language
     *
     * @param psiFile
     * @return
     */
    public static String findLanguageId(PsiFile psiFile) {
        CharSequence extension = FileUtilRt.getExtension(psiFile.getName(), null);
        String language = languageMap.getOrDefault(extension != null ? getLanguageBySuffix((String) extension) : null, null);
        if (language == null) {
            // Next tries the virtual file's extension through the suffix table; a missing
            // extension is looked up as "" and yields null. For example, "a.py" gives "python".
            language = getLanguageBySuffix(psiFile.getVirtualFile().getExtension() != null ? psiFile.getVirtualFile().getExtension() : "");
        }
        if (language == null) {
            // Then maps the IDE language display name, such as "Kotlin", through languageMap.
            language = languageMap.getOrDefault(psiFile.getLanguage().getDisplayName(), null);
        }
        if (language == null) {
            // fall back to the lower-cased language id
            language = psiFile.getLanguage().getID().toLowerCase();
        }
        return language != null ? language : "";
    }

    /**
     * Returns null for any extension not in the table. Lookups are case-sensitive, so "PY" does
     * not match.
     */
    public static String getLanguageBySuffix(String suffix) {
        return suffixLanguageMap.getOrDefault(suffix, null);
    }

    /**
     * 获取当前文件的路径（项目根目录为起点）
     *
     * @param virtualFile
     * @param project
     * @return
     */
    public static String getFileName(VirtualFile virtualFile, Project project) {

        try {
            // For a file src/main/java/a/B.java under the source root src/main/java, the result is
            // "a/B.java".
            ProjectFileIndex projectFileIndex = ProjectFileIndex.SERVICE.getInstance(project);
            VirtualFile sourceRoot = projectFileIndex.getSourceRootForFile(virtualFile);
            if (sourceRoot != null) {
                // 如果找到所属于项目的源代码目录（source root），则获取相对于该源代码目录的相对路径
                return VfsUtilCore.getRelativePath(virtualFile, sourceRoot, '/');
            }
            // 如果找不到所属于项目的源代码目录，则将文件所属模块的内容根目录作为参考路径
            VirtualFile projectRoot = projectFileIndex.getContentRootForFile(virtualFile);
            // Files outside every content root, such as library or scratch files, yield null.
            if (projectRoot == null) {
                return null;
            }
            // 获取相对于模块内容根目录的相对路径
            return VfsUtilCore.getRelativePath(virtualFile, projectRoot, '/');
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * 获取 选中代码
     *
     * @param project
     * @param editor
     * @return
     */
    public static String getSelectedText(final Project project, Editor editor) {
        // With no editor passed in, the method uses the project's currently focused text editor.
        editor = editor != null ? editor : FileEditorManager.getInstance(project).getSelectedTextEditor();
        if (editor == null) {
            return "";
        }
        // 判断是否有选中时
        if (!editor.getSelectionModel().hasSelection()) {
            return "";
        }
        return editor.getSelectionModel().getSelectedText() != null ? editor.getSelectionModel().getSelectedText() : "";
    }

    /**
     * 获取可见范围文本
     *
     * @param editor
     * @return
     */
    public static String getEditorVisualText(Editor editor) {
        try {
            // The range is computed twice. A null range means its computation threw, and this
            // method then returns null as well.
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
            VisualPosition start = new VisualPosition(editor.getScrollingModel().getVisibleArea().getLocation().y / editor.getLineHeight(), 0);
            VisualPosition end = new VisualPosition((int) ((editor.getScrollingModel().getVisibleArea().getLocation().y + editor.getScrollingModel().getVisibleArea().getHeight()) / editor.getLineHeight()), 0);
            // 获取 可见范围的 offset
            int visibleStartOffset = editor.logicalPositionToOffset(editor.visualToLogicalPosition(start));
            int visibleEndOffset = editor.logicalPositionToOffset(editor.visualToLogicalPosition(end));
            return new TextRange(visibleStartOffset, visibleEndOffset);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Re-indents insertCode to the indentation of the given document line. The first line of
     * insertCode gets no added indent, and each later line is prefixed with lineIndent spaces.
     */
    public static String formatCodeIndent(Document document, int offset, int line, String insertCode) {
        // 计算缩进位置
        int lineStartOffset = document.getLineStartOffset(line);
        int lineEndOffset = document.getLineEndOffset(line);
        String lineText = document.getText(new TextRange(lineStartOffset, lineEndOffset));

        int lineIndent = getLineIndent(lineText);
        int insertIndent = getLineIndent(insertCode);
        // A blank-indented target line adopts the snippet's own leading indent, so the snippet's
        // later lines line up with its first.
        if (lineIndent == 0) {
            lineIndent = insertIndent;
        }
        if (lineIndent > insertIndent) {
            // Without MULTILINE, "^" matches only the start of the string, so only the first
            // line's leading whitespace is stripped.
            insertCode = insertCode.replaceAll("^\\s+", "");
        }
        // For a target line "    foo" (indent 4) and the snippet "bar\nbaz", the result is "bar\n
        // baz". Tabs are measured as one character but replaced with spaces.
        insertCode = insertCode.replaceAll("\n", "\n" + org.apache.commons.lang.StringUtils.repeat(" ", lineIndent));

        return insertCode;
    }

    public static String getRangeContent(Document document, int startLine, int endLine) {
        int lineCount = document.getLineCount();
        // Both ends are clamped to the document. On a 5-line document, lines -2..10 become 0..4.
        int fixedStartLine = Math.max(0, startLine);
        int fixedEndLine = Math.min(lineCount - 1, endLine);
        if (fixedStartLine > fixedEndLine) {
            return "";
        }
        int startOffset = document.getLineStartOffset(fixedStartLine);
        int endOffset = document.getLineEndOffset(fixedEndLine);
        return document.getText(new TextRange(startOffset, endOffset));
    }

}
