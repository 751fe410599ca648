/*
 * Serves editor requests sent by name from a helper process: opening a file, applying versioned
 * edits, scrolling, setting multi-caret selections, and managing decorations through
 * DecorationService. handleReq queues most handlers on the UI thread; the decoration-type
 * registration runs on the calling thread. Requests that carry an editor id find their editor with
 * findEditor among all open text editors. Scrolling and decoration requests act on whichever
 * editor is currently selected. Incoming positions are 1-based line/column pairs, which handlers
 * turn into 0-based document offsets. Every path that finishes answers through the complete
 * callback, and several handlers answer before doing their work.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.editors;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.alibaba.fastjson2.JSONReader;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.editor.ScrollType;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.tencent.code.intel.apibridge.Decoration.DecorationService;
import com.tencent.code.intel.apibridge.Decoration.bean.DecorationOptions;
import com.tencent.code.intel.apibridge.Decoration.bean.DecorationRenderOptions;
import com.tencent.code.intel.apibridge.Decoration.bean.Range;
import com.tencent.code.intel.apibridge.extension.extension.documentsandeditors.util.DocumentToExtHostDataConverter;
import com.tencent.code.intel.apibridge.extension.mainthread.MainThreadBaseProxy;
import com.tencent.code.intel.apibridge.extension.mainthread.editors.model.DocumentEdit;
import com.tencent.code.intel.apibridge.extension.mainthread.editors.model.TextDocumentShowOptions;
import com.tencent.code.intel.apibridge.nodeprocess.NodeRunner;
import com.tencent.code.intel.common.EditorCommandName;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.util.CollectionUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.apache.http.util.TextUtils;

/**
 * MainThreadEditorsService is a proxy for handling editor-related requests on the main thread.
 * It extends the MainThreadBaseProxy class and implements specific request handlers for
 * showing text documents, applying edits, setting decorations, revealing ranges,
 * disposing of decorations, registering text editor decoration types, and setting selections.
 */
public class MainThreadEditorsService extends MainThreadBaseProxy {

    /**
     * Request names the helper sends; each must match a case in handleReq exactly, or the request
     * goes to the base proxy.
     */
    private static final String TRY_SHOW_TEXT_DOCUMENT = "$tryShowTextDocument";
    private static final String TRY_APPLY_EDITS = "$tryApplyEdits";
    private static final String SET_DECORATIONS = "$setDecorations";
    private static final String SET_DECORATIONS_FAST = "$setDecorationsFast";
    private static final String REVEAL_RANGE = "$revealRange";
    private static final String DISPOSE_DECORATION = "$disposeDecoration";
    private static final String REGISTER_TEXT_EDITOR_DECORATION_TYPE = "$registerTextEditorDecorationType";
    private static final String TRY_SET_SELECTIONS = "$trySetSelections";

    /**
     * Handles a request by the MainThreadEditorsService.
     *
     * @param project the project context of the request
     * @param request the request name
     * @param args the arguments of the request
     * @param complete the consumer to be called after the request is fully handled
     */
    @Override
    public void handleReq(Project project, String request, List<Object> args, Consumer<Object> complete) {
        switch (request) {
            case TRY_SHOW_TEXT_DOCUMENT ->
                ThreadManager.getInstance().runUiThread(() -> handleTryShowTextDocument(project, args, complete));
            case TRY_APPLY_EDITS ->
                ThreadManager.getInstance().runUiThread(() -> handleTryApplyEdits(project, args, complete));
            case SET_DECORATIONS ->
                ThreadManager.getInstance().runUiThread(() -> handleSetDecorations(project, args, complete));
            case SET_DECORATIONS_FAST ->
                ThreadManager.getInstance().runUiThread(() -> handleSetDecorationsFast(project, args, complete));
            case REVEAL_RANGE ->
                ThreadManager.getInstance().runUiThread(() -> handleRevealRange(project, args, complete));
            case DISPOSE_DECORATION ->
                ThreadManager.getInstance().runUiThread(() -> handleDisposeDecoration(project, args, complete));
            case REGISTER_TEXT_EDITOR_DECORATION_TYPE ->
                handleRegisterTextEditorDecorationType(project, args, complete);
            case TRY_SET_SELECTIONS ->
                ThreadManager.getInstance().runUiThread(() -> handleTrySetSelections(project, args, complete));
            default -> super.handleReq(project, request, args, complete);
        }
    }

