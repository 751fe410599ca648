/*
 * Static helpers that connect IntelliJ editors, documents, PSI files and projects to the plugin's
 * editor logic. They convert between document offsets, line/column Position objects and visible
 * screen areas. They pull text around the caret or selection, decide whether an editor is focused,
 * selected or eligible, map projects to workspace URIs, and find or remove inlays whose renderer
 * comes from the plugin's inlay presentation package. There is no shared state: each method reads
 * the editor, document, project or platform service it needs. Most offset helpers first clamp an
 * offset above the document length to that length and return ""/0/null on failure instead of
 * throwing.
 */
package com.tencent.code.intel.util;

import com.intellij.ide.DataManager;
import com.intellij.injected.editor.EditorWindow;
import com.intellij.injected.editor.VirtualFileWindow;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorKind;
import com.intellij.openapi.editor.EditorModificationUtil;
import com.intellij.openapi.editor.Inlay;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.editor.ScrollType;
import com.intellij.openapi.editor.ScrollingModel;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.editor.VisualPosition;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.impl.ImaginaryEditor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.LineColumn;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.VirtualFileSystem;
import com.intellij.openapi.wm.IdeFocusManager;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.tencent.code.intel.bean.item.Position;
import com.tencent.code.intel.bean.item.Range;
import com.tencent.code.intel.bean.item.VirtualFileUriBean;
import com.tencent.code.intel.impl.InlayService;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.ui.inlayhints.CopilotInlayPresentation;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;

import org.apache.http.util.TextUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>
 * Editor Common
 */

public class CopilotEditorUtils {
    /**
     * Returns the visible viewport as visual positions, which can differ from document lines when
     * folding or soft wraps are active. The corners come from the scrolling model's visible
     * rectangle: top-left for the start, bottom-right for the end. It returns null when the editor
     * is not usable or an exception is caught and logged.
     */
    public static Range getVisualRange(Editor editor) {
        try {
            if (!isEditorAvailable(editor)) {
                return null;
            }
            Rectangle visibleArea = editor.getScrollingModel().getVisibleArea();
            VisualPosition startVisualPosition = editor.xyToVisualPosition(new Point(visibleArea.x, visibleArea.y));
            VisualPosition endVisualPosition = editor.xyToVisualPosition(new Point(visibleArea.x + visibleArea.width, visibleArea.y + visibleArea.height));
            return new Range(
                    new Position(startVisualPosition.line, startVisualPosition.column),
                    new Position(endVisualPosition.line, endVisualPosition.column));
        } catch (Exception e) {
            LogManager.warn(CopilotEditorUtils.class, "getVisualRange:" + e.toString());
        }
        return null;
    }

    /**
     * True only when the editor's file has more than one FileEditor open in its project, for
     * example the same file shown in two split panes.
     */
    public static boolean isSplitEditor(Editor editor) {
        if (editor == null || !isProjectAlive(editor)) {
            return false;
        }
        // 当前项目中如果同一个文件打开多个，就认为是分栏状态
        VirtualFile virtualFile = getVirtualFile(editor);
        // Editors without a PSI-backed virtual file, such as scratch views with no file, never
        // count as split.
        if (virtualFile == null) {
            return false;
        }
        int len = FileEditorManager.getInstance(editor.getProject()).getAllEditors(virtualFile).length;
        return len > 1;
    }

    /**
     * Returns "" rather than null when the editor has no virtual file, so callers can compare the
     * result with equals without a null check.
     */
    public static String getCopilotFilePath(Editor editor) {
        VirtualFile virtualFile = getVirtualFile(editor);
        if (virtualFile == null) {
            return "";
        }

        return getCopilotFilePath(virtualFile);
    }

    /**
     * The URI form comes from VirtualFileUriBean; other helpers compare these strings directly, so
     * every path used for matching must go through this same conversion.
     */
    public static String getCopilotFilePath(VirtualFile virtualFile) {
        VirtualFileUriBean bean = VirtualFileUriBean.from(virtualFile);
        return bean.getUri();
    }

    /**
     * Resolves the project base path on the local "file" file system and converts it to the same
     * URI form as file paths. It returns null when there is no base path or the directory is not
     * found.
     */
    public static String getWorkspaceFolder(Project project) {
        VirtualFileSystem fileSystem = VirtualFileManager.getInstance().getFileSystem("file");
        if (!TextUtils.isEmpty(project.getBasePath())) {
            VirtualFile projectRoot = fileSystem.findFileByPath(project.getBasePath());
            if (projectRoot != null) {
                return getCopilotFilePath(projectRoot);
            }
        }

        return null;
    }

    /**
     * Runs inside a read action because it touches PSI and the project file index. It returns true
     * for files under test source roots or for injected-language fragments, whose virtual file is
     * a VirtualFileWindow.
     */
    public static boolean isTestOrInjectedText(Editor editor) {
        return ReadAction.compute(() -> {
            PsiFile psiFile = getPsiFile(editor);
            Project project = editor.getProject();
            if (project == null || psiFile == null || psiFile.getVirtualFile() == null) {
                return false;
            }
            boolean isInSourceContent = ProjectRootManager.getInstance(project).getFileIndex().isInTestSourceContent(psiFile.getVirtualFile());
            boolean isVirtual = psiFile.getVirtualFile() instanceof VirtualFileWindow;
            // Either condition alone is enough; a missing project, PSI file or virtual file gives
            // false.
            return isInSourceContent || isVirtual;
        });
    }

