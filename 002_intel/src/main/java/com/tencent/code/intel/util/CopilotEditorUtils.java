/*
 * Static helpers that connect the IntelliJ editor, document and PSI models to the plugin's chat,
 * completion and inlay features. Most readers start from the project's selected text editor
 * (getSelectEditor). They turn its selection, its visible area or the whole document into a
 * CodeReferencesBean whose Ranges use zero-based lines and columns. The offset helpers clamp caret
 * offsets to the document length, catch exceptions, and return 0, "" or null instead of throwing.
 * The inlay helpers find and dispose block inlays drawn by the plugin's own presentation package,
 * and the empty-line tip shares one static inlay field,
 * CopilotEditorCaretListener.inlineChatTipInlay, with that listener.
 */
package com.tencent.code.intel.util;

import com.intellij.ide.DataManager;
import com.intellij.injected.editor.EditorWindow;
import com.intellij.injected.editor.VirtualFileWindow;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorKind;
import com.intellij.openapi.editor.EditorModificationUtil;
import com.intellij.openapi.editor.Inlay;
import com.intellij.openapi.editor.InlayModel;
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
import com.intellij.openapi.wm.IdeFocusManager;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFunctionalExpression;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.util.PsiTreeUtil;
import com.tencent.code.intel.bean.item.CodeReferencesBean;
import com.tencent.code.intel.bean.item.CodeReviewEditorContext;
import com.tencent.code.intel.bean.item.CodeReviewRequestFile;
import com.tencent.code.intel.bean.item.CodeReviewRequestRange;
import com.tencent.code.intel.bean.item.Position;
import com.tencent.code.intel.bean.item.Range;
import com.tencent.code.intel.bean.item.VirtualFileUriBean;
import com.tencent.code.intel.bean.product.SlashCommand;
import com.tencent.code.intel.common.Constant;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.impl.GFCopilotService;
import com.tencent.code.intel.impl.InlayService;
import com.tencent.code.intel.listener.CopilotEditorCaretListener;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.manager.codediff.CodeDiffTask;
import com.tencent.code.intel.manager.codediff.CodeDiffTaskManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.ui.inlay.CopilotInlayRender;
import com.tencent.code.intel.ui.inlayhints.CopilotInlayPresentation;
import com.tencent.code.intel.ui.sidebar.conversation.chat.agent.ChatAgent;
import com.tencent.code.intel.ui.sidebar.conversation.chat.agent.ChatAgentManager;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatTriggerData;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Commands;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentSlashCommand;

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
 * Every member is static, and the only shared state it touches is
 * CopilotEditorCaretListener.inlineChatTipInlay, which the empty-line tip methods write and
 * dispose.
 */
public class CopilotEditorUtils {
    /**
     * 判断编辑器是否在测试类中或者暂存文件内
     */
    public static boolean isTestOrInjectedText(Editor editor) {
        // Runs inside a read action because PSI lookups and the project file index must be read
        // under the read lock. A missing project, PSI file or virtual file gives false.
        return ReadAction.compute(() -> {
            PsiFile psiFile = getPsiFile(editor);
            Project project = editor.getProject();
            if (project == null || psiFile == null || psiFile.getVirtualFile() == null) {
                return false;
            }
            // A file counts when the file index places it in test sources, or when its virtual
            // file is a VirtualFileWindow, which is the view IntelliJ gives to a language-injected
            // fragment.
            boolean isTest = ProjectRootManager.getInstance(project).getFileIndex().isInTestSourceContent(psiFile.getVirtualFile());
            boolean isInjectedText = psiFile.getVirtualFile() instanceof VirtualFileWindow;
            return isTest || isInjectedText;
        });
    }

    /**
     * 判断编辑器是否在暂存内
     */
    public static boolean isInjectedFile(Editor editor) {
        // Does the same check as the injected half of isTestOrInjectedText, also under a read
        // action. A file with no PSI file or no virtual file gives false.
        return ReadAction.compute(() -> {
            PsiFile psiFile = getPsiFile(editor);
            return psiFile != null && psiFile.getVirtualFile() != null && (psiFile.getVirtualFile() instanceof VirtualFileWindow);
        });
    }

    /**
     * Returns the Editor of the first FileEditor open for the file. Returns null when the file
     * isn't open or when that first editor isn't a TextEditor; later split editors are never
     * inspected, even when they are text editors.
     */
    @Nullable
    public static Editor editorFromVirtualFile(VirtualFile file, Project project) {
        FileEditor[] editors =
                FileEditorManager.getInstance(project).getAllEditors(file);

        // There can be multiple editors for the same file in split mode.
        if (editors.length > 0 && editors[0] instanceof TextEditor) {
            return ((TextEditor) editors[0]).getEditor();
        }
        return null;
    }

    /**
     * True only when a selection exists and its text has at least one non-whitespace character, so
     * a selection of only spaces and newlines counts as no selection.
     */
    public static boolean isSelectNotBlank(Editor editor) {
        return editor.getSelectionModel().hasSelection() &&
                !TextUtils.isBlank(editor.getSelectionModel().getSelectedText());
    }

    /**
     * Only CHECK_VULNERABILITIES produces a reference; every other command, null included, gets
     * null.
     */
    public static CodeReferencesBean getCodeInfo(Project project, Constant.CHAT_CMD cmd) {
        if (Constant.CHAT_CMD.CHECK_VULNERABILITIES == cmd) {
            return getCodeInfo(project);
        }
        return null;
    }

    /**
     * Builds a reference from the selected editor, using the selection when it has text and the
     * whole document otherwise. Returns null only when no text editor is selected. An exception
     * while filling the bean is logged, and the partly filled bean is still returned.
     */
    public static CodeReferencesBean getCodeInfo(Project project) {
        Editor editor = getSelectEditor(project);
        if (editor != null) {
            CodeReferencesBean codeReferencesBean = new CodeReferencesBean();
            String selectedText = getSelectedContent(editor);
            try {
                PsiFile psiFile = CopilotEditorUtils.getPsiFile(editor);
                if (psiFile != null && psiFile.getVirtualFile() != null) {
                    codeReferencesBean.setFilename(psiFile.getName());
                    codeReferencesBean.setUrl(VirtualFileUriBean.from(psiFile.getVirtualFile()).getUri());
                    codeReferencesBean.setLanguage(LanguageUtils.getLanguageId(editor));
                }
                // Offsets are turned into logical (document) lines and columns, not visual ones,
                // so folded regions and soft wraps don't shift the numbers.
                int startOffset = editor.getSelectionModel().getSelectionStart();
                int endOffset = editor.getSelectionModel().getSelectionEnd();
                LogicalPosition startLogicPosition = editor.offsetToLogicalPosition(startOffset);
                LogicalPosition endLogicPosition = editor.offsetToLogicalPosition(endOffset);

                // TextUtils.isEmpty also covers the null that getSelectedContent returns for an
                // empty selection.
                if (!TextUtils.isEmpty(selectedText)) {
                    codeReferencesBean.setStart_line(startLogicPosition.line);
                    codeReferencesBean.setEnd_line(endLogicPosition.line);
                    codeReferencesBean.setContent(selectedText);
                    codeReferencesBean.setRange(new Range(new Position(startLogicPosition.line,
                                                                       startLogicPosition.column),
                                                          new Position(endLogicPosition.line,
                                                                       endLogicPosition.column)));
                } else {
                    // In the whole-document case start_line is 0 and end_line is the line count,
                    // one past the last zero-based line, while the Range ends on the last line
                    // itself. For a three-line document end_line is 3 but the Range's end line is
                    // 2.
                    codeReferencesBean.setStart_line(0);
                    codeReferencesBean.setEnd_line(editor.getDocument().getLineCount());
                    codeReferencesBean.setContent(editor.getDocument().getText());
                    // The end Position comes from the end offset of the last line, which
                    // position() turns into that line and its length; for "ab\ncd" the last line
                    // ends at offset 5, which becomes Position(1, 2).
                    int lineEndOffset = editor.getDocument().getLineEndOffset(editor.getDocument().getLineCount() - 1);
                    Position endPosition = position(editor.getDocument(), lineEndOffset);
                    codeReferencesBean.setRange(new Range(new Position(0, 0),
                                                          new Position(endPosition.getLine(),
                                                                       endPosition.getCharacter())));
                }
            } catch (Exception e) {
                LogManager.warn(CopilotEditorUtils.class, "get code info error:" + editor.toString());
            }

            return codeReferencesBean;
        }
        return null;
    }

