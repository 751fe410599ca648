/*
 * Runs editor-side code completion as an application service. It decides which editors qualify,
 * attaches caret, document and selection listeners when an editor opens, and forwards open, focus
 * and close events to the language server through LspManager. Completion requests start in
 * triggerCodeCompletion, which cancels the previous request before streaming a new one. The result
 * is then read back through CompletionUtils as a current solution with its remaining text and
 * remaining caret. The accept methods (all, by line, by word, by typed input) consume that
 * remaining text, edit the document inside write commands, move the caret, redraw or dispose
 * inlays through InlayService and report what was accepted to the server. Cycling with
 * nextCompletion and previousCompletion is refused once a partial accept has recorded a remaining
 * caret at the current position, and escAndRestore clears the inlays and the last response.
 */
package com.tencent.code.intel.impl;

import com.intellij.injected.editor.EditorWindow;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.editor.event.CaretListener;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.editor.event.SelectionListener;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.ex.util.EditorUtil;
import com.intellij.openapi.editor.impl.ImaginaryEditor;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.tencent.code.intel.api.IGFCopilotService;
import com.tencent.code.intel.apibridge.extension.mainthread.context.MainThreadContext;
import com.tencent.code.intel.bean.item.AcceptCompletionBean;
import com.tencent.code.intel.bean.item.IdBean;
import com.tencent.code.intel.bean.item.PairedSymbolBean;
import com.tencent.code.intel.bean.item.Position;
import com.tencent.code.intel.bean.item.RepairSymbol;
import com.tencent.code.intel.bean.item.SelectedCompletionInfo;
import com.tencent.code.intel.bean.item.TextDocumentIdentifier;
import com.tencent.code.intel.bean.item.TextDocumentItem;
import com.tencent.code.intel.bean.item.VirtualFileUriBean;
import com.tencent.code.intel.bean.request.Notification.AcceptCompletionLineNfRequest;
import com.tencent.code.intel.bean.request.Notification.AcceptCompletionNfRequest;
import com.tencent.code.intel.bean.request.Notification.AcceptCompletionWordNfRequest;
import com.tencent.code.intel.bean.request.Notification.CancelNfRequest;
import com.tencent.code.intel.bean.request.Notification.TextDocumentDidCloseNfRequest;
import com.tencent.code.intel.bean.request.Notification.TextDocumentDidFocusNfRequest;
import com.tencent.code.intel.bean.request.Notification.TextDocumentDidOpenNfRequest;
import com.tencent.code.intel.bean.request.Rpc.CompletionRpcRequest;
import com.tencent.code.intel.bean.response.Rpc.CompletionRpcResponse;
import com.tencent.code.intel.common.InlayAcceptMode;
import com.tencent.code.intel.common.InlayDisplayMode;
import com.tencent.code.intel.handle.CodeUserInputHandler;
import com.tencent.code.intel.listener.CopilotEditorCaretListener;
import com.tencent.code.intel.listener.CopilotEditorDocumentListener;
import com.tencent.code.intel.listener.CopilotSelectionListener;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.LspManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.manager.UserGuideManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.ui.guide.UserGuideFileEditor;
import com.tencent.code.intel.util.CollectionUtils;
import com.tencent.code.intel.util.CompletionUtils;
import com.tencent.code.intel.util.CopilotEditorUtils;
import com.tencent.code.intel.util.JsonRpcUtils;
import com.tencent.code.intel.util.LanguageUtils;
import com.tencent.code.intel.util.PluginUtils;
import com.tencent.code.intel.util.RegexUtils;
import com.tencent.code.intel.util.UUIDUtils;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.util.TextUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Methods reach shared flags through getInstance() rather than this, so they act on the instance
 * the application service container registered; the completion state itself lives outside, in
 * CompletionUtils, LspManager and InlayService.
 */
public class GFCopilotService implements IGFCopilotService {
    /**
     * Counter handed out by getInitialize(); nothing in this class changes it, so callers decide
     * its meaning and update it themselves.
     */
    private final AtomicInteger initialize = new AtomicInteger(0);

    /**
     * Set from outside through getCopilotLoginState(). While it is false, triggerCodeCompletion
     * refuses to request completions and isChatEnable reports false.
     */
    private final AtomicBoolean copilotLoginState = new AtomicBoolean(false);
    /**
     * Cached service reference for the double-checked lookup in getInstance. It is volatile so
     * that a thread seeing it non-null also sees the published reference.
     */
    private static volatile IGFCopilotService singleton;
    /**
     * These three keys keep, in each editor's user data, the listeners that editorCreated
     * attached, so a repeated call for the same editor can find and remove them before attaching
     * new ones.
     */
    private static final Key<DocumentListener> EDITOR_DOCUMENT_LISTENER = Key.create("gf.document.listener");
    private static final Key<CaretListener> EDITOR_CARET_LISTENER = Key.create("gf.caret.listener");
    private static final Key<SelectionListener> EDITOR_SELECTION_LISTENER = Key.create("gf.selection.listener");
    /**
     * Per-editor cache of the fixed part of the isAvailable decision; once stored it is never
     * recomputed for that editor.
     */
    private static final Key<Boolean> KEY_EDITOR_SUPPORTED = Key.create("gf.editorSupported");

    /**
     * Read together with the login flag by isChatEnable; chat needs both to be true.
     */
    private final AtomicBoolean copilotChatPermission = new AtomicBoolean(false);
    private Editor focusEditor;

    /**
     * Returns the registered application service, looked up once and then cached. If the lookup
     * throws, a warning is logged and null is returned; singleton stays null, so the next call
     * tries the lookup again.
     */
    public static IGFCopilotService getInstance() {
        try {
            if (singleton == null) {
                synchronized (IGFCopilotService.class) {
                    if (singleton == null) {
                        singleton = ApplicationManager.getApplication().getService(IGFCopilotService.class);
                    }
                }
            }
        } catch (Exception exception1) {
            LogManager.warn(IGFCopilotService.class, exception1.toString());
        }
        return singleton;
    }

    @Override
    public Editor getEditorIncludeSplit(Editor editor) {
        VirtualFile virtualFile = CopilotEditorUtils.getVirtualFile(editor);
        if (virtualFile == null) {
            return editor;
        }
        FileEditorManager fileEditorManager = FileEditorManager.getInstance(editor.getProject());
        FileEditor[] fileEditors = fileEditorManager.getAllEditors(virtualFile);
        int fileOpenNum = fileEditors.length;
        if (fileOpenNum > 1 && focusEditor != null) {
            VirtualFile focusFile = CopilotEditorUtils.getVirtualFile(focusEditor);
            if (focusFile == null) {
                return editor;
            }

            if (virtualFile.getPath().equals(focusFile.getPath())) {
                return focusEditor;
            }
        }
        return editor;
    }