    /**
     * Runs in a read action; true only when the editor's PSI file is an injected fragment (its
     * virtual file is a VirtualFileWindow).
     */
    public static boolean isInjectedFile(Editor editor) {
        return ReadAction.compute(() -> {
            PsiFile psiFile = getPsiFile(editor);
            return psiFile != null && psiFile.getVirtualFile() != null && psiFile.getVirtualFile() instanceof VirtualFileWindow;
        });
    }

    /**
     * Only the first FileEditor for the file is checked. If that one is not a text editor, for
     * example a designer tab, the method returns null even if a later editor is textual.
     */
    @Nullable
    public static Editor editorFromVirtualFile(VirtualFile file, Project project) {
        FileEditor[] fileEditors = FileEditorManager.getInstance(project).getAllEditors(file);
        if (fileEditors.length > 0 && fileEditors[0] instanceof TextEditor) {
            return ((TextEditor)fileEditors[0]).getEditor();
        }
        return null;
    }

    /**
     * An all-whitespace selection counts as not selected; getSelectedText is checked with
     * TextUtils.isBlank.
     */
    public static boolean isSelectNotBlank(Editor editor) {
        return editor.getSelectionModel().hasSelection() && !(TextUtils.isBlank(editor.getSelectionModel().getSelectedText()));
    }

    /**
     * Builds a markdown prompt: the title, a blank line, then the selected text inside a fenced
     * code block tagged with the language id that LanguageUtils returns for the editor. When
     * nothing is selected, getSelectedContent returns null and the string "null" is concatenated
     * into the block.
     */
    public static String selectPsiFileToPrompt(Editor editor, PsiFile psiFile, String PROMPT_EXPLAIN_SELECTED_CODE_TITLE) {
        String selectContent = CopilotEditorUtils.getSelectedContent(editor);
        String markdownLanguage = LanguageUtils.getLanguageIdWithSuffix(editor);
        return PROMPT_EXPLAIN_SELECTED_CODE_TITLE + "\n\n```" + markdownLanguage + "\n" + selectContent + "\n" + "```" + "\n";
    }

    /**
     * Width in pixels of the given text, measured with the font that InlayService picks for this
     * editor and the whole document text, so widths match what inlays render.
     */
    public static int calculateWidth(Editor editor, String edit) {
        Font font = InlayService.getInstance().getFont(editor, editor.getDocument().getText());
        FontMetrics fontMetrics = InlayService.getInstance().getFontMetrics(editor, font);
        // 获取文本的宽度
        return fontMetrics.stringWidth(edit);
    }

    /**
     * Returns true when a change in this editor should be ignored: the file has at least one open
     * editor and the project's selected editor is a different editor. A null selected editor never
     * triggers the ignore.
     */
    public static boolean isMultiFileNoSelect(@NotNull Editor editor, VirtualFile virtualFile) {
        Project project = editor.getProject();
        if (virtualFile == null || project == null || project.isDisposed()) {
            return false;
        }
        // hasEditors only requires one editor for the file, so the selected-editor comparison
        // alone decides the result.
        if (hasEditors(project, virtualFile)) {
            // 同一个文件打开多个时，只处理当前已选择的editor的文件变更
            Editor selectEditor = CopilotEditorUtils.getSelectEditor(project);
            if (selectEditor != null && !selectEditor.equals(editor)) {
                LogManager.info(CopilotEditorUtils.class, "同个文件打开多次，本次变更不是选中的文件变更，忽略。");
                return true;
            }
        }
        return false;
    }

    /**
     * The FileEditorManager null check guards the case where the service is unavailable; any open
     * editor for the file makes the result true.
     */
    public static boolean hasEditors(Project project, @NotNull VirtualFile virtualFile) {
        if (project == null || FileEditorManager.getInstance(project) == null) {
            return false;
        } else {
            return FileEditorManager.getInstance(project).getAllEditors(virtualFile).length > 0;
        }
    }

    public static Project[] getOpenedProjects() {
        return ProjectManager.getInstance().getOpenProjects();
    }