    /**
     * Decides which editor content to attach to a chat request, based on the slash command that
     * will handle it. Null data and triggers answered locally get no reference.
     */
    public static CodeReferencesBean getTriggerReference(Project project, ChatTriggerData data) {
        if (data == null || (data.getIsLocalResponse() != null && data.getIsLocalResponse())) {
            return null;
        }
        ChatAgentSlashCommand slashCommand = null;
        // The agent named in the trigger is the default. A slash command that another agent claims
        // overrides it, so a command always uses the agent that owns it.
        ChatAgent chatAgent = ChatAgentManager.getInstance().getAgent(data.getAgent());
        if (Commands.isSlashCommand(data.getCommand())) {
            ChatAgent specifiedAgent = ChatAgentManager.getInstance()
                    .matchBySlashCommand(data.getCommand());
            // slash命令优先以命令为准
            if (specifiedAgent != null) {
                chatAgent = specifiedAgent;
            }
        }
        if (chatAgent != null) {
            // An unknown command falls back to the agent's "default" slash command. If neither
            // matches, or no agent was found, nothing is attached.
            slashCommand = chatAgent.getSlashCommandProvider().matchSlashCommand(data.getCommand());
            if (slashCommand == null) {
                slashCommand = chatAgent.getSlashCommandProvider().matchSlashCommand("default");
            }
        }
        // A command with no ContentReference attaches nothing, and one whose reference has isShow
        // false returns null before the editor is read.
        if (slashCommand != null && slashCommand.getContentReference() != null) {
            if (!slashCommand.getContentReference().isShow()) {
                return null;
            }
            // Only a missing strategy changes the result here; it falls back to VisibleRanges, so
            // the visible code is sent when nothing is selected.
            SlashCommand.ContentReference.EmptySelectionStrategy emptySelectionStrategy =
                    slashCommand.getContentReference() != null && slashCommand.getContentReference().getEmptySelectionStrategy() != null ?
                            slashCommand.getContentReference().getEmptySelectionStrategy() :
                            SlashCommand.ContentReference.EmptySelectionStrategy.VisibleRanges;
            return getTriggerReferenceByStrategy(project, emptySelectionStrategy);
        }
        return null;
    }

    /**
     * Applies the same entry checks as getTriggerReference but ignores agents and commands. An
     * empty selection always falls back to the part of the editor that is visible.
     */
    public static CodeReferencesBean getNormalTriggerReference(Project project, ChatTriggerData data) {
        if (data == null || (data.getIsLocalResponse() != null && data.getIsLocalResponse())) {
            return null;
        }
        SlashCommand.ContentReference.EmptySelectionStrategy emptySelectionStrategy =
                SlashCommand.ContentReference.EmptySelectionStrategy.VisibleRanges;
        return getTriggerReferenceByStrategy(project, emptySelectionStrategy);
    }


    /**
     * Shared builder for both trigger paths. A non-empty selection always wins; the strategy only
     * decides what is sent when nothing is selected.
     */
    private static CodeReferencesBean getTriggerReferenceByStrategy(Project project,
                                                                    SlashCommand.ContentReference.EmptySelectionStrategy emptySelectionStrategy) {
        Editor editor = getSelectEditor(project);
        if (editor == null) {
            return null;
        }
        String selectedText = getSelectedContent(editor);
        CodeReferencesBean codeReferencesBean = new CodeReferencesBean();
        try {
            PsiFile psiFile = CopilotEditorUtils.getPsiFile(editor);
            if (psiFile != null && psiFile.getVirtualFile() != null) {
                codeReferencesBean.setFilename(psiFile.getName());
                codeReferencesBean.setUrl(VirtualFileUriBean.from(psiFile.getVirtualFile()).getUri());
                codeReferencesBean.setLanguage(LanguageUtils.getLanguageId(editor));
                // type is set to "editor" only together with the file fields, so a document
                // without a PSI file or virtual file leaves type, filename, url and language
                // unset.
                codeReferencesBean.setType("editor");
            }
            int startOffset = editor.getSelectionModel().getSelectionStart();
            int endOffset = editor.getSelectionModel().getSelectionEnd();
            LogicalPosition startLogicPosition = editor.offsetToLogicalPosition(startOffset);
            LogicalPosition endLogicPosition = editor.offsetToLogicalPosition(endOffset);
            if (!TextUtils.isEmpty(selectedText)) {
                codeReferencesBean.setStart_line(startLogicPosition.line);
                codeReferencesBean.setEnd_line(endLogicPosition.line);
                codeReferencesBean.setContent(selectedText);
                codeReferencesBean.setRange(new Range(new Position(startLogicPosition.line,
                                                                   startLogicPosition.column),
                                                      new Position(endLogicPosition.line,
                                                                   endLogicPosition.column)));
            } else {
                // A null strategy returns the bean holding only the file fields, with no content,
                // lines or range.
                if (emptySelectionStrategy == null) {
                    return codeReferencesBean;
                }
                Position startPosition, endPosition;
                switch (emptySelectionStrategy) {
                    // All matches the whole-document branch of getCodeInfo, including end_line
                    // being the line count rather than the last line index.
                    case All:
                        codeReferencesBean.setStart_line(0);
                        codeReferencesBean.setEnd_line(editor.getDocument().getLineCount());
                        codeReferencesBean.setContent(editor.getDocument().getText());
                        int lineEndOffset =
                                editor.getDocument().getLineEndOffset(editor.getDocument().getLineCount() - 1);
                        Position documentEndPosition = position(editor.getDocument(), lineEndOffset);
                        codeReferencesBean.setRange(new Range(new Position(0, 0),
                                                              new Position(documentEndPosition.getLine(),
                                                                           documentEndPosition.getCharacter())));
                        break;
                    case VisibleRanges:
                        // VisibleRanges asks DocumentUtils for the on-screen text range. If none
                        // is available, the whole reference is dropped and null is returned,
                        // unlike the null-strategy case above.
                        TextRange range = DocumentUtils.getEditorVisualRange(editor);
                        if (range == null) {
                            return null;
                        }
                        startLogicPosition = editor.offsetToLogicalPosition(range.getStartOffset());
                        endLogicPosition = editor.offsetToLogicalPosition(range.getEndOffset());
                        codeReferencesBean.setStart_line(startLogicPosition.line);
                        codeReferencesBean.setEnd_line(endLogicPosition.line);
                        codeReferencesBean.setContent(editor.getDocument().getText(range));
                        startPosition = new Position(startLogicPosition.line, startLogicPosition.column);
                        endPosition = new Position(endLogicPosition.line, endLogicPosition.column);
                        codeReferencesBean.setRange(new Range(startPosition, endPosition));
                        break;
                    // Any other strategy value returns null, so an unrecognised option sends no
                    // code.
                    default:
                        return null;
                }
            }
        } catch (Exception e) {
            // The exception is not rethrown; any fields set before it are still returned.
            LogManager.warn(CopilotEditorUtils.class, "get code info error:" + editor.toString());
        }
        return codeReferencesBean;
    }