    /**
     * 编辑器支持
     *
     * @param editor Editor
     * @return {@link boolean}
     */
    @Override
    public boolean isAvailable(Editor editor) {
        // A null editor is never available, and nothing is cached for it.
        if (editor == null) {
            return false;
        }
        Boolean isAvailable = KEY_EDITOR_SUPPORTED.get(editor);
        if (isAvailable == null) {
            // Computed only on the first call for an editor. Injected editor windows, imaginary
            // editors, the user guide editor, editors embedded in dialog wrappers, viewers and
            // one-line fields are excluded, and the IDE must also be supported for the editor's
            // project.
            isAvailable = !(
                    editor instanceof UserGuideFileEditor
                            || editor instanceof EditorWindow
                            || editor instanceof ImaginaryEditor
                            || editor instanceof EditorEx && ((EditorEx) editor).isEmbeddedIntoDialogWrapper()
                            || editor.isViewer()
                            || editor.isOneLineMode()
            ) && PluginUtils.isSupportedIDE(editor.getProject());
            KEY_EDITOR_SUPPORTED.set(editor, isAvailable);
        }
        // Disposal is checked on every call because it can change after the cached value was
        // stored.
        return isAvailable && !editor.isDisposed();
    }

    /**
     * 对话功能是否可用（需有对话权限且已登录）
     *
     * @return {@link boolean}
     */
    @Override
    public boolean isChatEnable(Editor editor) {
        // An unavailable plugin gives false before the project or either flag is looked at.
        if (!PluginUtils.isPluginAvailable()) {
            return false;
        }
        if (CopilotEditorUtils.isProjectAlive(editor)) {
            // Both flags are read through the registered instance; a project that is not alive
            // gives false regardless of them.
            return getInstance().getCopilotChatPermission().get() && getInstance().getCopilotLoginState().get();
        }
        return false;
    }

    /**
     * 部分接收状态
     *
     * @param project Project
     * @param caret   int
     * @return {@link boolean}
     */
    @Override
    public boolean isPartAcceptMode(Project project, int caret) {
        // The project argument is not used. The result is true only when the current solution has
        // a positive remaining caret and the given offset equals it. For example, after a line
        // accept leaves remainCaret at 42, offset 42 is in part-accept mode and 41 is not; a
        // remainCaret of 0 never counts.
        CompletionRpcResponse.Completion.Solution solution = CompletionUtils.getSolution();
        return solution != null && solution.getRemainCaret() > 0 && caret == solution.getRemainCaret();
    }

    /**
     * 打开新文件,注册事件
     *
     * @param editor {@link Editor}
     */
    @Override
    public void editorCreated(Editor editor) {
        // The plugin check happens on the calling thread. Availability, server liveness and
        // listener work all run inside the UI-thread task, so they are judged when the task runs,
        // and any exception there is logged and swallowed.
        if (!PluginUtils.isPluginAvailable()) {
            return;
        }
        // 在UI线程中执行
        ThreadManager.getInstance().runUiThread(() -> {
            if (!getInstance().isAvailable(editor)) {
                LogManager.info(GFCopilotService.class, "editorCreated editor is not available ");
                return;
            }
            // Nothing is attached while the server is down, so this call gives an editor opened at
            // that time no listeners and no didOpen.
            if (!LspManager.getLsp().isLanguageServerAlive()) {
                // 底层server未拉起
                LogManager.info(GFCopilotService.class, "editorCreated isLanguageServerAlive not alive and ignore");
                return;
            }
            try {
                if (CopilotEditorUtils.isProjectAlive(editor)) {
                    Project project = editor.getProject();
                    Document document = editor.getDocument();
                    CaretModel caretModel = editor.getCaretModel();
                    SelectionModel selectionModel = editor.getSelectionModel();
                    // 检查document listener 是否存在
                    DocumentListener editorDocumentListener = EDITOR_DOCUMENT_LISTENER.get(editor);
                    // Removing the stored listener first keeps a second editorCreated for the same
                    // editor from leaving two listeners attached to the same document; the caret
                    // and selection checks below do the same.
                    if (editorDocumentListener != null) {
                        LogManager.info(GFCopilotService.class, "editorCreated documentListener 存在重复监听，清除旧的");
                        document.removeDocumentListener(editorDocumentListener);
                    }
                    // 检查caret listener 是否存在
                    CaretListener editorCaretListener = EDITOR_CARET_LISTENER.get(editor);
                    if (editorCaretListener != null) {
                        LogManager.info(GFCopilotService.class, "editorCreated caretListener 存在重复监听，清除旧的");
                        caretModel.removeCaretListener(editorCaretListener);
                    }
                    SelectionListener selectionListener = EDITOR_SELECTION_LISTENER.get(editor);
                    if (selectionListener != null) {
                        LogManager.info(GFCopilotService.class, "editorCreated selectionListener 存在重复监听，清除旧的");
                        selectionModel.removeSelectionListener(selectionListener);
                    }
                    // 注册
                    Disposable disposable = Disposer.newDisposable("GongFengCopilotEditor");
                    // All three listeners are registered against this disposable, and tying it to
                    // the editor's lifetime detaches them when the editor is disposed.
                    EditorUtil.disposeWithEditor(editor, disposable);
                    CopilotEditorCaretListener copilotEditorCaretListener = new CopilotEditorCaretListener();
                    caretModel.addCaretListener(copilotEditorCaretListener, disposable);
                    CopilotEditorDocumentListener copilotEditorDocumentListener = new CopilotEditorDocumentListener(project, editor);
                    document.addDocumentListener(copilotEditorDocumentListener, disposable);
                    CopilotSelectionListener copilotSelectionListener = new CopilotSelectionListener();
                    selectionModel.addSelectionListener(copilotSelectionListener, disposable);
                    // The keys are written only after registration, so they point at the listeners
                    // attached by the latest call.
                    EDITOR_DOCUMENT_LISTENER.set(editor, copilotEditorDocumentListener);
                    EDITOR_CARET_LISTENER.set(editor, copilotEditorCaretListener);
                    EDITOR_SELECTION_LISTENER.set(editor, copilotSelectionListener);
                    PsiFile psiFile = CopilotEditorUtils.getPsiFile(editor);
                    // didOpen is sent only for files backed by a virtual file. It carries the full
                    // document text, the language id, and a fresh unique id from JsonRpcUtils as
                    // the version number.
                    if (psiFile != null && psiFile.getVirtualFile() != null) {
                        String completionFileUri = VirtualFileUriBean.from(psiFile.getVirtualFile()).getUri();
                        String languageId = LanguageUtils.getLanguageId(editor);
                        String text = document.getText();
                        TextDocumentItem textDocument = new TextDocumentItem(completionFileUri, languageId, JsonRpcUtils.getUniqueId().intValue(), text);
                        TextDocumentDidOpenNfRequest textDocumentDidOpenNfRequest = new TextDocumentDidOpenNfRequest(project, new TextDocumentDidOpenNfRequest.Params(textDocument));
                        LspManager.getLsp().textDocumentDidOpen(textDocumentDidOpenNfRequest, null);
                    }
                }
            } catch (Exception exception1) {
                LogManager.warn(GFCopilotService.class, exception1.toString());
            }
        });
    }