    /**
     * Replies with the id of the editor it opens, or null if the file or editor cannot be
     * resolved.
     */
    private void handleTryShowTextDocument(Project project, List<Object> args, Consumer<Object> complete) {
        if (args.size() < 2) {
            LogManager.warn(MainThreadEditorsService.class, "tryShowTextDocument: args size < 2");
            complete.accept(null);
            return;
        }
        try {
            JSONObject resourceComponc = JSONObject.parseObject(args.get(0).toString());
            // args[0] is a URI component object; its "external" string is parsed and only its path
            // is used to find the local file.
            URI uri = URI.create(resourceComponc.getString("external"));
            String filePath = uri.getPath();
            VirtualFile virtualFile = LocalFileSystem.getInstance().findFileByPath(filePath);
            if (virtualFile == null) {
                LogManager.warn(MainThreadEditorsService.class, "tryShowTextDocument: virtualFile is null:" + filePath);
                complete.accept(null);
                return;
            }
            TextDocumentShowOptions options = JSONObject.parseObject(args.get(1).toString(), TextDocumentShowOptions.class);
            OpenFileDescriptor openFileDescriptor = new OpenFileDescriptor(project, virtualFile);

            // Defaults to focusing the opened editor unless the options say to preserve focus.
            boolean focueEditor = true;
            if (options != null) {
                if (options.pinned != null) {
                    // A pinned document is opened outside the preview tab; an unpinned one may
                    // reuse it.
                    openFileDescriptor.setUsePreviewTab(!options.pinned);
                }
                if (options.preserveFocus != null) {
                    focueEditor = !options.preserveFocus;
                    // preserveFocus both keeps focus where it is and lets the file open in another
                    // window rather than forcing the current one.
                    openFileDescriptor.setUseCurrentWindow(!options.preserveFocus);
                }
            }

            List<FileEditor> fileEditors = FileEditorManager.getInstance(project).openEditor(openFileDescriptor, focueEditor);
            if (fileEditors.isEmpty()) {
                LogManager.warn(MainThreadEditorsService.class, "tryShowTextDocument: editor is null:" + filePath);
                complete.accept(null);
                return;
            }

            // Only the first editor returned by openEditor is reported back.
            FileEditor fileEditor = fileEditors.get(0);
            Document doc = null;
            if (fileEditor instanceof TextEditor) {
                doc = ((TextEditor) fileEditor).getEditor().getDocument();
                // Only text editors are reported to NodeRunner as focused; for other editors doc
                // stays null when the id is built.
                NodeRunner nodeRunner = NodeRunner.getInstance(project);
                nodeRunner.updateFocusEditorAndDocument(fileEditor, doc, virtualFile, project, null);
            }

            // The id sent back is the same one findEditor later matches, so later edit and
            // selection requests can target this editor.
            complete.accept(DocumentToExtHostDataConverter.getEditorId(fileEditor, doc));
        } catch (Exception e) {
            LogManager.warn(MainThreadEditorsService.class, "tryShowTextDocument: " + e);
            complete.accept(null);
        }
    }