    /**
     * psi到prompt字符串
     */
    public static String selectPsiFileToPrompt(Editor editor, PsiFile psiFile, String promptStart) {
        // Wraps the selection in a Markdown code fence tagged with the editor's language id. For
        // example, promptStart "Explain" with language "java" gives "Explain", a blank line,
        // ```java, the selected code and a closing fence.
        String selectContent = getSelectedContent(editor);
        String markdownLanguage = LanguageUtils.getLanguageIdWithSuffix(editor);
        return promptStart + "\n\n```" + markdownLanguage + "\n" + selectContent + "\n```\n";
    }

    /**
     * 根据字对应的fontmetrics和获取字符宽度
     */
    public static int calculateWidth(Editor editor, String source) {
        // InlayService picks the font from the editor and the whole document text, so the pixel
        // width matches what inlay rendering would use for that document.
        Font font = InlayService.getInstance().getFont(editor, editor.getDocument().getText());
        FontMetrics fontMetrics = InlayService.getInstance().getFontMetrics(editor, font);
        return fontMetrics.stringWidth(source);
    }

    // 同个文件打开多次，变更不是选中的文件
    public static boolean isMultiFileNoSelect(@NotNull Editor editor, VirtualFile virtualFile) {
        // For a file open in several editors, this returns true when the change came from an
        // editor other than the project's selected one, so the caller can ignore it. A null file,
        // a missing or disposed project, or a file with no open editors gives false.
        Project project = editor.getProject();
        if (virtualFile == null || project == null || project.isDisposed()) {
            return false;
        }
        if (hasEditors(project, virtualFile)) {
            Editor selectedEditor = getSelectEditor(project);
            if (selectedEditor != null && !selectedEditor.equals(editor)) {
                LogManager.info(CopilotEditorUtils.class, "同个文件打开多次，本次变更不是选中的文件变更，忽略。");
                return true;
            }
        }
        return false;
    }

    public static boolean hasEditors(Project project, @NotNull VirtualFile virtualFile) {
        // A null project or manager gives false. Otherwise the result is true if any FileEditor,
        // text or not, is open for the file.
        if (project == null || FileEditorManager.getInstance(project) == null) {
            return false;
        }
        return FileEditorManager.getInstance(project).getAllEditors(virtualFile).length > 0;
    }

    public static Project[] getOpenedProjects() {
        return ProjectManager.getInstance().getOpenProjects();
    }

    public static boolean isProjectAlive(Editor editor) {
        // Only a null editor or a null project makes this false. A disposed project is logged but
        // still returns true.
        boolean isAlive = (editor != null
                && editor.getProject() != null);
        if (isAlive && editor.getProject().isDisposed()) {
            LogManager.info(CopilotEditorUtils.class,
                            "isProjectAlive-project isDisposed:" + editor.getProject().getName());
        }
        return isAlive;
    }


    /**
     * Returns the text of the whole lines that cover the editor's viewport. Returns "" for a null
     * or disposed editor and on any exception.
     */
    public static String getVisibleContent(Editor editor) {
        if (editor == null || editor.isDisposed()) {
            return "";
        }
        String visibleCode = "";
        try {
            ScrollingModel scrollingModel = editor.getScrollingModel();
            Rectangle visibleArea = scrollingModel.getVisibleArea();

            Document document = editor.getDocument();

            // 计算开始行和结束行
            VisualPosition startVisualPosition =
                    editor.xyToVisualPosition(new Point(visibleArea.x, visibleArea.y));
            int startLine = editor.visualToLogicalPosition(startVisualPosition).line;
            VisualPosition endVisualPosition =
                    editor.xyToVisualPosition(new Point(visibleArea.x, visibleArea.y + visibleArea.height));
            // Clamped because the viewport can reach below the end of the text, which would
            // otherwise give a line past the last one.
            int endLine = Math.min(editor.visualToLogicalPosition(endVisualPosition).line, document.getLineCount() - 1);

            // 将行号转换为偏移量
            int startOffset = document.getLineStartOffset(startLine);
            int endOffset = document.getLineEndOffset(endLine);
            // Lines are taken whole, from the start of the top line to the end of the bottom line,
            // even when only part of them is on screen.
            visibleCode = document.getText(new TextRange(startOffset, endOffset));
        } catch (Exception e) {
            LogManager.warn(CopilotEditorUtils.class, "getVisibleContent:" + e.toString());
        }
        return visibleCode;
    }

    /**
     * Returns the selected text, or null (not "") when the editor is null or disposed or the
     * selection is empty.
     */
    public static String getSelectedContent(Editor editor) {
        if (editor == null || editor.isDisposed()) {
            return null;
        }
        int start = editor.getSelectionModel().getSelectionStart();
        int end = editor.getSelectionModel().getSelectionEnd();
        // With no selection, the start and end both sit at the caret, so this one test covers both
        // an empty selection and no selection.
        if (start == end) {
            return null;
        }
        TextRange range = new TextRange(start, end);
        editor.getDocument();

        return editor.getDocument().getText(range);
    }

    /**
     * 判断当前是否在选中模式
     */
    public static boolean isSelectedMode(Editor editor) {
        // Uses the same emptiness test as getSelectedContent without reading the text; a null or
        // disposed editor is never in selected mode.
        if (editor == null || editor.isDisposed()) {
            return false;
        }
        int start = editor.getSelectionModel().getSelectionStart();
        int end = editor.getSelectionModel().getSelectionEnd();
        return end > start;
    }

    /**
     * 获取编辑器当前是否聚焦于编辑区域
     */
    public static boolean isFocusedEditor(Editor editor) {
        // True only while the editor's content component owns keyboard focus; another component of
        // the same editor doesn't count.
        if (editor == null) {
            return false;
        }
        return editor.getContentComponent().isFocusOwner();
    }