    /**
     * Editor releasing.
     *
     * @param editor Editor
     * @param uri    String
     */
    @Override
    public void editorReleased(Editor editor, String uri) {
        // Unlike the create and focus handlers, this runs on the calling thread and skips
        // isAvailable. A didClose for the given uri is therefore sent for any editor while the
        // plugin and server are up; the uri is used exactly as passed.
        if (!PluginUtils.isPluginAvailable()) {
            return;
        }
        if (!LspManager.getLsp().isLanguageServerAlive()) {
            // 底层server未拉起
            LogManager.warn(GFCopilotService.class, "lsp is not alive,editor released failed");
            return;
        }
        try {
            TextDocumentIdentifier textDocumentItem = new TextDocumentIdentifier(uri);
            TextDocumentDidCloseNfRequest textDocumentDidCloseNfRequest = new TextDocumentDidCloseNfRequest(editor.getProject(), new TextDocumentDidCloseNfRequest.Params(textDocumentItem));
            LspManager.getLsp().textDocumentDidClose(textDocumentDidCloseNfRequest, null);
        } catch (Exception exception1) {
            LogManager.warn(GFCopilotService.class, exception1.toString());
        }
    }

    /**
     * 切换聚焦
     *
     * @param editor Editor
     * @param file   VirtualFile
     */
    @Override
    public void editorFocusChange(@NotNull Editor editor, @NotNull VirtualFile file) {
        Project focusProject = editor.getProject();
        if (focusProject != null) {
            MainThreadContext context = MainThreadContext.getInstance(focusProject);
            if (context != null) {
                context.handleReq(focusProject, "$setContext", List.of("editorFocus", "true"), notify -> {});
            }
        }
        this.focusEditor = editor;
        if (!PluginUtils.isPluginAvailable()) {
            return;
        }
        // Sends didFocus for the file's uri after the same availability and server checks as
        // editorCreated, also on the UI thread. Failures are logged at info level rather than as
        // warnings.
        ThreadManager.getInstance().runUiThread(() -> {
            if (!getInstance().isAvailable(editor)) {
                LogManager.info(GFCopilotService.class, "editorFocusChange editor is not available ");
                return;
            }
            if (!LspManager.getLsp().isLanguageServerAlive()) {
                LogManager.info(GFCopilotService.class, "file not exist,editor focus failed");
                return;
            }
            try {
                if (CopilotEditorUtils.isProjectAlive(editor)) {
                    Project project = editor.getProject();
                    String uri = VirtualFileUriBean.from(file).getUri();
                    TextDocumentIdentifier textDocumentItem = new TextDocumentIdentifier(uri);
                    TextDocumentDidFocusNfRequest textDocumentDidFocusNfRequest = new TextDocumentDidFocusNfRequest(project, new TextDocumentDidFocusNfRequest.Params(textDocumentItem));
                    LspManager.getLsp().textDocumentDidFocus(textDocumentDidFocusNfRequest, null);
                }
            } catch (Exception exception1) {
                LogManager.info(GFCopilotService.class, exception1.toString());
            }
        });
    }

    /**
     * Open quick page.
     *
     * @param project Project
     */
    @Override
    public void openQuickPage(Project project) {
        // Returns early when the project is gone, the plugin path is unknown, isJCEFEnable is
        // false, or on macOS with a build number below 221. Otherwise it builds the path of
        // quickstart/jetbrains.html under the plugin directory and logs it.
        if (project == null || project.isDisposed()) {
            return;
        }
        Path path = PluginUtils.path();
        if (path == null) {
            return;
        }
        if (!PluginUtils.isJCEFEnable()) {
            return;
        }
        if (PluginUtils.isMac() && PluginUtils.getBuildVersion() < 221) {
            return;
        }
        String quickStartFile = path.toFile().getAbsolutePath() + File.separator + "quickstart" + File.separator + "jetbrains.html";
        LogManager.info(GFCopilotService.class, "openQuickPage：" + quickStartFile);
    }

    /**
     * 主动触发补全
     *
     * @param editor  {@link Editor}
     * @param psiFile {@link PsiFile}
     */
    @Override
    public void triggerCompletion(Editor editor, PsiFile psiFile) {
        // Manual trigger. It passes the document's last character (char 0 for an empty document)
        // and the current caret offset, with isTrigger true. triggerCodeCompletion then skips the
        // activation setting but still requires login.
        if (editor == null) {
            return;
        }
        Project project = editor.getProject();
        if (project == null) {
            return;
        }
        if (psiFile == null || !psiFile.isValid()) {
            LogManager.warn(GFCopilotService.class, "psiFile == null || !psiFile.isValid()");
            return;
        }
        String document = editor.getDocument().getText();
        char lastChar = document.isEmpty() ? 0 : document.charAt(document.length() - 1);
        getInstance().triggerCodeCompletion(lastChar, project, editor, psiFile, editor.getCaretModel().getOffset(), true, null);
    }