    private void handleTryApplyEdits(Project project, List<Object> args, Consumer<Object> complete) {
        try {
            // args[0] is the editor id, args[1] the document version the edits were computed
            // against, and args[2] the JSON edit list.
            FileEditor fileEditor = findEditor(project, args.get(0));
            if (fileEditor instanceof TextEditor) {
                JSONArray editArr = JSONArray.parseArray(args.get(2).toString(), new JSONReader.Feature[0]);
                TextEditor textEditor = (TextEditor) fileEditor;
                Editor editor = textEditor.getEditor();
                Document doc = editor.getDocument();
                // the edits refer to the document's version the helper holds; it has changed since
                if (!(args.get(1) instanceof Number versionId) || versionId.longValue() != doc.getModificationStamp()) {
                    complete.accept(false);
                    return;
                }
                List<DocumentEdit> documentEdits = new ArrayList<>();
                editArr.forEach(obj -> {
                    JSONObject edit = (JSONObject) obj;
                    JSONObject rangeObj = edit.getJSONObject("range");
                    int startLine = rangeObj.getInteger("startLineNumber");
                    int startColumn = rangeObj.getInteger("startColumn");
                    int endLine = rangeObj.getInteger("endLineNumber");
                    int endColumn = rangeObj.getInteger("endColumn");

                    String text = edit.getString("text");
                    // A null or empty replacement text is treated as a pure deletion of the range.
                    if (TextUtils.isEmpty(text)) {
                        text = "";
                    }
                    int startOffset = doc.getLineStartOffset(startLine - 1) + startColumn - 1;
                    int endOffset = doc.getLineStartOffset(endLine - 1) + endColumn - 1;

                    documentEdits.add(new DocumentEdit(startOffset, endOffset, text));
                });

                // 根据startOffset降序排序以避免偏移问题
                documentEdits.sort((a, b) -> Integer.compare(b.getStartOffset(), a.getStartOffset()));

                // Runs all replacements as one named, undoable command; the reply is sent from
                // inside the command, after the edits or on failure.
                WriteCommandAction.runWriteCommandAction(project, EditorCommandName.IGNORE_COMPLETION.TYR_APPLY_EDITS.getName(), "", () -> {
                    try {
                        CaretModel caretModel = editor.getCaretModel();
                        // 按照排序后从后往前应用更改
                        for (DocumentEdit edit : documentEdits) {
                            doc.replaceString(edit.getStartOffset(), edit.getEndOffset(), edit.getText());
                        }
                        // 光标移到排序后第一个修改的文本末尾
                        if (!documentEdits.isEmpty()) {
                            // The caret target is the highest-start edit's original start offset
                            // plus its new text length, computed after every replacement has run.
                            caretModel.moveToOffset(documentEdits.get(0).getStartOffset() + documentEdits.get(0).getText().length());
                        }
                        complete.accept(true);
                    } catch (Exception e) {
                        LogManager.warn(MainThreadEditorsService.class, "tryApplyEdits error: " + e);
                        complete.accept(false);
                    }
                }, new PsiFile[0]);
            } else {
                // No open text editor matched the id, so nothing is edited and the reply is false.
                complete.accept(false);
            }
        } catch (Exception e) {
            complete.accept(false);
            LogManager.warn(MainThreadEditorsService.class, "tryApplyEdits: " + e);
        }
    }

    /**
     * Acknowledges before doing any work, so the caller never waits for rendering. synchronized
     * keeps two decoration updates on this instance from running at once.
     */
    private synchronized void handleSetDecorations(Project project, List<Object> args, Consumer<Object> complete) {
        complete.accept(null);

        try {
            // Decorations go to the currently selected editor, not to an editor named in the
            // request.
            FileEditor fileEditor = FileEditorManager.getInstance(project).getSelectedEditor();
            if (fileEditor instanceof TextEditor) {
                if (args.size() < 2) {
                    LogManager.warn(MainThreadEditorsService.class, "handleSetDecorations: args size < 2");
                    return;
                }
                // args[0] is the decoration type key registered earlier; args[1] is a JSON array
                // of DecorationOptions.
                String decorationType = args.get(0).toString();
                List<DecorationOptions> decorationsList = JSONArray.parseArray(args.get(1).toString(), DecorationOptions.class);
                DecorationService decorationService = DecorationService.getInstance(project);
                decorationService.showDecorations(((TextEditor) fileEditor).getEditor(), decorationType, decorationsList);
            }
        } catch (Exception e) {
            LogManager.warn(MainThreadEditorsService.class, "handleSetDecorations: " + e);
        }
    }

    /**
     * Same flow as handleSetDecorations, but the ranges arrive as one flat numeric array instead
     * of option objects.
     */
    private synchronized void handleSetDecorationsFast(Project project, List<Object> args, Consumer<Object> complete) {
        complete.accept(null);

        try {
            FileEditor fileEditor = FileEditorManager.getInstance(project).getSelectedEditor();
            if (fileEditor instanceof TextEditor) {
                if (args.size() < 2) {
                    LogManager.warn(MainThreadEditorsService.class, "handleSetDecorationsFast: args size < 2");
                    return;
                }
                String decorationType = args.get(0).toString();

                System.out.println("***** handleSetDecorationsFast: " + args);

                JSONArray jsonArray = JSONArray.parseArray(args.get(1).toString(), new JSONReader.Feature[0]);
                // Every element must be a Number. Anything else throws a ClassCastException, which
                // the catch below logs, and no decorations are shown.
                int[] ranges = jsonArray.stream().mapToInt(obj -> ((Number) obj).intValue()).toArray();
                List<Range> rangesArr = new ArrayList<>();
                // 每 4 个数构成一个范围
                int lenArr = Math.floorDiv(ranges.length, 4);
                for (int i = 0; i < lenArr; i++) {
                    // The four numbers of each group go to the Range constructor in the order they
                    // arrive.
                    rangesArr.add(new Range(ranges[4 * i],
                                            ranges[4 * i + 1],
                                            ranges[4 * i + 2],
                                            ranges[4 * i + 3]));
                }

                DecorationService decorationService = DecorationService.getInstance(project);
                decorationService.showDecorationsFast(((TextEditor) fileEditor).getEditor(), decorationType, rangesArr);
            }
        } catch (Exception e) {
            LogManager.warn(MainThreadEditorsService.class, "handleSetDecorationsFast: " + e);
        }
    }