    /**
     * 关闭Copilot提示
     */
    public static void hideInlayHintsSink(Editor editor) {
        // Disposes every block inlay in the document whose renderer passes
        // hasCopilotInlayPresentation, leaving other block inlays alone. getBlockElements returns
        // null for injected editors, so nothing happens there.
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
     * True when no block inlay in the document has a matching renderer. A null, disposed or
     * injected editor also counts as empty, because getBlockElements returns null for it.
     */
    public static boolean isInlayHintsSinkEmpty(Editor editor) {
        boolean isEmpty = true;
        List<Inlay<?>> inlays = getBlockElements(editor);
        if (!CollectionUtils.isEmpty(inlays)) {
            for (Inlay<?> inlay : inlays) {
                if (hasCopilotInlayPresentation(inlay)) {
                    isEmpty = false;
                    break;
                }
            }
        }
        return isEmpty;
    }

    /**
     * Matches a renderer when its toString contains the package name of CopilotInlayPresentation.
     * With the default Object.toString, that string starts with the renderer's fully qualified
     * class name, so renderers declared in that package match. Any exception gives false.
     */
    public static boolean hasCopilotInlayPresentation(Inlay<?> inlay) {
        try {
            return inlay.getRenderer().toString().contains(CopilotInlayPresentation.class.getPackageName());
        } catch (Exception e) {
            LogManager.warn(CopilotEditorUtils.class, "hasCopilotInlayPresentation:" + e.toString());
        }
        return false;
    }


    /**
     * Lists the block inlays (those above or below lines) across the whole document, from offset 0
     * to the text length. Returns null, not an empty list, for a null, disposed or EditorWindow
     * editor and on any exception.
     */
    public static List<Inlay<?>> getBlockElements(Editor editor) {
        try {
            if (editor == null || editor.isDisposed()) {
                return null;
            }
            // EditorWindow is the editor view of an injected fragment; its inlays are not
            // searched, and the caller gets null.
            if (editor instanceof EditorWindow) {
                return null;
            }
            return editor.getInlayModel().getBlockElementsInRange(0, editor.getDocument().getTextLength());
        } catch (Exception e) {
            LogManager.warn(CopilotEditorUtils.class, "getBlockElements:" + e.toString());
        }
        return null;
    }

    /**
     * offset转为position
     */
    public static Position position(@NotNull Document document, int offset) {
        // Turns an offset into a zero-based line and column, clamping offsets past the end to the
        // text length. For "ab\ncd" (length 5), offset 4 gives (1, 1), and offset 9 is clamped to
        // 5 and gives (1, 2).
        int maxOffset = document.getTextLength();
        if (offset > maxOffset) {
            LogManager.warn(CopilotEditorUtils.class,
                            "获取position越界,取最大值:" + offset + ":" + maxOffset);
            offset = maxOffset;
        }
        int line = document.getLineNumber(offset);
        int lineStart = document.getLineStartOffset(line);
        // The column counts characters from the start of the line, so a tab is one column, not a
        // tab width.
        int column = offset - lineStart;
        return new Position(line, column);
    }

    /**
     * position转offset
     */
    public static int position2Offset(@NotNull Document document, @NotNull Position position) {
        // Reverses position(): the line's start offset plus the character. For example, (1, 1) in
        // "ab\ncd" is 3 + 1 = 4. Any exception is logged and gives 0.
        try {
            int lineStart = document.getLineStartOffset(position.getLine());
            return lineStart + position.getCharacter();
        } catch (Exception e) {
            LogManager.info(CopilotEditorUtils.class, "获取position2Offset异常:" + e.toString());
        }
        return 0;
    }


    /**
     * 计算最终结位置
     */
    public static Position shiftByText(@NotNull Position position, @NotNull CharSequence text) {
        // Computes where a position ends up after text is inserted there. An empty text returns
        // the same Position object.
        if (TextUtils.isEmpty(text)) {
            return position;
        }
        // offsetToLineColumn at the text's length gives the number of line breaks in the text and
        // the column after the last one.
        LineColumn lineColumn = StringUtil.offsetToLineColumn(text, text.length());
        int line = lineColumn.line;
        // With no line break, the text's length is added to the starting column; otherwise the new
        // column is the length of the last inserted line. At (3, 4), "xy" gives (3, 6) and "a\nbc"
        // gives (4, 2).
        int column = lineColumn.line == 0 ? (position.getCharacter() + lineColumn.column) : lineColumn.column;
        return new Position(position.getLine() + line, column);
    }

    /**
     * 获取当前活动的编辑器
     *
     * @param document 需写操作的文档
     * @return 获取当前活动的编辑器
     */
    public static Editor getActiveEditor(@NotNull Document document) {
        // Works only on the event dispatch thread, because the focus owner and its data context
        // come from Swing state. On any other thread it logs and returns null.
        if (!ApplicationManager.getApplication().isDispatchThread()) {
            LogManager.info(CopilotEditorUtils.class, "!ApplicationManager.getApplication().isDispatchThread()");
            return null;
        }
        IdeFocusManager focusManager = IdeFocusManager.getGlobalInstance();
        Component focusOwner = focusManager.getFocusOwner();

        // The editor comes from the data context of whichever component has focus, so it may
        // belong to any project or document.
        DataContext dataContext = DataManager.getInstance().getDataContext(focusOwner);

        Editor activeEditor = ApplicationManager.getApplication().isDisposed() ? null
                : CommonDataKeys.EDITOR.getData(dataContext);

        // 检查获取到的编辑器是否与传入的文档一致
        if (activeEditor != null && activeEditor.getDocument() != document) {
            // Compared by identity: an editor showing a different document yields null, so callers
            // get an editor only when the focused one is editing this document.
            activeEditor = null;
        }
        return activeEditor;
    }

    /**
     * 判断文件是否可写
     */
    public static boolean isEditorReadWrite(Editor editor, int newOffset) {
        // Modification is refused when EditorModificationUtil rejects changes to the editor or
        // when a guarded block covers newOffset. In that case the document's read-only attempt
        // event is fired for its listeners, and false is returned.
        if (!EditorModificationUtil.checkModificationAllowed(editor) ||
                editor.getDocument().getRangeGuard(newOffset, newOffset) != null) {
            editor.getDocument().fireReadOnlyModificationAttempt();
            LogManager.info(CopilotEditorUtils.class, "fireReadOnlyModificationAttempt");
            return false;
        }
        return true;
    }


    /**
     * 判断编辑器是否可用
     */
    public static boolean isEditorAvailable(Editor editor) {
        // All five conditions must hold: not an injected EditorWindow, not an ImaginaryEditor, not
        // embedded in a dialog, not a viewer, and not one-line. When any fails, the five flags are
        // logged in that order as true/false, so the failing one can be read from the log.
        if (editor == null) {
            LogManager.warn(CopilotEditorUtils.class, "isEditorAvailable-editor不能为空");
            return false;
        }
        boolean notInjected = !(editor instanceof EditorWindow);
        boolean notImaginary = !(editor instanceof ImaginaryEditor);
        // Only EditorEx exposes isEmbeddedIntoDialogWrapper; any other Editor type passes this
        // check.
        boolean notInDialog = !(editor instanceof EditorEx) || !((EditorEx) editor).isEmbeddedIntoDialogWrapper();
        boolean notViewer = !editor.isViewer();
        boolean notOneLine = !editor.isOneLineMode();
        boolean result = notInjected && notImaginary && notInDialog && notViewer && notOneLine;
        if (!result) {
            LogManager.info(CopilotEditorUtils.class, "当前编辑器不可用："
                    + notInjected + "-"
                    + notImaginary + "-"
                    + notInDialog + "-"
                    + notViewer + "-"
                    + notOneLine
            );
        }
        return result;
    }

    /**
     * 是否为支持的文件类型
     */
    public static boolean isSupportFileType(Editor editor) {
        // Checks run in order: null editor, editor kind, project, then the PSI lookup and the
        // language check. Any exception is logged and treated as unsupported.
        try {
            if (editor == null) {
                LogManager.info(CopilotEditorUtils.class, "isSupportFileType-editor null");
                return false;
            }
            // Only MAIN_EDITOR qualifies, so diff, console, preview and untyped editors are
            // rejected.
            if (editor.getEditorKind() != EditorKind.MAIN_EDITOR) {
                LogManager.info(CopilotEditorUtils.class, "not support file ：" + editor.getEditorKind());
                return false;
            }
            if (!isProjectAlive(editor)) {
                LogManager.info(CopilotEditorUtils.class, "editor project useless：" + (editor.getProject() == null));
                return false;
            }

            PsiFile psiFile =
                    PsiDocumentManager.getInstance(editor.getProject()).getPsiFile(editor.getDocument());
            // 此处特殊处理，打开项目未声明的文件直接为null
            if (psiFile == null) {
                return false;
            }

            return LanguageUtils.isGfSpLanguage(psiFile);
        } catch (Exception e) {
            LogManager.warn(CopilotEditorUtils.class, "isSupportFileType err：" + e.toString());
            return false;
        }
    }

    /**
     * 获取编辑器对应的文件
     */
    public static PsiFile getPsiFile(Editor editor) {
        // Returns null for a null or disposed editor, or when the project is null or disposed.
        // Otherwise returns PsiDocumentManager's PSI file for the document, which may itself be
        // null.
        if (editor == null || editor.isDisposed()) {
            return null;
        }
        Project project = editor.getProject();
        Document document = editor.getDocument();
        if (project != null && !project.isDisposed()) {
            return PsiDocumentManager.getInstance(project).getPsiFile(document);
        }
        return null;
    }

    /**
     * 获取选中的编辑器
     */
    public static Editor getSelectEditor(Project project) {
        // A null project falls back to the first open project. Only a TextEditor yields an Editor;
        // any other kind of selected FileEditor gives null.
        Project selectProject = project;
        if (selectProject == null) {
            selectProject = getFirstProject();
        }
        if (selectProject != null) {
            FileEditorManager editorManager = FileEditorManager.getInstance(selectProject);
            if (editorManager != null) {
                FileEditor current = editorManager.getSelectedEditor();
                if (current instanceof TextEditor) {
                    return ((TextEditor) current).getEditor();
                }
            }
        }
        return null;
    }


    /**
     * 是否当前选中的编辑器
     */
    public static boolean isSelectedEditor(Editor editor) {
        // True only when the editor equals the Editor inside the project's selected TextEditor.
        // Every false result is logged as a warning, including the ordinary case of the editor
        // simply not being selected.
        if (editor == null) {
            LogManager.warn(CopilotEditorUtils.class, "isSelectedEditor-editor不能为空");
            return false;
        }
        Project project = editor.getProject();
        if (project != null && !project.isDisposed()) {
            FileEditorManager editorManager = FileEditorManager.getInstance(project);
            if (editorManager == null) {
                LogManager.warn(CopilotEditorUtils.class, "FileEditorManager不能为空");
                return false;
            }
            FileEditor current = editorManager.getSelectedEditor();
            boolean result = (current instanceof TextEditor)
                    && editor.equals(((TextEditor) current).getEditor());
            // 同一文件分屏打开时，按文件判断
            VirtualFile editorFile = result || current == null || current.getFile() == null ? null : getVirtualFile(editor);
            if (editorFile != null) {
                result = VirtualFileUriBean.from(current.getFile()).getUri()
                        .equals(VirtualFileUriBean.from(editorFile).getUri());
            }
            if (!result) {
                LogManager.warn(CopilotEditorUtils.class, "不是当前选中的编辑器");
            }
            return result;
        } else {
            LogManager.warn(CopilotEditorUtils.class, "isSelectedEditor-editor的project不可用");
            return false;
        }
    }

    /**
     * 获取当前文档的前缀
     */
    public static String getCursorPrefix(@NotNull Document document, int caretOffset) {
        // Clamps the caret to the text length, then returns the text from the start of the caret's
        // line to the caret, trimmed at both ends. For example, a caret after "(" in "    foo("
        // gives "foo(". Any Throwable is logged and gives "".
        try {
            int maxOffset = document.getTextLength();
            if (caretOffset > maxOffset) {
                LogManager.warn(CopilotEditorUtils.class,
                                "getCursorPrefix,取最大值:" + caretOffset + ":" + maxOffset);
                caretOffset = maxOffset;
            }
            final int lineNumber = document.getLineNumber(caretOffset);
            final int lineBegin = document.getLineStartOffset(lineNumber);
            // 前面内容整行
            return document.getText(TextRange.create(lineBegin, caretOffset)).trim();
        } catch (Throwable e) {
            LogManager.warn(CopilotEditorUtils.class,
                            "Failed to get cursor prefix: " + e.toString());
        }
        return "";
    }

    /**
     * 获取光标后面内容
     */
    @Nullable
    public static String getCursorSuffix(@NotNull Document document, int caretOffset) {
        // Mirrors getCursorPrefix for the rest of the line: the text from the caret to the line
        // end, trimmed. On any Throwable it logs and returns "", so the code never returns null.
        try {
            int maxOffset = document.getTextLength();
            if (caretOffset > maxOffset) {
                LogManager.warn(CopilotEditorUtils.class,
                                "getCursorSuffix,取最大值:" + caretOffset + ":" + maxOffset);
                caretOffset = maxOffset;
            }
            final int lineNumber = document.getLineNumber(caretOffset);
            final int lineEnd = document.getLineEndOffset(lineNumber);
            // 后面内容整行
            return document.getText(TextRange.create(caretOffset, lineEnd)).trim();
        } catch (Throwable e) {
            LogManager.warn(CopilotEditorUtils.class,
                            "Failed to get cursor suffix: " + e.toString());
        }
        return "";
    }

    /**
     * 获取当前行的psi元素
     */
    public static PsiElement getLinePsiElement(Editor editor, int caretOffset) {
        // Returns the PSI leaf at the start of the caret's line, which is often whitespace or the
        // line's first token rather than the element at the caret. Gives null for a null or
        // disposed editor, a null project, or a missing or invalid PSI file.
        if (editor == null || editor.isDisposed()) {
            return null;
        }
        Project project = editor.getProject();
        if (project == null) {
            return null;
        }
        final int lineNumber = editor.getDocument().getLineNumber(caretOffset);
        PsiFile psiFile = getPsiFile(editor);
        if (psiFile == null || !psiFile.isValid()) {
            return null;
        }
        return psiFile.findElementAt(editor.getDocument().getLineStartOffset(lineNumber));
    }

    /**
     * 取指定offset的行文本
     */
    public static String getLineText(Editor editor, int caretOffset, int addLine) {
        // Returns the text of the line addLine lines after the caret's line, without its line
        // break; addLine 0 means the caret's own line. A target past the last line, a null or
        // disposed editor, a null project, or any exception gives "".
        if (editor == null || editor.isDisposed()) {
            return "";
        }
        Project project = editor.getProject();
        if (project == null) {
            return "";
        }
        try {
            final Document document = editor.getDocument();
            int maxOffset = document.getTextLength();
            if (caretOffset > maxOffset) {
                LogManager.warn(CopilotEditorUtils.class,
                                "getLineText,取最大值:" + caretOffset + ":" + maxOffset);
                caretOffset = maxOffset;
            }
            int lineNumber = document.getLineNumber(caretOffset) + addLine;
            if (lineNumber > (document.getLineCount() - 1)) {
                return "";
            }
            int startOffset = document.getLineStartOffset(lineNumber);
            int endOffset = document.getLineEndOffset(lineNumber);
            return document.getText(new TextRange(startOffset, endOffset));
        } catch (Exception e) {
            LogManager.warn(CopilotEditorUtils.class, "getLineText-" + e.toString());
        }
        return "";
    }

    /**
     * Returns the rest of the caret's line with trailing whitespace removed and leading whitespace
     * kept, so "  x = 1;  " after the caret gives "  x = 1;". Offsets past the end are clamped,
     * and failures give "".
     */
    public static String getLineTextAfterCaret(Editor editor, int caretOffset) {
        if (editor == null || editor.isDisposed()) {
            return "";
        }
        Project project = editor.getProject();
        if (project == null) {
            return "";
        }
        try {
            final Document document = editor.getDocument();
            int maxOffset = document.getTextLength();
            if (caretOffset > maxOffset) {
                LogManager.warn(CopilotEditorUtils.class,
                                "getLineTextAfterCaret,取最大值:" + caretOffset + ":" + maxOffset);
                caretOffset = maxOffset;
            }
            int lineNumber = document.getLineNumber(caretOffset);
            int endOffset = document.getLineEndOffset(lineNumber);
            String text = document.getText(new TextRange(caretOffset, endOffset));
            if (text.isEmpty()) {
                return "";
            }
            return text.replaceAll("\\s+$", "");
        } catch (Exception e) {
            LogManager.warn(CopilotEditorUtils.class, "getLineTextAfterCaret" + e.toString());
        }
        return "";
    }

    /**
     * offset开始向前获取lineNum的文本
     */
    public static String getLinesTextBeforeCaret(Editor editor, int caretOffset, int lineNum) {
        if (editor == null || editor.isDisposed()) {
            return "";
        }
        Project project = editor.getProject();
        if (project == null) {
            return "";
        }
        try {
            final Document document = editor.getDocument();
            caretOffset = Math.min(caretOffset, document.getTextLength());
            int lineNumber = document.getLineNumber(caretOffset);
            int lineStartOffset = document.getLineStartOffset(Math.max(0, lineNumber - lineNum));
            return document.getText(new TextRange(lineStartOffset, caretOffset));
        } catch (Exception e) {
            LogManager.warn(CopilotEditorUtils.class, "getLinesTextBeforeCaret" + e.toString());
        }
        return "";
    }

    /**
     * caretOffset开始向后取lineNum的文本
     */
    public static String getLinesTextAfterCaret(Editor editor, int caretOffset, int lineNum) {
        if (editor == null || editor.isDisposed()) {
            return "";
        }
        Project project = editor.getProject();
        if (project == null) {
            return "";
        }
        try {
            final Document document = editor.getDocument();
            caretOffset = Math.min(caretOffset, document.getTextLength());
            int lineNumber = document.getLineNumber(caretOffset);
            int maxLineNumber = document.getLineCount();
            int lineEndOffset = document.getLineEndOffset(Math.min(maxLineNumber - 1, lineNumber + lineNum));
            return document.getText(new TextRange(caretOffset, lineEndOffset));
        } catch (Exception e) {
            LogManager.warn(CopilotEditorUtils.class, "getLinesTextBeforeCaret" + e.toString());
        }
        return "";
    }

    /**
     * Returns the text from the start of the caret's line to the caret without trimming, so
     * indentation is kept, unlike getCursorPrefix. Offsets past the end are clamped, and failures
     * give "".
     */
    public static String getLineTextBeforeCaret(Editor editor, int caretOffset) {
        if (editor == null || editor.isDisposed()) {
            return "";
        }
        Project project = editor.getProject();
        if (project == null) {
            return "";
        }
        try {
            final Document document = editor.getDocument();
            int maxOffset = document.getTextLength();
            if (caretOffset > maxOffset) {
                LogManager.warn(CopilotEditorUtils.class,
                                "getLineTextAfterCaret,取最大值:" + caretOffset + ":" + maxOffset);
                caretOffset = maxOffset;
            }
            int lineNumber = document.getLineNumber(caretOffset);
            int startOffset = document.getLineStartOffset(lineNumber);
            return document.getText(new TextRange(startOffset, caretOffset));
        } catch (Exception e) {
            LogManager.warn(CopilotEditorUtils.class, "getLineTextBeforeCaret" + e.toString());
        }
        return "";
    }

    /**
     * Returns the start offset of the line that holds caretOffset, after clamping the offset to
     * the text length. Returns 0 for a null or disposed editor, a null project, or any exception.
     */
    public static int getLineStartOffset(Editor editor, int caretOffset) {
        if (editor == null || editor.isDisposed()) {
            return 0;
        }
        Project project = editor.getProject();
        if (project == null) {
            return 0;
        }
        try {
            final Document document = editor.getDocument();
            int maxOffset = document.getTextLength();
            if (caretOffset > maxOffset) {
                LogManager.warn(CopilotEditorUtils.class,
                                "getLineStartOffset,取最大值:" + caretOffset + ":" + maxOffset);
                caretOffset = maxOffset;
            }
            int lineNumber = document.getLineNumber(caretOffset);
            return document.getLineStartOffset(lineNumber);
        } catch (Exception e) {
            LogManager.warn(CopilotEditorUtils.class, "getLineStartOffset" + e.toString());
        }
        return 0;
    }


    /**
     * Same as getLineStartOffset but returns the end offset of the caret's line, which excludes
     * the line break.
     */
    public static int getLineEndOffset(Editor editor, int caretOffset) {
        if (editor == null || editor.isDisposed()) {
            return 0;
        }
        Project project = editor.getProject();
        if (project == null) {
            return 0;
        }
        try {
            final Document document = editor.getDocument();
            int maxOffset = document.getTextLength();
            if (caretOffset > maxOffset) {
                LogManager.warn(CopilotEditorUtils.class,
                                "getLineEndOffset,取最大值:" + caretOffset + ":" + maxOffset);
                caretOffset = maxOffset;
            }
            int lineNumber = document.getLineNumber(caretOffset);
            return document.getLineEndOffset(lineNumber);
        } catch (Exception e) {
            LogManager.warn(CopilotEditorUtils.class, "getLineEndOffset" + e.toString());
        }
        return 0;
    }

    public static int getLineEndOffsetByOffset(Editor editor, int caretOffset) {
        if (editor == null || editor.isDisposed()) {
            return 0;
        }
        Project project = editor.getProject();
        if (project == null) {
            return 0;
        }
        try {
            final Document document = editor.getDocument();
            int maxOffset = document.getTextLength();
            if (caretOffset > maxOffset) {
                LogManager.warn(CopilotEditorUtils.class,
                                "getLineEndOffset,取最大值:" + caretOffset + ":" + maxOffset);
                caretOffset = maxOffset;
            }
            int curLineNumber = document.getLineNumber(caretOffset);
            int curLineStartOffset = document.getLineStartOffset(curLineNumber);
            if (curLineStartOffset == caretOffset) {
                return caretOffset;
            }
            return document.getLineEndOffset(curLineNumber);
        } catch (Exception e) {
            LogManager.warn(CopilotEditorUtils.class, "getLineEndOffset" + e.toString());
        }
        return 0;
    }

    /**
     * Returns the start offset of a zero-based line. A line at or beyond the line count gives the
     * text length, the end of the document; other failures give 0.
     */
    public static int getLineStartOffsetByLine(Editor editor, int caretLineNum) {
        if (editor == null || editor.isDisposed()) {
            return 0;
        }
        Project project = editor.getProject();
        if (project == null) {
            return 0;
        }
        try {
            final Document document = editor.getDocument();
            int totalLineCnt = document.getLineCount();
            if (caretLineNum >= totalLineCnt) {
                LogManager.warn(CopilotEditorUtils.class,
                                "getLineEndOffsetByLineNume,取最大值:" + totalLineCnt + ":" + caretLineNum);
                return document.getTextLength();
            }

            return document.getLineStartOffset(caretLineNum);
        } catch (Exception e) {
            LogManager.warn(CopilotEditorUtils.class, "getLineEndOffsetByLineNume" + e.toString());
        }
        return 0;
    }

    /**
     * Returns the end offset of a zero-based line, excluding its line break. A line at or beyond
     * the line count gives the text length.
     */
    public static int getLineEndOffsetByLine(Editor editor, int caretLineNum) {
        if (editor == null || editor.isDisposed()) {
            return 0;
        }
        Project project = editor.getProject();
        if (project == null) {
            return 0;
        }
        try {
            final Document document = editor.getDocument();
            int totalLineCnt = document.getLineCount();
            if (caretLineNum >= (totalLineCnt)) {
                LogManager.warn(CopilotEditorUtils.class,
                                "getLineEndOffsetByLineNume,取最大值:" + totalLineCnt + ":" + caretLineNum);
                return document.getTextLength();
            }
            return document.getLineEndOffset(caretLineNum);
        } catch (Exception e) {
            LogManager.warn(CopilotEditorUtils.class, "getLineEndOffsetByLineNume" + e.toString());
        }
        return 0;
    }

    /**
     * Returns the zero-based line of caretOffset. An offset beyond the text length is moved to
     * the length, so length 10 with offset 15 reads offset 10.
     */
    public static int getLineNumber(Editor editor, int caretOffset) {
        if (editor == null || editor.isDisposed()) {
            return 0;
        }
        Project project = editor.getProject();
        if (project == null) {
            return 0;
        }
        try {
            final Document document = editor.getDocument();
            int totalTextLen = document.getTextLength();
            if (caretOffset > totalTextLen) {
                LogManager.warn(CopilotEditorUtils.class,
                                "getLineNumber, 取最大值: " + totalTextLen + ", cur offset: " + caretOffset);
                caretOffset = totalTextLen;
            }
            return document.getLineNumber(caretOffset);
        } catch (Exception e) {
            LogManager.warn(CopilotEditorUtils.class, "getLineNumber" + e.toString());
        }
        return 0;
    }

    /**
     * Returns the first entry of ProjectManager's open projects, or null when none are open.
     */
    public static Project getFirstProject() {
        if (ProjectManager.getInstance().getOpenProjects().length > 0) {
            return ProjectManager.getInstance().getOpenProjects()[0];
        }
        return null;
    }


    /**
     * Builds the code review context from the selected editor, using the selection when it has
     * text (and setting selectedText) and the whole document otherwise. The url is built with
     * VirtualFileUriBean.processPath on the file URL rather than VirtualFileUriBean.from. Returns
     * null only when no text editor is selected.
     */
    public static CodeReviewEditorContext getEditorReferenceByStrategy(Project project) {
        Editor editor = getSelectEditor(project);
        if (editor == null) {
            return null;
        }
        String selectedText = getSelectedContent(editor);
        CodeReviewEditorContext context = new CodeReviewEditorContext();
        CodeReferencesBean codeReferencesBean = new CodeReferencesBean();
        CodeReviewRequestFile codeReviewRequestFile = new CodeReviewRequestFile();
        try {
            int startOffset;
            int endOffset;
            LogicalPosition startLogicPosition;
            LogicalPosition endLogicPosition;
            PsiFile psiFile = CopilotEditorUtils.getPsiFile(editor);
            if (psiFile != null && psiFile.getVirtualFile() != null) {
                codeReferencesBean.setFilename(psiFile.getName());
                codeReferencesBean.setUrl(VirtualFileUriBean.processPath(psiFile.getVirtualFile().getUrl()));
                codeReferencesBean.setLanguage(LanguageUtils.getLanguageId(editor));
                codeReferencesBean.setType("editor");
                context.setVirtualFile(psiFile.getVirtualFile());
                codeReviewRequestFile.setFilePath(codeReferencesBean.getUrl());
                codeReviewRequestFile.setLanguage(codeReferencesBean.getLanguage());
                // VirtualFile.getLength gives the file's length in bytes as the virtual file
                // system reports it.
                codeReviewRequestFile.setFileSize(psiFile.getVirtualFile().getLength());
                context.setVirtualFile(psiFile.getVirtualFile());
            }
            startOffset = editor.getSelectionModel().getSelectionStart();
            endOffset = editor.getSelectionModel().getSelectionEnd();
            startLogicPosition = editor.offsetToLogicalPosition(startOffset);
            endLogicPosition = editor.offsetToLogicalPosition(endOffset);
            if (!TextUtils.isEmpty(selectedText)) {
                codeReferencesBean.setStart_line(startLogicPosition.line);
                codeReferencesBean.setEnd_line(endLogicPosition.line);
                codeReferencesBean.setContent(selectedText);
                context.setSelectedText(true);
            } else {
                // In the whole-document case the end is the logical position at the text length,
                // so the end line is the last line index and its column is that line's length,
                // unlike getCodeInfo, whose end_line is the line count.
                startLogicPosition = editor.offsetToLogicalPosition(0);
                endLogicPosition = editor.offsetToLogicalPosition(editor.getDocument().getTextLength());
                codeReferencesBean.setStart_line(startLogicPosition.line);
                codeReferencesBean.setEnd_line(endLogicPosition.line);
                codeReferencesBean.setContent(editor.getDocument().getText());
            }
            codeReferencesBean.setRange(new Range(new Position(startLogicPosition.line,
                                                               startLogicPosition.column),
                                                  new Position(endLogicPosition.line,
                                                               endLogicPosition.column)));
            // The review request carries a single range holding only the start and end lines
            // copied from the Range above.
            CodeReviewRequestRange codeReviewRequestRange = new CodeReviewRequestRange();
            codeReviewRequestRange.setStartLine(codeReferencesBean.getRange().getStart().getLine());
            codeReviewRequestRange.setEndLine(codeReferencesBean.getRange().getEnd().getLine());
            codeReviewRequestFile.setRanges(List.of(codeReviewRequestRange));
            context.setCodeReferencesBean(codeReferencesBean);
            context.setCodeReviewRequestFile(codeReviewRequestFile);
        } catch (Exception e) {
            // Exceptions are logged and the context is returned as it stands. The bean and the
            // request file are attached only after the range is built, so an early failure leaves
            // both unset.
            LogManager.warn(CopilotEditorUtils.class, "get code info error:" + editor.toString());
        }
        return context;
    }

    /**
     * Fills the bean with the editor's visible range, the same way the VisibleRanges branch of
     * getTriggerReferenceByStrategy does. Returns true when no visible range is available and the
     * bean is untouched, and false after filling it.
     */
    private static boolean extractVisualRange(Editor editor, CodeReferencesBean codeReferencesBean) {
        LogicalPosition startLogicPosition;
        LogicalPosition endLogicPosition;
        Position startPosition;
        Position endPosition;
        TextRange range = DocumentUtils.getEditorVisualRange(editor);
        if (range == null) {
            return true;
        }
        startLogicPosition = editor.offsetToLogicalPosition(range.getStartOffset());
        endLogicPosition = editor.offsetToLogicalPosition(range.getEndOffset());
        codeReferencesBean.setStart_line(startLogicPosition.line);
        codeReferencesBean.setEnd_line(endLogicPosition.line);
        codeReferencesBean.setContent(editor.getDocument().getText(range));
        startPosition = new Position(startLogicPosition.line, startLogicPosition.column);
        endPosition = new Position(endLogicPosition.line, endLogicPosition.column);
        codeReferencesBean.setRange(new Range(startPosition, endPosition));
        return false;
    }

    /**
     * Returns the URL of the file behind the editor's document, found through FileDocumentManager.
     * Returns null for a null editor or a document with no file.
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
     * Cuts the base directory path plus one separator character off the file's path, so base
     * "/work/proj" and file "/work/proj/src/A.java" give "src/A.java". An exception during the
     * cut is logged and gives null; a missing file or base directory, or a file outside the base
     * directory, also gives null.
     */
    public static String getFileRelativePathUnderProject(Editor editor) {
        if (editor == null || editor.getProject() == null) {
            return null;
        }
        Project project = editor.getProject();
        Document document = editor.getDocument();
        FileDocumentManager fileDocumentManager = FileDocumentManager.getInstance();
        VirtualFile virtualFile = fileDocumentManager.getFile(document);
        String curFilePath = null;
        if (virtualFile != null) {
            curFilePath = virtualFile.getPath();
        }
        VirtualFile baseDir = project.getBaseDir();
        String rootPath = null;
        if (baseDir != null) {
            rootPath = baseDir.getPath();
        }
        String filePath = null;
        if (curFilePath != null && rootPath != null && curFilePath.startsWith(rootPath + "/")) {
            try {
                filePath = curFilePath.substring(rootPath.length() + 1);
            } catch (Exception e) {
                LogManager.warn(CopilotEditorUtils.class, "get relative path error:" + e);
                return null;
            }
        }
        return filePath;
    }

    /**
     * 判断光标在空行
     */
    public static boolean isCaretAtEmptyLine(Editor editor) {
        // True when the caret's line is empty or holds only whitespace and there is no selection.
        // The editor must not be null, because nothing here checks it.
        int offset = editor.getCaretModel().getOffset();
        int lineNumber = editor.getDocument().getLineNumber(offset);
        int lineStartOffset = editor.getDocument().getLineStartOffset(lineNumber);
        int lineEndOffset = editor.getDocument().getLineEndOffset(lineNumber);
        String lineText = editor.getDocument().getText(new TextRange(lineStartOffset, lineEndOffset));
        return TextUtils.isBlank(lineText) && !editor.getSelectionModel().hasSelection();
    }

    /**
     * Disposes the tip stored in CopilotEditorCaretListener.inlineChatTipInlay on the UI thread.
     * The field is not cleared here, so it still refers to the disposed inlay until
     * createCaretEmptyLineTip replaces it.
     */
    public static void disposeEmptyLineTip() {
        if (CopilotEditorCaretListener.inlineChatTipInlay != null) {
            ThreadManager.getInstance().runUiThread(() -> CopilotEditorCaretListener.inlineChatTipInlay.dispose());
        }
    }


    /**
     * Shows an inline hint at the caret that names the inline chat shortcuts. Nothing is shown
     * unless the user is logged in, inline chat is enabled by both the product and the settings,
     * and the editor has no code diff task with a code block.
     */
    public static void createCaretEmptyLineTip(Editor editor) {
        boolean isLogged = GFCopilotService.getInstance().getCopilotLoginState().get();
        if (!isLogged) {
            return;
        }
        boolean isEnable = ProductService.getInstance().isInlineChatEnabled()
                && CopilotSettingsService.getInstance().isInlineChatEnable();
        if (!isEnable) {
            return;
        }
        CodeDiffTask task = CodeDiffTaskManager.getInstance().getTask(editor);
        if (task != null && task.hasCodeBlock()) {
            return;
        }
        Project project = editor.getProject();
        // The caret offset is read before the write command, so the inlay goes where the caret was
        // when the tip was requested.
        int offset = editor.getCaretModel().getOffset();
        // The inlay is added inside a write command on this project. The new inlay overwrites the
        // shared static field, so an earlier tip must be disposed through disposeEmptyLineTip
        // first, or it can no longer be reached through that field.
        WriteCommandAction.runWriteCommandAction(project, () -> {
            String source = editor.getDocument().getText();
            int tabSize = editor.getSettings().getTabSize(project);
            InlayModel inlayModel = editor.getInlayModel();
            // The shortcut texts of the two inline chat actions are looked up by their action ids.
            String openInlineChatShortcut = ShortCutUtils.getShortcutText("com.tencent.code.intel.action.chat.inline" +
                    ".OpenInlineChatAction", "");
            String askChatShortcut = ShortCutUtils.getShortcutText("com.tencent.code.intel.action.chat.inline" +
                    ".AskChatAction", "");
            //  生成代码
            String generateCode = openInlineChatShortcut + " " +
                    LocaleManager.get("ui.chat.inline.action.generate.shortcut.tip");
            String askCodeWizard = askChatShortcut + " " +
                    LocaleManager.get("inlay.start.chat.tips");
            // The tip is four spaces of indent, then the generate hint and the ask hint joined by
            // a full-width comma. When isGFAuth is true, only the ask hint is shown.
            String inlayText = "    " + generateCode + "，" + askCodeWizard;
            if (ProductService.getInstance().isGFAuth()) {
                inlayText = "    " + askCodeWizard;
            }
            // relatesToPrecedingText is true, so the inlay stays with the text before the offset.
            // The renderer gets the document text and the tab size to lay out the single tip line.
            CopilotEditorCaretListener.inlineChatTipInlay =
                    inlayModel.addInlineElement(offset, true, new CopilotInlayRender(source, List.of(inlayText),
                            tabSize));
        });
    }

    public static String getLineTextByLineNumber(Editor editor, int lineNumber) {
        if (lineNumber > (editor.getDocument().getLineCount() - 1)) {
            return "";
        }
        int startOffset = editor.getDocument().getLineStartOffset(lineNumber);
        int endOffset = editor.getDocument().getLineEndOffset(lineNumber);
        int maxOffset = editor.getDocument().getTextLength();
        endOffset = (endOffset + 1) > maxOffset ? maxOffset : endOffset + 1;
        return editor.getDocument().getText(new TextRange(startOffset, endOffset));
    }

    /**
     * 获取选中区域，否则获取可视区域
     */
    public static TextRange getSelectedRange(Editor editor) {
        // Returns the selection range when there is one. Otherwise returns the range between the
        // logical positions under the viewport's top-left and bottom-right corners.
        SelectionModel selectionModel = editor.getSelectionModel();

        // 如果有选中文本，返回选中的文本范围
        if (selectionModel.hasSelection()) {
            return new TextRange(selectionModel.getSelectionStart(), selectionModel.getSelectionEnd());
        }

        // 如果没有选中文本，获取当前可视区域的文本范围
        Rectangle visibleArea = editor.getScrollingModel().getVisibleArea();

        // 获取可视区域的起始和结束位置
        LogicalPosition startPos = editor.xyToLogicalPosition(new Point(visibleArea.x, visibleArea.y));
        LogicalPosition endPos =
                editor.xyToLogicalPosition(new Point(visibleArea.x + visibleArea.width, visibleArea.y + visibleArea.height));

        // 将逻辑位置转换为文档的偏移量
        int startOffset = editor.logicalPositionToOffset(startPos);
        int endOffset = editor.logicalPositionToOffset(endPos);

        // 返回可视区域的文本范围
        return new TextRange(startOffset, endOffset);
    }

    /**
     * Widens a range to the innermost method, functional expression or class enclosing the leaf at
     * its start offset; only the start offset is looked at. No leaf, no enclosing element, or any
     * Throwable from the lookup returns the original range.
     */
    public static TextRange expandSelectionRange(PsiFile psiFile, TextRange originalRange) {
        // 获取选择范围的起始偏移量
        PsiElement startElement = psiFile.findElementAt(originalRange.getStartOffset());
        if (startElement == null) {
            return originalRange;
        }

        PsiElement parentElement;
        try {
            // 向上查找最近的方法、函数式表达式或类
            parentElement = PsiTreeUtil.getParentOfType(startElement, PsiMethod.class,
                                                        PsiFunctionalExpression.class, PsiClass.class);
        } catch (Throwable t) {
            LogManager.warn(CopilotEditorUtils.class, "fail to expand selection range " + t.getMessage());
            return originalRange;
        }
        // 如果找到了父元素，返回其范围；否则，返回原始范围
        return (parentElement != null) ? parentElement.getTextRange() : originalRange;
    }

    /**
     * 获取指定行号的文本内容
     */
    public static String getLineText(Editor editor, int lineNumber) {
        // Returns the line's text without its line break, or null (not "") for a negative or
        // too-large line number. It copies the whole document text with getText before taking the
        // substring.
        Document document = editor.getDocument();
        if (lineNumber >= 0 && lineNumber < document.getLineCount()) {
            int startOffset = document.getLineStartOffset(lineNumber);
            int endOffset = document.getLineEndOffset(lineNumber);
            String documentText = document.getText();
            return documentText.substring(startOffset, endOffset);
        }
        return null;
    }

    /**
     * 获取当前行的Indent空格
     */
    public static String getLineIndentString(Editor editor, int offset) {
        // Returns one space per character between the start of the offset's line and the offset,
        // whatever those characters are. For example, offset 7 on a line starting at 3 gives four
        // spaces, even if those characters were tabs or code.
        int lineStartOffset = getLineStartOffset(editor, offset);
        int indentLength = Math.max(0, offset - lineStartOffset);
        return " ".repeat(indentLength);
    }

    public static VirtualFile getVirtualFile(Editor editor) {
        PsiFile psiFile = getPsiFile(editor);
        if (psiFile != null) {
            return psiFile.getVirtualFile();
        }
        return null;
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