    /**
     * Deletes from the caret to the line end when the insert text has several lines, its first
     * line does not contain the text after the caret, and that text holds only whitespace,
     * brackets, parentheses, braces, semicolons, colons, quotes or commas. For example, a caret
     * before ")" with insert text "a,\n b" removes the ")". With nothing after the caret,
     * contains("") is always true, so nothing is deleted.
     */
    private void handleFirstLineForBlockCompletionWhenAccept(Project project, Editor editor, PsiFile psiFile, Document document, String newInsertText) {
        int caretOffset = editor.getCaretModel().getPrimaryCaret().getOffset();
        String lineTextAfterCaret = CopilotEditorUtils.getLineTextAfterCaret(editor, caretOffset);

        // 判断光标后是不是只有空白和边界符
        boolean metDelimit = lineTextAfterCaret.matches("^[\\s\\[\\]\\(\\)\\{\\};:'\",]*$");

        // 多行补全且第一行不包含光标后的文本时，删除光标到行尾的内容
        String[] split = newInsertText.split("\n");
        if (split.length > 1 && !split[0].contains(lineTextAfterCaret) && metDelimit) {
            WriteCommandAction.runWriteCommandAction(project, () -> {
                int lineEndOffset = CopilotEditorUtils.getLineEndOffset(editor, caretOffset);
                CodeUserInputHandler.deleteString(false, psiFile, document, caretOffset, lineEndOffset);
            });
        }
    }

    /**
     * 全部接收
     *
     * @param editor Editor
     */
    @Override
    public void acceptAll(Editor editor) {
        // Inserts the whole remaining text of the current solution. It returns without editing
        // when there is no project, PSI file or solution, or when the remaining text or content
        // list is empty.
        Project project = editor.getProject();
        if (project == null) {
            return;
        }
        Document document = editor.getDocument();
        PsiFile psiFile = CopilotEditorUtils.getPsiFile(editor);
        if (psiFile == null) {
            return;
        }
        if (CompletionUtils.getSolution() == null) {
            return;
        }
        // 补全内容
        CompletionRpcResponse.Completion.Solution currentSolution = CompletionUtils.getSolution();
        String remainText = currentSolution.getRemainText();
        if (TextUtils.isEmpty(remainText)) {
            return;
        }
        // split drops trailing empty strings, so text ending in newlines gives fewer lines:
        // "a\nb\n" gives [a, b]. This count is what gets compared with the content size below.
        List<String> lines = Arrays.asList(remainText.split("\n"));
        if (CollectionUtils.isEmpty(lines)) {
            return;
        }

        List<String> content = currentSolution.getContent();
        if (CollectionUtils.isEmpty(content)) {
            return;
        }
        WriteCommandAction.runWriteCommandAction(project, () -> {
            String indentFixString = "";
            String newInsertText;
            newInsertText = lines.get(0);
            // The caret and its Position are taken before any edit, so the position reported to
            // the server is where the accept started.
            int caretOffset = editor.getCaretModel().getPrimaryCaret().getOffset();
            Position position = CopilotEditorUtils.position(editor.getDocument(), caretOffset);
            int replaceLength;
            // 剩余行数与补全行数一致，即尚未按行接收过
            if (lines.size() == content.size()) {
                String lineTextAfterCaret = CopilotEditorUtils.getLineTextAfterCaret(editor, caretOffset);
                String lineTextBeforeCaret = CopilotEditorUtils.getLineTextBeforeCaret(editor, caretOffset);
                // The indent fix applies only when the setting is on and the text before the caret
                // on this line is non-empty but all whitespace. The fix string is used here only
                // as a prefix of the text reported to the server.
                boolean needRetain = ProductService.getInstance().isCompletionIndentFixEnabled() && !TextUtils.isEmpty(lineTextBeforeCaret) && TextUtils.isBlank(lineTextBeforeCaret);

                // 需要修正缩进时取补全内容的前导缩进
                if (needRetain) {
                    indentFixString = RegexUtils.getLeadingIndentation(CompletionUtils.getSolution().getInsertText());
                }

                // The return value is treated as the document offset just past the inserted first
                // line. lines.size() == 1 tells the helper whether this is also the last line.
                replaceLength = CompletionUtils.insertFirstLineCompletion(editor, needRetain, caretOffset, lines.size() == 1, psiFile, document, newInsertText, lineTextAfterCaret);
                // 插入第一行之后的剩余内容
                if (lines.size() > 1) {
                    // caret 移到第一行插入后的位置
                    editor.getCaretModel().getPrimaryCaret().moveToOffset(replaceLength);
                    // The substring starts at the newline that ended the first line, so the
                    // separator is inserted too. For example, remainText "foo\n  bar" with first
                    // line "foo" inserts "\n  bar" and moves the end offset forward by 6.
                    String substring = remainText.substring(lines.get(0).length());
                    CodeUserInputHandler.insertString(true, psiFile, document, replaceLength, substring);
                    replaceLength = replaceLength + substring.length();
                }

            } else {
                // After earlier line accepts, the remaining text is inserted verbatim at the
                // caret, and the end offset is the caret plus its length.
                CodeUserInputHandler.insertString(true, psiFile, document, caretOffset, remainText);
                replaceLength = caretOffset + remainText.length();
            }
            // 处理后边拼装的要删除的内容
            if (!TextUtils.isEmpty(CompletionUtils.getSuffixSymbol())) {
                int lineSeparatorLength = System.lineSeparator().length();
                // The caret is pulled back over the suffix symbol recorded by CompletionUtils,
                // less one when the system line separator has two characters. A two-character
                // suffix moves it back 2 with "\n" and back 1 with "\r\n".
                replaceLength = replaceLength - (CompletionUtils.getSuffixSymbol().length() - (lineSeparatorLength == 2 ? 1 : 0));
            }
            editor.getCaretModel().getPrimaryCaret().moveToOffset(replaceLength);
            // 关闭补全框，因为已经全部接受
            getInstance().escAndRestore(editor.getProject(), true);
            // 清除预览插入提示
            InlayService.getInstance().disposePreviewInsertionHint(true);
            // 通知服务端已接收补全
            AcceptCompletionNfRequest request = new AcceptCompletionNfRequest(project, new AcceptCompletionBean(currentSolution.getId(), indentFixString + remainText, VirtualFileUriBean.from(psiFile.getVirtualFile()).getUri(), currentSolution.getStart(), position));
            LspManager.getLsp().gfAcceptCompletion(request, null);
            InlayService.getInstance().acceptInlay();
        });
    }