    /**
     * Linear scan over open projects; the first project whose base directory URI equals the
     * argument exactly, as a string, is returned. Otherwise it returns null.
     */
    public static Project getProjectFromWorkspaceFolder(String workspaceFolderUri) {
        Project[] openProjects = ProjectManager.getInstance().getOpenProjects();
        VirtualFileSystem fileSystem = VirtualFileManager.getInstance().getFileSystem("file");
        for (Project pro : openProjects) {
            if (!TextUtils.isEmpty(pro.getBasePath())) {
                // 读取workspaceFolder
                VirtualFile projectRoot = fileSystem.findFileByPath(pro.getBasePath());
                if (projectRoot != null) {
                    String workspaceFolderTmp = getCopilotFilePath(projectRoot);
                    // Matching is exact string equality on the VirtualFileUriBean URI, so callers
                    // must pass a URI built the same way, for example by getWorkspaceFolder.
                    if (workspaceFolderTmp.equals(workspaceFolderUri)) {
                        // 当前项目
                        return pro;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same resolution as getWorkspaceFolder but it also rejects disposed projects and passes the
     * URI through FileUtils.normalizeFilePath, so results compare with other normalized paths and
     * not with raw URIs.
     */
    public static String getWorkspaceNormalPathFromProject(Project project) {
        // 排除已销毁或没有base path的项目
        if (project == null
                || project.isDisposed()
                || TextUtils.isEmpty(project.getBasePath())) {
            return null;
        }
        VirtualFileSystem fileSystem = VirtualFileManager.getInstance().getFileSystem("file");
        VirtualFile projectRoot = fileSystem.findFileByPath(project.getBasePath());
        if (projectRoot != null) {
            return FileUtils.normalizeFilePath(VirtualFileUriBean.from(projectRoot).getUri());
        }
        return null;
    }

    /**
     * False for a null editor, an editor without a project, or a disposed project; the disposed
     * case is also logged with the project name.
     */
    public static boolean isProjectAlive(Editor editor) {
        boolean alive = editor != null && editor.getProject() != null;
        if (alive && editor.getProject().isDisposed()) {
            LogManager.info(CopilotEditorUtils.class, "isProjectAlive-project isDisposed:" + editor.getProject().getName());
            alive = false;
        }
        return alive;
    }

    public static boolean isProjectAlive(Project project) {
        boolean alive = project != null && !project.isDisposed();
        return alive;
    }

    /**
     * Returns the full text of every logical line that intersects the viewport, from the start of
     * the top line to the end of the bottom line. It returns "" for a null or disposed editor or
     * on any caught exception.
     */
    public static String getVisibleContent(Editor editor) {
        String visibleCode = "";
        if (editor == null || editor.isDisposed()) {
            return visibleCode;
        }

        try {
            // 获取当前编辑器的滚动模型
            ScrollingModel scrollingModel = editor.getScrollingModel();
            // 可见区域的矩形，代表编辑器当前的可视区域
            Rectangle visibleArea = scrollingModel.getVisibleArea();
            // 获取文档
            Document document = editor.getDocument();
            // 获取可见区域顶部所在行
            VisualPosition startVisualPosition = editor.xyToVisualPosition(new Point(visibleArea.x, visibleArea.y));
            // Converting visual to logical positions maps through folds and soft wraps, so the
            // result indexes real document lines.
            int startLine = editor.visualToLogicalPosition(startVisualPosition).line;
            // 获取可见区域底部所在行
            VisualPosition endVisualPosition = editor.xyToVisualPosition(new Point(visibleArea.x, visibleArea.y + visibleArea.height));
            // The bottom edge can land below the last line when the document is shorter than the
            // viewport; the next line clamps it.
            int endLine = editor.visualToLogicalPosition(endVisualPosition).line;
            // Example: a 10-line document in a 40-line-high viewport gives endLine 39 from the
            // position lookup, clamped to 9.
            endLine = Math.min(endLine, document.getLineCount() - 1); // 确保不会越界
            int startOffset = document.getLineStartOffset(startLine);
            int endOffset = document.getLineEndOffset(endLine);
            // 获取可见的文本
            visibleCode = document.getText(new TextRange(startOffset, endOffset));
        } catch (Exception e) {
            LogManager.warn(CopilotEditorUtils.class, "getVisibleContent:" + e.toString());
        }

        return visibleCode;
    }

    /**
     * 获取选中代码
     */
    public static String getSelectedContent(Editor editor) {
        // Returns null, not "", both for a missing editor and for an empty selection; callers that
        // concatenate the result will see the text "null".
        if (editor == null || editor.isDisposed())
            return null;
        int selectionStart = editor.getSelectionModel().getSelectionStart();
        int selectionEnd = editor.getSelectionModel().getSelectionEnd();
        // Equal start and end means only the caret is present with no selected range.
        if (selectionStart == selectionEnd) {
            // 未选中内容
            return null;
        }
        TextRange textRange = new TextRange(selectionStart, selectionEnd);
        editor.getDocument();
        return editor.getDocument().getText(textRange);
    }

    /**
     * Same start/end test as getSelectedContent, expressed as a boolean, so whitespace-only
     * selections count as selected here, unlike isSelectNotBlank.
     */
    public static boolean isSelectedMode(Editor editor) {
        if (editor == null || editor.isDisposed())
            return false;
        int selectionStart = editor.getSelectionModel().getSelectionStart();
        int selectionEnd = editor.getSelectionModel().getSelectionEnd();
        return selectionEnd > selectionStart;
    }

    /**
     * Test mode and remote or gateway setups always report focus, since Swing focus ownership is
     * not a usable signal there. Otherwise the editor is focused if its content component owns
     * focus, or if its file path equals the path of the project's selected editor.
     */
    public static boolean isFocusedEditor(Editor targetEditor) {
        if (ApplicationManager.getApplication().isUnitTestMode()) {
            return true;
        }
        if (PluginUtils.isRemoteIDE() || PluginUtils.isGatewayClient() || PluginUtils.isGatewayHost()) {
            return true;
        }
        if (!CopilotEditorUtils.isProjectAlive(targetEditor)) {
            return false;
        }
        boolean isFocus = targetEditor.getContentComponent().isFocusOwner();
        if (isFocus) {
            return true;
        }
        // 没有焦点时，比较其文件与当前选中编辑器的文件
        VirtualFile targetVirtualFile = CopilotEditorUtils.getVirtualFile(targetEditor);
        VirtualFile selectVirtualFile = CopilotEditorUtils.getVirtualFile(CopilotEditorUtils.getSelectEditor(targetEditor.getProject()));
        // Path comparison lets a second editor on the same file count as focused while another
        // pane of that file holds the keyboard focus.
        return targetVirtualFile != null && selectVirtualFile != null && targetVirtualFile.getPath().equals(selectVirtualFile.getPath());
    }

    /**
     * Disposes every block inlay in the document whose renderer is recognized by
     * hasCopilotInlayPresentation; other plugins' block inlays stay in place. Injected editor
     * windows return no inlays, so nothing is removed for them.
     */
    public static void hideInlayHintsSink(Editor editor) {
        if (editor == null || editor.isDisposed()) {
            return;
        }
        List<Inlay<?>> inlays = getBlockElements(editor);
        if (!CollectionUtils.isEmpty(inlays)) {
            inlays.forEach(it -> {
                if (hasCopilotInlayPresentation(it)) {
                    it.dispose();
                }
            });
        }
    }

    /**
     * True when no block inlay in the document comes from the plugin's presentation package,
     * including when getBlockElements returns null for a disposed, null or injected editor.
     */
    public static boolean isInlayHintsSinkEmpty(Editor editor) {
        boolean hasCopilotInlayPresentation = true;
        List<Inlay<?>> inlays = getBlockElements(editor);
        if (!CollectionUtils.isEmpty(inlays)) {
            for (Inlay<?> it : inlays) {
                if (hasCopilotInlayPresentation(it)) {
                    hasCopilotInlayPresentation = false;
                    break;
                }
            }
        }
        return hasCopilotInlayPresentation;
    }

    /**
     * Detection relies on the renderer's toString text containing the package name of
     * CopilotInlayPresentation, such as the default Object.toString, which starts with the fully
     * qualified class name. A renderer that overrides toString without that name will not be
     * detected.
     */
    public static boolean hasCopilotInlayPresentation(Inlay<?> it) {
        try {
            if (it.getRenderer().toString().contains(CopilotInlayPresentation.class.getPackageName())) {
                return true;
            }
        } catch (Exception e) {
            LogManager.warn(CopilotEditorUtils.class, "hasCopilotInlayPresentation:" + e.toString());
        }
        return false;
    }

    /**
     * Collects block inlays over the whole document range, from 0 to the text length. It returns
     * null, not an empty list, for null, disposed or injected (EditorWindow) editors, so callers
     * must check for null.
     */
    public static List<Inlay<?>> getBlockElements(Editor editor) {
        try {
            if (editor == null || editor.isDisposed() || editor instanceof EditorWindow) {
                return null;
            }
            List<Inlay<?>> inlays = editor.getInlayModel().getBlockElementsInRange(0, editor.getDocument().getTextLength());
            return inlays;
        } catch (Exception e) {
            LogManager.warn(CopilotEditorUtils.class, "getBlockElements:" + e.toString());
        }
        return null;
    }

    public static Position position(@NotNull Document document, int offset) {
        int maxLen = document.getTextLength();
        if (offset > maxLen) {
            LogManager.warn(CopilotEditorUtils.class, "获取position越界,取最大值:" + offset + ":" + maxLen);
            offset = maxLen;
        }

        int line = document.getLineNumber(offset);
        int lineStartOffset = document.getLineStartOffset(line);
        int col = offset - lineStartOffset;
        return new Position(line, col);
    }

    /**
     * Inverse of position: line start plus the character count, with no check that the character
     * stays within the line. An invalid line is caught and gives 0, which is indistinguishable
     * from the real start of the document.
     */
    public static int position2Offset(@NotNull Document document, @NotNull Position position) {
        try {
            int start = document.getLineStartOffset(position.getLine());
            return start + position.getCharacter();
        } catch (Exception e) {
            LogManager.info(CopilotEditorUtils.class, "获取position2Offset异常:" + e.toString());
        }
        return 0;
    }

    public static Position shiftByText(@NotNull Position position, @NotNull CharSequence text) {
        if (TextUtils.isEmpty(text)) return position;

        LineColumn lineColumn = StringUtil.offsetToLineColumn(text, text.length());
        int line = lineColumn.line;
        int column;
        if (line == 0) {
            column = position.getCharacter() + lineColumn.column;
        } else {
            column = lineColumn.column;
        }
        return new Position(position.getLine() + line, column);
    }

    /**
     * Must run on the event dispatch thread; elsewhere it logs and returns null. The editor is
     * read from the data context of the current focus owner.
     */
    public static Editor getActiveEditor(@NotNull Document document) {
        if (!ApplicationManager.getApplication().isDispatchThread()) {
            LogManager.info(CopilotEditorUtils.class, "!ApplicationManager.getApplication().isDispatchThread()");
            return null;
        }

        Component focusOwner = IdeFocusManager.getGlobalInstance().getFocusOwner();
        DataContext dataContext = DataManager.getInstance().getDataContext(focusOwner);
        // 应用已销毁时不再获取
        Editor active = ApplicationManager.getApplication().isDisposed() ? null : CommonDataKeys.EDITOR.getData(dataContext);
        // Identity comparison: an editor that has focus but shows a different Document is
        // rejected, so callers only get an editor for the document they asked about.
        if (active != null && active.getDocument() != document)
            active = null;
        return active;
    }

    /**
     * True when the editor allows modification and no range guard covers the zero-width range at
     * newOffset. On failure it fires a read-only modification attempt on the document, which
     * notifies the document's read-only listeners, so calling it has a side effect.
     */
    public static boolean isEditorReadWrite(Editor editor, int newOffset) {
        boolean isEditorReadWrite =
            EditorModificationUtil.checkModificationAllowed(editor)
                && editor.getDocument().getRangeGuard(newOffset, newOffset) == null;
        if (!isEditorReadWrite) {
            editor.getDocument().fireReadOnlyModificationAttempt();
            LogManager.info(CopilotEditorUtils.class, "fireReadOnlyModificationAttempt");
        }
        return isEditorReadWrite;
    }

    /**
     * Rejects null editors, injected windows, imaginary editors, editors embedded in dialog
     * wrappers, viewers and one-line fields; all five conditions must hold. When any fails, the
     * five flags are logged in order so the failing check can be identified.
     */
    public static boolean isEditorAvailable(Editor editor) {
        // 判断编辑器是否处于可用状态
        if (editor == null) {
            LogManager.warn(CopilotEditorUtils.class, "isEditorAvailable-editor不能为空");
            return false;
        }
        // editor-InjectedFileEditorWindow 不支持
        boolean notEditorWindow = !(editor instanceof EditorWindow);
        // editor-ImaginaryEditor 不支持
        boolean notImaginaryEditor = !(editor instanceof ImaginaryEditor);
        // editor-所属容器为dialog 不支持
        boolean isNotEmbeddedIntoDialogWrapper = !(editor instanceof EditorEx) || !((EditorEx)editor).isEmbeddedIntoDialogWrapper();
        // editor-是只读模式 不支持
        boolean isNotViewer = !editor.isViewer();
        // editor-单行模式 不支持
        boolean isNotOneLineMode = !editor.isOneLineMode();
        boolean result = notEditorWindow
            && notImaginaryEditor
            && isNotEmbeddedIntoDialogWrapper
            && isNotViewer
            && isNotOneLineMode;
        if (!result) {
            LogManager.info(CopilotEditorUtils.class, "当前编辑器不可用："
                + notEditorWindow + "-"
                + notImaginaryEditor + "-"
                + isNotEmbeddedIntoDialogWrapper + "-"
                + isNotViewer + "-"
                + isNotOneLineMode);
        }
        return result;
    }

    /**
     * Accepts only main editors of a live project whose document has a PSI file that
     * LanguageUtils.isGfSpLanguage accepts. Any null step or caught exception gives false.
     */
    public static boolean isSupportFileType(Editor editor) {
        try {
            if (editor == null) {
                LogManager.info(CopilotEditorUtils.class, "isSupportFileType-editor null");
                return false;
            }
            if (editor.getEditorKind() != EditorKind.MAIN_EDITOR) {
                LogManager.info(CopilotEditorUtils.class, "not support file ："+editor.getEditorKind());
                return false;
            }
            if (!isProjectAlive(editor)) {
                LogManager.info(CopilotEditorUtils.class, "editor project useless：" + (editor.getProject() == null));
                return false;
            }
            PsiFile psiFile = PsiDocumentManager.getInstance(editor.getProject()).getPsiFile(editor.getDocument());
            // view file may null
            if (psiFile == null) {
                return false;
            }
            return LanguageUtils.isGfSpLanguage(psiFile);
        } catch (Exception e) {
            LogManager.warn(CopilotEditorUtils.class, "isSupportFileType err：" + e.toString());
        }

        return false;
    }

    /**
     * Returns null for a null or disposed editor, or when the project is missing or disposed;
     * otherwise it returns the PSI file that PsiDocumentManager maps to the editor's document,
     * which can itself be null.
     */
    public static PsiFile getPsiFile(Editor editor) {
        if (editor == null || editor.isDisposed()) {
            return null;
        }
        Project project = editor.getProject();
        Document document = editor.getDocument();
        PsiFile psiFile = null;
        if (project != null && !project.isDisposed()) {
            psiFile = PsiDocumentManager.getInstance(project).getPsiFile(document);
        }
        return psiFile;
    }

    /**
     * Goes through the PSI file, so documents without PSI give null even if a file exists;
     * getFileUrlByEditor uses FileDocumentManager instead.
     */
    public static VirtualFile getVirtualFile(Editor editor) {
        PsiFile psiFile = getPsiFile(editor);
        if (psiFile != null) {
            return psiFile.getVirtualFile();
        }
        return null;
    }

    /**
     * With a null project it falls back to the first open project. It returns the selected editor
     * only when that editor is a TextEditor, otherwise null.
     */
    public static Editor getSelectEditor(Project ide) {
        Project selectProject = ide;
        if (selectProject == null) {
            selectProject = CopilotEditorUtils.getFirstProject();
        }
        if (selectProject != null) {
            FileEditorManager instance1 = FileEditorManager.getInstance(selectProject);
            if (instance1 != null) {
                FileEditor select = instance1.getSelectedEditor();
                if (select instanceof TextEditor) {
                    return ((TextEditor)select).getEditor();
                }
            }
        }
        return null;
    }

    /**
     * Each failing precondition is logged and returns false. The selected editor matches either by
     * editor identity or, failing that, by equal file URIs, so another pane on the same file also
     * counts as selected.
     */
    public static boolean isSelectedEditor(Editor targetEditor) {
        if (targetEditor == null) {
            LogManager.warn(CopilotEditorUtils.class, "Editor不能为空");
            return false;
        }
        Project project = targetEditor.getProject();
        if (project == null || project.isDisposed()) {
            LogManager.warn(CopilotEditorUtils.class, "Editor的project不可用");
            return false;
        }
        // 当前选择的编辑器
        FileEditorManager fileEditorManager = FileEditorManager.getInstance(project);
        if (fileEditorManager == null) {
            LogManager.warn(CopilotEditorUtils.class, "FileEditorManager不能为空");
            return false;
        }
        FileEditor selectedEditor = fileEditorManager.getSelectedEditor();
        if (selectedEditor == null) {
            LogManager.warn(CopilotEditorUtils.class, "SelectedEditor不能为空");
            return false;
        }
        // 先比较编辑器，不同时再比较文件路径
        boolean result = selectedEditor instanceof TextEditor && targetEditor.equals(((TextEditor)selectedEditor).getEditor());
        if (!result) {
            String selectFileUrl = CopilotEditorUtils.getCopilotFilePath(selectedEditor.getFile());
            String fileUrl = CopilotEditorUtils.getCopilotFilePath(targetEditor);
            // getCopilotFilePath(Editor) gives "" when the target has no file, so a selected
            // editor with a file never equals it.
            result = selectFileUrl.equals(fileUrl);
        }
        return result;
    }

    /**
     * Text from the start of the caret's line up to the offset, trimmed on both sides. Example: "
     * foo(" with the caret after "(" gives "foo(". It returns "" on any Throwable.
     */
    public static String getCursorPrefix(@NotNull Document document, int curOffset) {
        try {
            int maxLen = document.getTextLength();
            if (curOffset > maxLen) {
                LogManager.warn(CopilotEditorUtils.class, "getCursorPrefix,取最大值:" + curOffset + ":" + maxLen);
                curOffset = maxLen;
            }
            int curLineNum = document.getLineNumber(curOffset);
            int curLineStartOffset = document.getLineStartOffset(curLineNum);
            return document.getText(TextRange.create(curLineStartOffset, curOffset)).trim();
        } catch (Throwable e) {
            LogManager.warn(CopilotEditorUtils.class, "Failed to get cursor prefix: " + e.toString());
        }
        return "";
    }

    @Nullable
    public static String getCursorSuffix(@NotNull Document document, int offset) {
        try {
            int maxLen = document.getTextLength();
            if (offset > maxLen) {
                LogManager.warn(CopilotEditorUtils.class, "getCursorSuffix,取最大值:" + offset + ":" + maxLen);
                offset = maxLen;
            }
            int curLineNum = document.getLineNumber(offset);
            int curLineEndOffset = document.getLineEndOffset(curLineNum);
            return document.getText(TextRange.create(offset, curLineEndOffset)).trim();
        } catch (Throwable e) {
            LogManager.warn(CopilotEditorUtils.class, "Failed to get cursor suffix: " + e.toString());
        }
        return "";
    }

    /**
     * The row argument is a document offset: its line is found, then the PSI leaf at that line's
     * start offset is returned. That leaf may be whitespace. Invalid PSI gives null.
     */
    public static PsiElement getLinePsiElement(Editor editor, int row) {
        if (editor == null || editor.isDisposed()) {
            return null;
        }
        Project project = editor.getProject();
        if (project == null) {
            return null;
        }
        int lineNum = editor.getDocument().getLineNumber(row);
        PsiFile psiFile = getPsiFile(editor);
        if (psiFile == null || !psiFile.isValid()) {
            return null;
        }
        return psiFile.findElementAt(editor.getDocument().getLineStartOffset(lineNum));
    }

    /**
     * 获取offset所在行再往下addLine行的代码内容
     */
    public static String getLineText(Editor editor, int row, int addLine) {
        if (editor == null || editor.isDisposed()) {
            return "";
        }
        Project project = editor.getProject();
        if (project == null) {
            return "";
        }
        try {
            Document document = editor.getDocument();
            int maxLen = document.getTextLength();
            if (row > maxLen) {
                LogManager.warn(CopilotEditorUtils.class, "getLineText,取最大值:" + row + ":" + maxLen);
                row = maxLen;
            }
            int line = document.getLineNumber(row);
            line = line + addLine;
            if (line > (document.getLineCount() - 1)) {
                return "";
            }
            int lineStart = document.getLineStartOffset(line);
            int lineEnd = document.getLineEndOffset(line);
            return document.getText(new TextRange(lineStart, lineEnd));
        } catch (Exception e) {
            LogManager.warn(CopilotEditorUtils.class, "getLineText-" + e.toString());
        }

        return "";
    }

    /**
     * 获取当前光标之后的同行文本信息（不包含换行符）
     */
    public static String getLineTextAfterCaret(Editor editor, int row) {
        if (editor == null || editor.isDisposed()) {
            return "";
        }
        Project project = editor.getProject();
        if (project == null) {
            return "";
        }
        try {
            Document document = editor.getDocument();
            int maxLen = document.getTextLength();
            if (row > maxLen) {
                LogManager.warn(CopilotEditorUtils.class, "getLineTextAfterCaret,取最大值:" + row + ":" + maxLen);
                row = maxLen;
            }
            int line = document.getLineNumber(row);
            int lineEnd = document.getLineEndOffset(line);
            String after = document.getText(new TextRange(row, lineEnd));
            if (after.isEmpty()) {
                return "";
            }
            // 移除末尾的空白字符
            after = after.replaceAll("\\s+$", "");
            return after;
        } catch (Exception e) {
            LogManager.warn(CopilotEditorUtils.class, "getLineTextAfterCaret" + e.toString());
        }
        return "";
    }

    /**
     * 获取offset并上digitLine行，且不切行
     */
    public static String getLinesTextBeforeCaret(Editor editor, int row, int digitLine) {
        if (editor == null || editor.isDisposed()) {
            return "";
        }
        Project project = editor.getProject();
        if (project == null) {
            return "";
        }
        try {
            Document document = editor.getDocument();
            row = Math.min(row, document.getTextLength());
            int line = document.getLineNumber(row);
            int lineStart = document.getLineStartOffset(Math.max(0, line - digitLine));
            return document.getText(new TextRange(lineStart, row));
        } catch (Exception e) {
            LogManager.warn(CopilotEditorUtils.class, "getLinesTextBeforeCaret" + e.toString());
        }
        return "";
    }

    /**
     * 获取row并下digitLine行，且不切行
     */
    public static String getLinesTextAfterCaret(Editor editor, int row, int digitLine) {
        if (editor == null || editor.isDisposed()) {
            return "";
        }
        Project project = editor.getProject();
        if (project == null) {
            return "";
        }
        try {
            Document document = editor.getDocument();
            row = Math.min(row, document.getTextLength());
            int lNumber = document.getLineNumber(row);
            int maxLine = document.getLineCount();
            int lineEnd = document.getLineEndOffset(Math.min(maxLine - 1, lNumber + digitLine));
            return document.getText(new TextRange(row, lineEnd));
        } catch (Exception e) {
            LogManager.warn(CopilotEditorUtils.class, "getLinesTextBeforeCaret" + e.toString());
        }
        return "";
    }

    /**
     * 获取当前光标之前的同行文本信息（不包含换行符）
     * 相当于 getLinesTextBeforeCaret(editor, row, 0)
     */
    public static String getLineTextBeforeCaret(Editor editor, int row) {
        if (editor == null || editor.isDisposed()) {
            return "";
        }
        Project project = editor.getProject();
        if (project == null) {
            return "";
        }
        try {
            Document document = editor.getDocument();
            int maxLen = document.getTextLength();
            if (row > maxLen) {
                LogManager.warn(CopilotEditorUtils.class, "getLineTextAfterCaret,取最大值:" + row + ":" + maxLen);
                row = maxLen;
            }
            int line = document.getLineNumber(row);
            int lineStart = document.getLineStartOffset(line);
            return document.getText(new TextRange(lineStart, row));
        } catch (Exception e) {
            LogManager.warn(CopilotEditorUtils.class, "getLineTextBeforeCaret" + e.toString());
        }
        return "";
    }

    /**
     * Start offset of the line containing the given offset; it returns 0 for null or disposed
     * editors, a missing project or on error, which is the same value as a real line start at
     * offset 0.
     */
    public static int getLineStartOffset(Editor editor, int offset) {
        if (editor == null || editor.isDisposed()) {
            return 0;
        }
        Project project = editor.getProject();
        if (project == null) {
            return 0;
        }
        try {
            Document document = editor.getDocument();
            int maxLen = document.getTextLength();
            if (offset > maxLen) {
                LogManager.warn(CopilotEditorUtils.class, "getLineStartOffset,取最大值:" + offset + ":" + maxLen);
                offset = maxLen;
            }
            int line = document.getLineNumber(offset);
            return document.getLineStartOffset(line);
        } catch (Exception e) {
            LogManager.warn(CopilotEditorUtils.class, "getLineStartOffset" + e.toString());
        }
        return 0;
    }

    /**
     * End offset of the line containing the offset, excluding the line break; failure gives 0.
     */
    public static int getLineEndOffset(Editor editor, int offset) {
        if (editor == null || editor.isDisposed()) {
            return 0;
        }
        Project project = editor.getProject();
        if (project == null) {
            return 0;
        }
        try {
            Document document = editor.getDocument();
            int maxLen = document.getTextLength();
            if (offset > maxLen) {
                LogManager.warn(CopilotEditorUtils.class, "getLineEndOffset,取最大值:" + offset + ":" + maxLen);
                offset = maxLen;
            }
            int line = document.getLineNumber(offset);
            return document.getLineEndOffset(line);
        } catch (Exception e) {
            LogManager.warn(CopilotEditorUtils.class, "getLineEndOffset" + e.toString());
        }
        return 0;
    }

    /**
     * 当光标在起始位置时，返回当前offset
     */
    public static int getLineEndOffsetByOffset(Editor editor, int offset) {
        if (editor == null || editor.isDisposed()) {
            return 0;
        }
        Project project = editor.getProject();
        if (project == null) {
            return 0;
        }
        try {
            Document document = editor.getDocument();

            int maxLen = document.getTextLength();
            if (offset > maxLen) {
                LogManager.warn(CopilotEditorUtils.class, "getLineEndOffset,取最大值:" + offset + ":" + maxLen);
                offset = maxLen;
            }
            int line = document.getLineNumber(offset);
            int lineStart = document.getLineStartOffset(line);
            if (lineStart == offset) {
                return offset;
            }
            return document.getLineEndOffset(line);
        } catch (Exception e) {
            LogManager.warn(CopilotEditorUtils.class, "getLineEndOffset" + e.toString());
        }
        return 0;
    }

    public static int getLineStartOffsetByLine(Editor editor, int line) {
        if (editor == null || editor.isDisposed()) {
            return 0;
        }
        Project project = editor.getProject();
        if (project == null) {
            return 0;
        }
        try {
            Document document = editor.getDocument();
            int lCount = document.getLineCount();
            if (line != 0 && line >= lCount) {
                LogManager.warn(CopilotEditorUtils.class, "getLineStartOffsetByLineNume,取最大值:" + lCount + ":" + line);
                return document.getTextLength();
            }
            return document.getLineStartOffset(line);
        } catch (Exception e) {
            LogManager.warn(CopilotEditorUtils.class, "getLineStartOffsetByLineNume" + e.toString());
        }
        return 0;
    }

    /**
     * A line at or past the line count returns the text length; negative lines reach the document
     * and, if it throws, the catch returns 0.
     */
    public static int getLineEndOffsetByLine(Editor editor, int line) {
        if (editor == null || editor.isDisposed()) {
            return 0;
        }
        Project project = editor.getProject();
        if (project == null) {
            return 0;
        }
        try {
            Document document = editor.getDocument();
            int lCount = document.getLineCount();
            if (line >= lCount) {
                LogManager.warn(CopilotEditorUtils.class, "getLineEndOffsetByLineNume,取最大值:" + lCount + ":" + line);
                return document.getTextLength();
            }
            return document.getLineEndOffset(line);
        } catch (Exception e) {
            LogManager.warn(CopilotEditorUtils.class, "getLineEndOffsetByLineNume" + e.toString());
        }
        return 0;
    }

    /**
     * 获取offset所在的行号
     */
    public static int getLineNumber(Editor editor, int curOffset) {
        if (editor == null || editor.isDisposed()) {
            return 0;
        }
        Project project = editor.getProject();
        if (project == null) {
            return 0;
        }
        try {
            Document document = editor.getDocument();
            int totalTextLen = document.getTextLength();
            if (curOffset > totalTextLen) {
                LogManager.warn(CopilotEditorUtils.class, "getLineNumber, 取最大值: " + totalTextLen + ", cur offset: " + curOffset);
                curOffset = totalTextLen;
            }
            return document.getLineNumber(curOffset);
        } catch (Exception e) {
            LogManager.warn(CopilotEditorUtils.class, "getLineNumber" + e.toString());
        }
        return 0;
    }


    /**
     * Takes the first entry of the open-projects array; the array order is set by ProjectManager.
     */
    public static Project getFirstProject() {
        if (ProjectManager.getInstance().getOpenProjects().length > 0) {
            return ProjectManager.getInstance().getOpenProjects()[0];
        }
        return null;
    }

    /**
     * 获取文件路径
     */
    public static String getFileUrlByEditor(Editor editor) {
        if (editor == null) {
            return null;
        }
        Document document = editor.getDocument();
        VirtualFile virtualFile = FileDocumentManager.getInstance().getFile(document);
        if (virtualFile != null) {
            return virtualFile.getUrl();
        }
        return null;
    }

    /**
     * Checks only the primary caret's line; a selection anywhere in the editor makes the result
     * false, through isEmptyLine.
     */
    public static boolean isCaretAtEmptyLine(Editor editor) {
        int offset = editor.getCaretModel().getOffset();
        int rowNum = editor.getDocument().getLineNumber(offset);
        return isEmptyLine(editor, rowNum, rowNum);
    }

    /**
     * Only single-line ranges are supported: different rows give false. A line counts as empty
     * when it is blank (whitespace only) and the editor has no selection.
     */
    public static boolean isEmptyLine(Editor editor, int startRow, int endRow) {
        if (startRow != endRow) {
            // 不支持跨行计算
            return false;
        }
        int lineNum = startRow;
        int lineStartOffset = editor.getDocument().getLineStartOffset(lineNum);
        int lineEndOffset = editor.getDocument().getLineEndOffset(lineNum);
        String lineText = editor.getDocument().getText(new TextRange(lineStartOffset, lineEndOffset));
        return (TextUtils.isBlank(lineText)) && !(editor.getSelectionModel().hasSelection());
    }

    /**
     * 获取line内容
     */
    public static String getLineTextByLineNumber(Editor editor, int lineNum) {
        if (lineNum > (editor.getDocument().getLineCount() - 1)) {
            return "";
        }
        int lineStartOffset = editor.getDocument().getLineStartOffset(lineNum);
        int lineEndOffset = editor.getDocument().getLineEndOffset(lineNum);
        int max = editor.getDocument().getTextLength();
        lineEndOffset = (lineEndOffset + 1) > max ? max : (lineEndOffset + 1);

        return editor.getDocument().getText(new TextRange(lineStartOffset, lineEndOffset));
    }

    /**
     * 获取选中内容范围
     */
    public static TextRange getSelectedRange(Editor editor) {
        SelectionModel selectionModel = editor.getSelectionModel();
        if (selectionModel.hasSelection()) {
            return new TextRange(selectionModel.getSelectionStart(), selectionModel.getSelectionEnd());
        }
        // 获取可见范围的内容
        Rectangle visibleArea = editor.getScrollingModel().getVisibleArea();
        LogicalPosition startPos = editor.xyToLogicalPosition(new Point(visibleArea.x, visibleArea.y));
        LogicalPosition endPos = editor.xyToLogicalPosition(new Point(visibleArea.x + visibleArea.width, visibleArea.y + visibleArea.height));
        int startOffset = editor.logicalPositionToOffset(startPos);
        int endOffset = editor.logicalPositionToOffset(endPos);
        return new TextRange(startOffset, endOffset);
    }

    /**
     * 获取某一行的内容
     */
    public static String getLineText(Editor editor, int lineNumber) {
        Document document = editor.getDocument();
        if (lineNumber < 0 || lineNumber >= document.getLineCount()) {
            return "";
        }
        int startOffset = document.getLineStartOffset(lineNumber);
        int endOffset = document.getLineEndOffset(lineNumber);
        return document.getText().substring(startOffset, endOffset);
    }

    /**
     * 获取某一行的缩进
     */
    public static String getLineIndentString(Editor editor, int row) {
        int offset = getLineStartOffset(editor, row);
        int len = Math.max(0, row - offset);
        return " ".repeat(len);
    }

    /**
     * 跳转到选中代码位置
     */
    public static void jumpToEditorLine(Editor selectedEditor, int line) {
        ThreadManager.getInstance().runUiThread(() -> {
            CaretModel caretModel = selectedEditor.getCaretModel();
            caretModel.moveToLogicalPosition(new LogicalPosition(line, 0));
            selectedEditor.getScrollingModel().scrollToCaret(ScrollType.CENTER);
        });
    }
}