    private void handleRevealRange(Project project, List<Object> args, Consumer<Object> complete) {
        // Replies immediately; scrolling is best effort and failures are only logged.
        complete.accept(null);

        try {
            FileEditor fileEditor = FileEditorManager.getInstance(project).getSelectedEditor();
            if (fileEditor instanceof TextEditor) {
                String scrollType = args.get(1).toString();
                JSONObject range = JSONObject.parseObject(args.get(0).toString());
                Editor editor = ((TextEditor) fileEditor).getEditor();
                // Only the 1-based start line is used, and the view is scrolled to column 0 of
                // that line.
                int lineNo = range.getInteger("startLineNumber") - 1;
                LogicalPosition topLeft = new LogicalPosition(lineNo, 0);
                ScrollType scroll = ScrollType.RELATIVE;
                // The reveal type arrives as a string: "1" centres the line, and any other value
                // scrolls only as far as needed.
                if (scrollType.equals("1")) {
                    scroll = ScrollType.CENTER;
                }
                editor.getScrollingModel().scrollTo(topLeft, scroll);
            }
        } catch (Exception e) {
            LogManager.warn(MainThreadEditorsService.class, "handleRevealRange: " + e);
        }
    }

    private void handleDisposeDecoration(Project project, List<Object> args, Consumer<Object> complete) {
        complete.accept(null);

        try {
            FileEditor fileEditor = FileEditorManager.getInstance(project).getSelectedEditor();
            // The decoration type is disposed in the project-wide DecorationService, but only when
            // the selected editor is a text editor.
            if (fileEditor instanceof TextEditor) {
                String decorationType = args.get(0).toString();
                DecorationService decorationService = DecorationService.getInstance(project);
                decorationService.dispose(decorationType);
            }
        } catch (Exception e) {
            LogManager.warn(MainThreadEditorsService.class, "handleDisposeDecoration: " + e);
        }
    }

    private void handleRegisterTextEditorDecorationType(Project project, List<Object> args, Consumer<Object> complete) {
        complete.accept(null);

        try {
            if (args.size() < 1) {
                LogManager.warn(MainThreadEditorsService.class, "handleRegisterTextEditorDecorationType: args size < 1");
                return;
            }
            String decorationType = args.get(0).toString();
            // args[1] holds the render options stored under the type key that later set-decoration
            // requests refer to.
            DecorationRenderOptions options = JSONObject.parseObject(args.get(1).toString(), DecorationRenderOptions.class);
            DecorationService decorationService = DecorationService.getInstance(project);
            decorationService.registerTextEditorDecorationType(decorationType, options);
        } catch (Exception e) {
            LogManager.warn(MainThreadEditorsService.class, "handleRegisterTextEditorDecorationType: " + e);
        }
    }