    /**
     * 逐行接收
     *
     * @param editor Editor
     */
    @Override
    public void acceptByLine(Editor editor) {
        // Accepts the next line of the remaining text. The solution's remaining text is shortened
        // before the write command runs. The captured remainContentByLine then decides whether the
        // inlays are cleared or redrawn afterwards.
        if (editor == null) {
            return;
        }
        Document document = editor.getDocument();
        Project project = editor.getProject();
        if (project == null) {
            return;
        }
        PsiFile psiFile = CopilotEditorUtils.getPsiFile(editor);
        if (psiFile == null) {
            return;
        }
        if (CompletionUtils.getSolution() == null) {
            return;
        }
        // 补全内容
        CompletionRpcResponse.Completion.Solution currentSolution = CompletionUtils.getSolution();
        String remainText = currentSolution.getRemainText();
        if (TextUtils.isEmpty(remainText)) {
            return;
        }
        // 去掉开头的换行符后再按行拆分
        String newInsertText = remainText.startsWith("\n") ? remainText.substring(1) : remainText;
        List<String> lines = Arrays.asList(newInsertText.split("\n"));
        if (CollectionUtils.isEmpty(lines)) {
            return;
        }

        List<String> content = currentSolution.getContent();
        if (CollectionUtils.isEmpty(content)) {
            return;
        }
        String acceptText = "";
        // 获取接受需要插入的真实内容，并且修改条数状态
        if (!lines.isEmpty()) {
            String acceptLineCodeStr = lines.get(0);
            // The accepted text runs from the start of remainText through the end of the first
            // line. For example, "\n  foo\nbar" gives lines [  foo, bar]; indexOf returns 1, so
            // acceptText is "\n  foo" and "\nbar" remains.
            acceptText = remainText.substring(0, remainText.indexOf(acceptLineCodeStr) + acceptLineCodeStr.length());
            currentSolution.setRemainText(remainText.substring(acceptText.length()));
        }
        String finalAcceptText = acceptText;
        String remainContentByLine = currentSolution.getRemainText();
        WriteCommandAction.runWriteCommandAction(project, () -> {
            String indentFixString = "";
            int caretOffset = editor.getCaretModel().getPrimaryCaret().getOffset();
            Position position = CopilotEditorUtils.position(editor.getDocument(), caretOffset);
            // The tab size is read only for redrawing the remaining lines.
            int tabSize = editor.getSettings().getTabSize(editor.getProject());
            int replaceLength;
            // 剩余行数与补全行数一致，即接收的是第一行
            if (lines.size() == content.size()) {
                String lineTextAfterCaret = CopilotEditorUtils.getLineTextAfterCaret(editor, caretOffset);
                String lineTextBeforeCaret = CopilotEditorUtils.getLineTextBeforeCaret(editor, caretOffset);

                boolean needRetain = ProductService.getInstance().isCompletionIndentFixEnabled() && !TextUtils.isEmpty(lineTextBeforeCaret) && TextUtils.isBlank(lineTextBeforeCaret);
                // 需要修正缩进时取补全内容的前导缩进
                if (needRetain) {
                    indentFixString = RegexUtils.getLeadingIndentation(CompletionUtils.getSolution().getInsertText());
                }

                // The whole accepted text, including any leading newline, goes to the helper, and
                // lines.size() == 1 marks the final line.
                replaceLength = CompletionUtils.insertFirstLineCompletion(editor, needRetain, caretOffset, lines.size() == 1, psiFile, document, finalAcceptText, lineTextAfterCaret);
            } else {
                // Later lines go at the end of the current line. If the caret is elsewhere and the
                // line end is positive, the caret first moves to the line end, so any text after
                // the caret ends up before the inserted line.
                int lineEndOffset = CopilotEditorUtils.getLineEndOffset(editor, caretOffset);

                if (lineEndOffset > 0 && lineEndOffset != caretOffset) {
                    editor.getCaretModel().getPrimaryCaret().moveToOffset(lineEndOffset);
                    replaceLength = lineEndOffset;
                } else {
                    replaceLength = caretOffset;
                }
                // The first argument is true only when this is the last remaining line.
                CodeUserInputHandler.insertString(lines.size() == 1, psiFile, document, replaceLength, finalAcceptText);
                replaceLength += finalAcceptText.length();
            }
            editor.getCaretModel().getPrimaryCaret().moveToOffset(replaceLength);
            if (CompletionUtils.getSolution() != null) {
                // Recording the caret here makes isPartAcceptMode true at this offset, which stops
                // nextCompletion and previousCompletion from cycling while the caret stays here.
                CompletionUtils.getSolution().setRemainCaret(replaceLength);
            }
            // 全部接收完毕时清除提示，否则显示剩余内容
            if (TextUtils.isEmpty(remainContentByLine)) {
                InlayService.getInstance().disposePreviewInsertionHint(true);
            } else {
                // The remaining lines are redrawn from the new end offset against the edited
                // document text, in after-line-and-block mode with line accept mode.
                List<String> lays = Arrays.asList(remainContentByLine.split("\n"));
                // 行补全接收完毕后，重新进行位置矫正
                InlayService.getInstance().display(editor, document.getText(), replaceLength, lays, InlayDisplayMode.AfterLineAndBlock, InlayAcceptMode.LINE, tabSize);
            }
            // 通知服务端已接收的行
            AcceptCompletionLineNfRequest request = new AcceptCompletionLineNfRequest(project, new AcceptCompletionBean(currentSolution.getId(), indentFixString + finalAcceptText, VirtualFileUriBean.from(psiFile.getVirtualFile()).getUri(), currentSolution.getStart(), position));
            LspManager.getLsp().gfAcceptCompletionLine(request, null);
        });
    }