    /**
     * Puts the caret where the first selection ends and selects it, then adds one extra caret with
     * its own selection for each further valid entry.
     */
    private void handleTrySetSelections(Project project, List<Object> args, Consumer<Object> complete) {
        try {
            if (args.size() < 2) {
                LogManager.warn(MainThreadEditorsService.class, "handleTrySetSelections: args size < 1");
                return;
            }
            FileEditor fileEditor = findEditor(project, args.get(0));
            if (!(fileEditor instanceof TextEditor)) {
                return;
            }
            TextEditor textEditor = (TextEditor) fileEditor;
            Editor editor = textEditor.getEditor();
            Document doc = editor.getDocument();

            // 检查 args.get(1) 是否为 null
            Object arg1 = args.get(1);
            if (arg1 == null) {
                LogManager.warn(MainThreadEditorsService.class, "handleTrySetSelections: args[1] is null");
                return;
            }

            // 尝试解析 JSON
            JSONArray selections;
            try {
                selections = JSONArray.parseArray(arg1.toString(), new JSONReader.Feature[0]);
            } catch (Exception e) {
                LogManager.warn(MainThreadEditorsService.class, "handleTrySetSelections: failed to parse selections JSON: " + e.getMessage());
                return;
            }

            if (CollectionUtils.isEmpty(selections)) {
                return;
            }

            CaretModel caretModel = editor.getCaretModel();
            SelectionModel selectionModel = editor.getSelectionModel();
            // 移除所有次要插入符
            caretModel.removeSecondaryCarets();

            // 处理第一个 selection
            JSONObject selectionObj = getSelectionObject(selections, 0);
            if (selectionObj == null) {
                return;
            }
            // Each selection runs from its anchor (selectionStart fields) to the caret side
            // (position fields), so endOffset is where the caret goes.
            int startOffset = calculateOffset(doc, selectionObj, "selectionStartLineNumber", "selectionStartColumn");
            int endOffset = calculateOffset(doc, selectionObj, "positionLineNumber", "positionColumn");

            // If the first selection can't be resolved, nothing more is applied, unlike later
            // entries, which are skipped one by one.
            if (startOffset == -1 || endOffset == -1) {
                LogManager.warn(MainThreadEditorsService.class, "Invalid line/column numbers in first selection");
                return;
            }
            caretModel.moveToOffset(endOffset);
            selectionModel.setSelection(startOffset, endOffset);

            // 处理剩余的 selections
            for (int i = 1; i < selections.size(); i++) {
                selectionObj = getSelectionObject(selections, i);
                if (selectionObj == null) {
                    continue; // 跳过无效的 selection
                }
                startOffset = calculateOffset(doc, selectionObj, "selectionStartLineNumber", "selectionStartColumn");
                endOffset = calculateOffset(doc, selectionObj, "positionLineNumber", "positionColumn");

                if (startOffset == -1 || endOffset == -1) {
                    LogManager.warn(MainThreadEditorsService.class, "Invalid line/column numbers in selection index " + i);
                    continue; // 跳过无效的 selection
                }
                // 在选择结束位置添加插入符
                Caret caret = caretModel.addCaret(editor.offsetToVisualPosition(endOffset));
                if (caret != null) {
                    caret.setSelection(startOffset, endOffset); // 设置选择范围
                }
            }
        } catch (Exception e) {
            LogManager.warn(MainThreadEditorsService.class, "handleTrySetSelections: " + e);
        } finally {
            // Runs on every path, including the early returns above, so each request gets exactly
            // one null reply.
            complete.accept(null);
        }
    }

    /** The open text editor whose id (DocumentToExtHostDataConverter.getEditorId) is editorId, or null. */
    private FileEditor findEditor(Project project, Object editorId) {
        // Searches every open editor, not just the selected one, so an edit can target a file that
        // is not in front.
        for (FileEditor fileEditor : FileEditorManager.getInstance(project).getAllEditors()) {
            if (fileEditor instanceof TextEditor
                    && DocumentToExtHostDataConverter.getEditorId(fileEditor, ((TextEditor) fileEditor).getEditor().getDocument()).equals(editorId)) {
                return fileEditor;
            }
        }
        return null;
    }

    /**
     * Returns null for an index out of range or an element that is not a JSON object; callers
     * treat null as a selection to skip.
     */
    private JSONObject getSelectionObject(JSONArray selections, int index) {
        if (index < 0 || index >= selections.size()) {
            return null;
        }

        Object selectionObj = selections.get(index);
        if (!(selectionObj instanceof JSONObject)) {
            LogManager.warn(MainThreadEditorsService.class, "Selection at index " + index + " is not a JSONObject");
            return null;
        }

        return (JSONObject) selectionObj;
    }

    /**
     * Returns -1 if either key is missing or the line is outside the document. A column past the
     * line's end is clamped to that end: with the line spanning offsets 10 to 25, column 100 gives
     * 10 + 99 = 109, which is clamped to 25.
     */
    private int calculateOffset(Document doc, JSONObject selectionObj, String lineKey, String columnKey) {
        Integer line = selectionObj.getInteger(lineKey);
        Integer column = selectionObj.getInteger(columnKey);
        if (line == null || column == null) {
            return -1; // 无效的行或列
        }
        line = line - 1; // 转换为零基索引
        column = column - 1; // 转换为零基索引
        if (line >= 0 && line < doc.getLineCount()) {
            int offsetStart = doc.getLineStartOffset(line);
            int offsetEnd = doc.getLineEndOffset(line);
            int offset = offsetStart + column;
            if (offset > offsetEnd) {
                offset = offsetEnd; // 边界处理
            }
            return offset;
        }
        return -1; // 无效的计算
    }
}