    /**
     * 逐词接受
     *
     * @param editor Editor
     */
    @Override
    public void acceptByWord(Editor editor) {
        // Accepts the next word of the remaining text. On the first call where the indent fix
        // applies, it only rewrites the indentation and returns, leaving the remaining text
        // untouched, so the first word needs a second call.
        if (editor == null) {
            return;
        }
        Document document = editor.getDocument();
        Project project = editor.getProject();
        if (project == null) {
            return;
        }
        PsiFile psiFile = CopilotEditorUtils.getPsiFile(editor);
        if (psiFile == null) {
            return;
        }
        if (CompletionUtils.getSolution() == null) {
            return;
        }
        // 补全内容
        CompletionRpcResponse.Completion.Solution currentSolution = CompletionUtils.getSolution();
        String remainText = currentSolution.getRemainText();
        if (TextUtils.isEmpty(remainText)) {
            return;
        }

        // 需要修正缩进时先替换行首空白
        int nowCaretOffset = editor.getCaretModel().getPrimaryCaret().getOffset();

        String lineTextBeforeCaret = CopilotEditorUtils.getLineTextBeforeCaret(editor, nowCaretOffset);
        boolean needRetain = ProductService.getInstance().isCompletionIndentFixEnabled() && !TextUtils.isEmpty(lineTextBeforeCaret) && TextUtils.isBlank(lineTextBeforeCaret);
        // fixIndent is set before the write command, so the indentation rewrite happens at most
        // once for a solution.
        if (needRetain && !currentSolution.isFixIndent()) {
            // 标识已经进行了缩进操作
            currentSolution.setFixIndent(true);
            WriteCommandAction.runWriteCommandAction(project, () -> {
                // 获取当前行的行首偏移量
                int lineStartOffset = CopilotEditorUtils.getLineStartOffset(editor, nowCaretOffset);
                Position position = CopilotEditorUtils.position(editor.getDocument(), lineStartOffset);

                // 用补全内容的前导缩进替换行首到光标的空白
                if (CompletionUtils.getSolution() != null && !TextUtils.isEmpty(CompletionUtils.getSolution().getInsertText())) {
                    String insertText = CompletionUtils.getSolution().getInsertText();
                    // 只取补全内容的前导空白
                    String indentFixWordStr = RegexUtils.getLeadingIndentation(insertText);
                    // The whitespace between line start and caret is replaced with the
                    // completion's leading indentation, and the remaining caret is placed just
                    // after it. For example, line start 100 with eight spaces of indentation gives
                    // a remaining caret of 108. The reported position is the line start.
                    CodeUserInputHandler.replaceString(false, psiFile, document, lineStartOffset, nowCaretOffset, indentFixWordStr);
                    CompletionUtils.getSolution().setRemainCaret(lineStartOffset + indentFixWordStr.length());
                    // 单词接收时要进行上报
                    AcceptCompletionWordNfRequest request = new AcceptCompletionWordNfRequest(project, new AcceptCompletionBean(currentSolution.getId(), indentFixWordStr, VirtualFileUriBean.from(psiFile.getVirtualFile()).getUri(), currentSolution.getStart(), position));
                    LspManager.getLsp().gfAcceptCompletionWord(request, null);
                }
            });
            return;
        }

        // The accepted piece is the prefix through the first word; if that prefix begins with
        // indentation, only the indentation is taken. An empty word list leaves acceptWord empty:
        // nothing is inserted or consumed, but the inlays are still redrawn and an empty word is
        // reported.
        List<String> words = RegexUtils.splitCompletionTextByWord(remainText);
        String acceptWord = "";
        if (!words.isEmpty()) {
            acceptWord = remainText.substring(0, remainText.indexOf(words.get(0)) + words.get(0).length());

            // 以空白开头时只接收这段前导空白
            String newIndentString = RegexUtils.getLeadingIndentation(acceptWord);
            if (!TextUtils.isEmpty(newIndentString)) {
                // For example, "    return x" whose first word is "return" accepts only the four
                // leading spaces and leaves "return x".
                acceptWord = remainText.substring(0, newIndentString.length());
            }
            currentSolution.setRemainText(remainText.substring(acceptWord.length()));
        }
        String finalAcceptWord = acceptWord;

        String remainContentByWord = currentSolution.getRemainText();
        // The caret and position are read before the write command; the position is used by the
        // report sent after it.
        int caretOffset = editor.getCaretModel().getPrimaryCaret().getOffset();

        Position position = CopilotEditorUtils.position(editor.getDocument(), caretOffset);

        WriteCommandAction.runWriteCommandAction(project, () -> {
            int tabSize = editor.getSettings().getTabSize(editor.getProject());
            CopilotEditorUtils.getLineEndOffset(editor, caretOffset);
            int replaceLength = caretOffset;

            // 插入括号结尾符号
            {
                PairedSymbolBean pairedSymbolBean = CompletionUtils.getPairedSymbolBean();
                boolean insertMetSymbol = true;
                // Paired-symbol state is touched only when it exists and has repair symbols.
                // Accepting any text that contains a newline discards all of them.
                if (pairedSymbolBean != null && !CollectionUtils.isEmpty(pairedSymbolBean.getRepairSymbols())) {
                    // 接受\n 直接清空
                    if (finalAcceptWord.contains("\n")) {
                        // 清理历史状态，丢弃原来的数据
                        pairedSymbolBean.getRepairSymbols().clear();
                    } else {
                        boolean insertNextSymbol = false;
                        for (RepairSymbol repairSymbols : pairedSymbolBean.getRepairSymbols()) {
                            // 接收的正是已存在的配对符号，无需再插入
                            if (repairSymbols.getCompletionSymbol().equals(finalAcceptWord) && repairSymbols.getTargetOffset() == replaceLength) {
                                insertMetSymbol = false;
                                break;
                            } else if (repairSymbols.getRenderContent().startsWith(finalAcceptWord)) {
                                if (!insertNextSymbol) {
                                    // 设置渲染文案
                                    String newRenderStr = repairSymbols.getRenderContent().substring(finalAcceptWord.length());
                                    repairSymbols.setRenderContent(newRenderStr);

                                    insertNextSymbol = true;
                                }
                            }
                            if (insertNextSymbol) {
                                // 后续符号的目标偏移随插入内容后移
                                repairSymbols.setTargetOffset(repairSymbols.getTargetOffset() + finalAcceptWord.length());
                            }
                        }
                    }
                }

                if (insertMetSymbol) {
                    // 插入接收的单词
                    CodeUserInputHandler.insertString(false, psiFile, document, replaceLength, finalAcceptWord);
                }
            }

            // The offset advances by the word length even when insertion was suppressed.
            replaceLength = replaceLength + finalAcceptWord.length();
            editor.getCaretModel().getPrimaryCaret().moveToOffset(replaceLength);
            if (CompletionUtils.getSolution() != null) {
                CompletionUtils.getSolution().setRemainCaret(replaceLength);
            }
            // 全部接收完毕时清除提示，否则显示剩余内容
            if (TextUtils.isEmpty(remainContentByWord)) {
                InlayService.getInstance().disposeAllInlays();
                InlayService.getInstance().disposePreviewInsertionHint(true);
            } else {
                List<String> lays = Arrays.asList(remainContentByWord.split("\n"));
                // 重新进行位置矫正
                InlayDisplayMode inlayDisplayMode = lays.size() == 1 ? InlayDisplayMode.AfterLine : InlayDisplayMode.AfterLineAndBlock;
                InlayService.getInstance().display(editor, document.getText(), replaceLength, lays, inlayDisplayMode, InlayAcceptMode.WORD, tabSize);
            }
        });
        // 单词接收时要进行上报
        AcceptCompletionWordNfRequest request = new AcceptCompletionWordNfRequest(project, new AcceptCompletionBean(currentSolution.getId(), finalAcceptWord, VirtualFileUriBean.from(psiFile.getVirtualFile()).getUri(), currentSolution.getStart(), position));
        LspManager.getLsp().gfAcceptCompletionWord(request, null);

    }

    /**
     * 手动输入接受
     *
     * @param editor     Editor
     * @param inputValue String
     * @return boolean
     */
    @Override
    public boolean acceptByInput(Editor editor, String inputValue) {
        // Lets typed characters consume the completion. When the remaining text starts with the
        // input, that prefix is dropped, the remaining caret is set to the current caret, the rest
        // is redrawn, and true is returned. The document itself is never edited here.
        if (editor == null) {
            return false;
        }

        if (inputValue == null || inputValue.isEmpty()) {
            return false;
        }
        Document document = editor.getDocument();
        Project project = editor.getProject();
        if (project == null) {
            return false;
        }
        PsiFile psiFile = CopilotEditorUtils.getPsiFile(editor);
        if (psiFile == null) {
            return false;
        }
        if (CompletionUtils.getSolution() == null) {
            return false;
        }
        // Any paired-symbol state makes this return false, so typed input is not matched against
        // the completion while it exists.
        if (CompletionUtils.getPairedSymbolBean() != null) {
            return false;
        }
        // 补全内容
        CompletionRpcResponse.Completion.Solution currentSolution = CompletionUtils.getSolution();
        String remainText = currentSolution.getRemainText();
        // 剩余补全内容以输入值开头时，从剩余内容中去掉输入值
        if (TextUtils.isEmpty(remainText) || !remainText.startsWith(inputValue)) {
            return false;
        }
        {
            // For example, remaining text "print(x)" with input "pr" leaves "int(x)".
            String afterContent = remainText.substring(inputValue.length());
            currentSolution.setRemainText(afterContent);
        }

        String remainContentByInput = currentSolution.getRemainText();
        WriteCommandAction.runWriteCommandAction(project, () -> {
            int tabSize = editor.getSettings().getTabSize(editor.getProject());
            int caretOffset = editor.getCaretModel().getPrimaryCaret().getOffset();
            if (CompletionUtils.getSolution() != null) {
                // The current caret becomes the remaining caret, so part-accept mode now blocks
                // cycling at this position.
                CompletionUtils.getSolution().setRemainCaret(caretOffset);
            }
            // 重新渲染剩余的补全内容
            List<String> lays = Arrays.asList(remainContentByInput.split("\n"));
            // 重新进行位置矫正
            InlayDisplayMode inlayDisplayMode = lays.size() == 1 ? InlayDisplayMode.AfterLine : InlayDisplayMode.AfterLineAndBlock;
            InlayService.getInstance().display(editor, document.getText(), caretOffset, lays, inlayDisplayMode, InlayAcceptMode.WORD, tabSize);
        });
        return true;
    }

    /**
     * 下一条补全语料
     *
     * @param editor Editor
     */
    @Override
    public boolean nextCompletion(Editor editor) {
        // Moves to the next solution when one exists and redraws it in full-accept mode. The
        // return value uses the index read before advancing, so it is true exactly when a move
        // happened. With three solutions, index 0 or 1 advances and returns true, while index 2
        // stays and returns false.
        if (CompletionUtils.getCompletion() != null) {
            // Cycling is refused, returning false, while a partial accept is active at the caret.
            if (getInstance().isPartAcceptMode(editor.getProject(), editor.getCaretModel().getOffset())) {
                return false;
            }
            CompletionRpcResponse.Completion completion = CompletionUtils.getCompletion();
            int index = completion.getIndex();
            if (index < completion.getSolutions().size() - 1) {
                // The anchor offset comes from the solution that is current before the index
                // changes, the display mode uses the next solution's line count, and the content
                // drawn is read after setIndex.
                CompletionRpcResponse.Completion.Solution solution = CompletionUtils.getSolution();
                List<String> textList = completion.getSolutions().get(index + 1).getContent();
                InlayDisplayMode newMode = InlayService.getInstance().getInlayDisplayMode(editor, solution.getStart().getLine(), textList.size());
                int currentOffset = CopilotEditorUtils.position2Offset(editor.getDocument(), solution.getStart());
                // A second part-accept check at the solution's start offset refuses cycling when
                // the remaining caret sits there.
                if (getInstance().isPartAcceptMode(editor.getProject(), currentOffset)) {
                    return false;
                }
                completion.setIndex(index + 1);
                int tabSize = editor.getSettings().getTabSize(editor.getProject());
                String source = editor.getDocument().getText();
                List<String> content = CompletionUtils.getSolution().getContent();

                InlayService.getInstance().display(editor, source, currentOffset, content, newMode, InlayAcceptMode.ALL, tabSize);
            }
            return completion.getSolutions().size() - index > 1;
        }
        return false;
    }

    /**
     * 上一条补全语料
     *
     * @param editor Editor
     */
    @Override
    public boolean previousCompletion(Editor editor) {
        // Moves to the solution at index - 1, taking the display mode and anchor offset from that
        // solution. Unless a part-accept check returns early, the result is true whenever the
        // starting index was positive, which is also when the move happens.
        CompletionRpcResponse.Completion completion = CompletionUtils.getCompletion();
        if (completion != null) {
            if (getInstance().isPartAcceptMode(editor.getProject(), editor.getCaretModel().getOffset())) {
                return false;
            }
            int index = completion.getIndex();
            if (index != 0) {
                CompletionRpcResponse.Completion.Solution solution = completion.getSolutions().get(index - 1);
                List<String> textList = solution.getContent();
                InlayDisplayMode newMode = InlayService.getInstance().getInlayDisplayMode(editor, solution.getStart().getLine(), textList.size());
                int currentOffset = CopilotEditorUtils.position2Offset(editor.getDocument(), solution.getStart());
                if (getInstance().isPartAcceptMode(editor.getProject(), currentOffset)) {
                    return false;
                }
                completion.setIndex(index - 1);
                int tabSize = editor.getSettings().getTabSize(editor.getProject());
                String source = editor.getDocument().getText();
                // The content is read after setIndex, so it belongs to the newly selected
                // solution.
                List<String> content = CompletionUtils.getSolution().getContent();

                InlayService.getInstance().display(editor, source, currentOffset, content, newMode, InlayAcceptMode.ALL, tabSize);
            }
            return index > 0;
        }
        return false;
    }

    /**
     * 取消提示&渲染
     *
     * @param project Project
     * @param alsoCancelRequest boolean
     */
    @Override
    public synchronized void escAndRestore(Project project, boolean alsoCancelRequest) {
        // Synchronized with cancelCompletionRequest on the same instance, so clearing and
        // cancelling from different threads do not interleave. A null or disposed project does
        // nothing, not even clearing inlays. The loading indicator is switched off last.
        if (project == null || project.isDisposed()) {
            return;
        }
        // 清除所有提示渲染
        InlayService.getInstance().disposeAllInlays();
        LspManager.getInstance().setLastCompletionRpcResponse(null);
        if (alsoCancelRequest) {
            cancelCompletionRequest(project);
        }
        StatusBarService.getInstance().loading(project, false);
    }

    /**
     * 是否正在补全
     *
     * @param request CompletionRpcRequest
     */
    @Override
    public boolean isCompleting(CompletionRpcRequest request) {
        // True only when both requests and both ids exist and the ids have the same long value.
        // Ids 17 and 17 give true; 17 and 18 give false and log that the last request has no
        // response. Any null gives false without logging.
        CompletionRpcRequest lastCompletionRpcRequest = LspManager.getInstance().getLastCompletionRpcRequest();
        if (request == null || lastCompletionRpcRequest == null || request.getId() == null || lastCompletionRpcRequest.getId() == null) {
            return false;
        }
        // 与最近一次请求ID相同视为正在补全
        boolean completing = request.getId().longValue() == lastCompletionRpcRequest.getId().longValue();
        if (!completing) {
            LogManager.info(GFCopilotService.class, "isCompleting:last request is no response");
        }
        return completing;
    }

    /**
     * 取消补全请求
     *
     * @param project Project
     */
    @Override
    public synchronized void cancelCompletionRequest(Project project) {
        // The stored request is cleared before the cancel notification is sent, so a second call
        // finds nothing and sends nothing; the notification carries the old request id.
        CompletionRpcRequest completionRpcRequest = LspManager.getInstance().getLastCompletionRpcRequest();
        if (completionRpcRequest != null) {
            LogManager.info(GFCopilotService.class, "cancel last request:" + completionRpcRequest.getId());
            LspManager.getInstance().setLastCompletionRpcRequest(null);
            LspManager.getLsp().cancel(new CancelNfRequest(project, new IdBean(completionRpcRequest.getId())), null);
        }
    }

    /**
     * 获取 copilot 的登录状态
     *
     * @return {@link AtomicBoolean}
     */
    @Override
    public AtomicBoolean getCopilotLoginState() {
        // Returns the live flag object; callers set login state on it directly.
        return copilotLoginState;
    }

    @Override
    public AtomicBoolean getCopilotChatPermission() {
        // The live flag is returned; callers set the chat permission on it directly.
        return copilotChatPermission;
    }

    /**
     * 获取初始化计数
     *
     * @return {@link AtomicInteger}
     */
    @Override
    public AtomicInteger getInitialize() {
        return initialize;
    }

    /**
     * 主动触发代码补全
     *
     * @param lastChar               char
     * @param project                Project
     * @param editor                 Editor
     * @param psiFile                PsiFile
     * @param caretOffsetForRegister int
     * @param isTrigger              boolean
     * @param completionInfo         SelectedCompletionInfo
     */
    @Override
    public void triggerCodeCompletion(char lastChar, Project project, Editor editor, PsiFile psiFile, int caretOffsetForRegister, boolean isTrigger, SelectedCompletionInfo completionInfo) {
        // Requests a streamed completion at caretOffsetForRegister. The editor must be selected
        // and focused; then it proceeds only for a manual trigger or when the activate setting is
        // on, and in both cases only while logged in.
        if (!CopilotEditorUtils.isSelectedEditor(editor)) {
            LogManager.warn(GFCopilotService.class, "triggerCodeCompletion isNotSelectedEditor");
            return;
        }
        if (!CopilotEditorUtils.isFocusedEditor(editor)) {
            LogManager.warn(GFCopilotService.class, "skipping completions for unfocused editor");
            return;
        }
        if ((isTrigger || CopilotSettingsService.getInstance().isActivate()) && getInstance().getCopilotLoginState().get()) {
            VirtualFile virtualFile = psiFile.getVirtualFile();
            if (virtualFile == null) {
                LogManager.warn(GFCopilotService.class, "Trigger ignore because virtualFile = null");
                return;
            }
            // 注入的编辑器不触发补全
            if (CopilotEditorUtils.isInjectedFile(editor)) {
                LogManager.warn(GFCopilotService.class, "Trigger ignore because editor is injected");
                return;
            }
            // 计算光标位置与缩进大小
            Position ghStartPosition = CopilotEditorUtils.position(editor.getDocument(), caretOffsetForRegister);
            // The tab size is sent to the server as the indent size.
            int indentSize = editor.getSettings().getTabSize(editor.getProject());
            // 文件的uri
            String fileUrl = VirtualFileUriBean.from(virtualFile).getUri();
            // 获取语言ID
            String language = LanguageUtils.getLanguageId(editor);
            // 请求追踪ID
            String uuid = UUIDUtils.getUUIDWithoutDash();
            // 行分割符
            String detectedLineSeparator = psiFile.getVirtualFile().getDetectedLineSeparator();
            // The line separator width sent to the server is 2 when the file's detected separator
            // is known and not "\n" (for example "\r\n"). Otherwise it is 1, including when no
            // separator was detected.
            int carriageReturnFeed = detectedLineSeparator != null && !"\n".equals(detectedLineSeparator) ? 2 : 1;
            // 进行一次取消操作,主动触发时需要取消之前的数据
            getInstance().cancelCompletionRequest(project);
            // The line and character come from the same offset that is also passed along as the
            // register offset, and the empty string is passed unchanged.
            LspManager.getInstance().codeStreamCompletion(editor, isTrigger, fileUrl, ghStartPosition.getLine(), ghStartPosition.getCharacter(), indentSize, language, carriageReturnFeed, "", uuid, completionInfo, caretOffsetForRegister);
        } else {
            LogManager.warn(GFCopilotService.class, "当前未登录或者未开启，不允许代码推荐");
        }
    }

    /**
     * 打开用户指南页面
     *
     * @param project {@link Project}
     */
    @Override
    public void openUserGuide(Project project) {
        // The guide opens only when product features are present and enable the user guide; a null
        // features object or a disabled flag does nothing.
        if (project == null || project.isDisposed()) {
            return;
        }
        // 仅在产品特性开启用户指南时打开
        if (ProductService.getInstance().getProductFeatures() != null && ProductService.getInstance().getProductFeatures().isUserGuide()) {
            UserGuideManager.openUserGuideEditor(project);
        }
    }
}
