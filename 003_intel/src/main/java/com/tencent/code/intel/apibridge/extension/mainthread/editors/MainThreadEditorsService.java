/*
 * Serves editor-related requests that arrive from the Node.js extension host by method name, and
 * answers each one through the supplied completion callback. handleReq routes every request except
 * decoration-type registration onto the UI thread before the handler touches editors. Showing a
 * document opens or locates a file and returns an editor ID. Edits and selections look the editor
 * up again by that ID through findEditor. Decoration and scrolling requests act on whichever text
 * editor is currently selected. Line and column numbers from the host are 1-based and are
 * converted to 0-based document offsets before use.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.editors;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.editor.ScrollType;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.editor.VisualPosition;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.tencent.code.intel.apibridge.Decoration.DecorationService;
import com.tencent.code.intel.apibridge.Decoration.bean.DecorationInstanceRenderOptions;
import com.tencent.code.intel.apibridge.Decoration.bean.DecorationOptions;
import com.tencent.code.intel.apibridge.Decoration.bean.DecorationRenderOptions;
import com.tencent.code.intel.apibridge.Decoration.bean.Range;
import com.tencent.code.intel.apibridge.extension.extension.documentsandeditors.util.DocumentToExtHostDataConverter;
import com.tencent.code.intel.apibridge.extension.mainthread.MainThreadBaseProxy;
import com.tencent.code.intel.apibridge.extension.mainthread.documentcontent.MainThreadDocumentContentProviders;
import com.tencent.code.intel.apibridge.extension.mainthread.editors.model.DocumentEdit;
import com.tencent.code.intel.apibridge.extension.mainthread.editors.model.TextDocumentShowOptions;
import com.tencent.code.intel.apibridge.nodeprocess.NodeRunner;
import com.tencent.code.intel.apibridge.rpcprotocol.RPCProtocol;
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
 * 主线程编辑器服务类
 * 主要功能：
 * 1. TextEditor
 * 2. Decoration
 * 3. FileContent
 */
public class MainThreadEditorsService extends MainThreadBaseProxy {
    /**
     * Wire names of the host calls that handleReq dispatches on; a request whose name matches none
     * of them falls through to the base proxy.
     */
    private final static String TRY_SHOW_TEXT_DOCUMENT = "$tryShowTextDocument";
    private final static String TRY_APPLY_EDITS = "$tryApplyEdits";
    private final static String SET_DECORATIONS = "$setDecorations";
    private final static String SET_DECORATIONS_FAST = "$setDecorationsFast";
    private final static String REVEAL_RANGE = "$revealRange";
    private final static String DISPOSE_DECORATION = "$disposeDecoration";
    private final static String REGISTER_TEXT_EDITOR_DECORATION_TYPE = "$registerTextEditorDecorationType";
    private final static String TRY_SET_SELECTIONS = "$trySetSelections";

    /**
     * 处理来自Node.js的请求
     * @param project IDEA项目实例
     * @param methodName 调用的方法名称
     * @param args 方法参数列表
     * @param complete 完成回调函数
     */
    @Override
    public void handleReq(Project project, String methodName, List<Object> args, Consumer<Object> complete) {
        // Each handler reports its own result through complete, so handleReq never returns a value
        // itself; an unknown name goes to super.handleReq so the base class decides the answer.
        switch (methodName) {
            case TRY_SHOW_TEXT_DOCUMENT:
                // Editor, document and file-editor-manager calls need the UI thread, so these
                // handlers are queued there rather than run on the RPC thread that received the
                // request.
                ThreadManager.getInstance().runUiThread(() -> {
                    handleTryShowTextDocument(project, args, complete);
                });
                break;
            case TRY_APPLY_EDITS:
                ThreadManager.getInstance().runUiThread(() -> {
                    handleTryApplyEdits(project, args, complete);
                });
                break;
            case SET_DECORATIONS:
                ThreadManager.getInstance().runUiThread(() -> {
                    handleSetDecorations(project, args, complete);
                });
                break;
            case SET_DECORATIONS_FAST:
                ThreadManager.getInstance().runUiThread(() -> {
                    handleSetDecorationsFast(project, args, complete);
                });
                break;
            case REVEAL_RANGE:
                ThreadManager.getInstance().runUiThread(() -> {
                    handleRevealRange(project, args, complete);
                });
                break;
            case DISPOSE_DECORATION:
                ThreadManager.getInstance().runUiThread(() -> {
                    handleDisposeDecoration(project, args, complete);
                });
                break;
            case REGISTER_TEXT_EDITOR_DECORATION_TYPE:
                // Registration only stores render options in DecorationService and touches no
                // editor, so it runs directly on the calling thread without a UI hop.
                handleRegisterTextEditorDecorationType(project, args, complete);
                break;
            case TRY_SET_SELECTIONS:
                ThreadManager.getInstance().runUiThread(() -> {
                    handleTrySetSelections(project, args, complete);
                });
                break;
            default:
                super.handleReq(project, methodName, args, complete);
                break;
        }
    }
    
    /**
     * 处理尝试显示文本文档的请求
     * 主要功能：
     * 1. 解析文件URI
     * 2. 处理特殊URI
     * 3. 打开文件编辑器
     * 4. 触发文件刷新
     * 5. 返回编辑器ID

     * @param project IDEA项目实例
     * @param args 参数列表，包含 [文件URI, 打开选项]
     * @param complete 完成回调函数，返回编辑器ID
     */
    private void handleTryShowTextDocument(Project project, List<Object> args, Consumer<Object> complete) {
        // Both the document payload and the show options are read further down; with fewer than
        // two arguments the host still gets a null answer instead of no reply.
        if (args.size() < 2) {
            LogManager.warn(MainThreadEditorsService.class, "tryShowTextDocument: args size < 2");
            complete.accept(null);
            return;
        }

        try {
            // The first argument is a JSON object whose "external" field holds the full URI
            // string, and scheme and path are derived from it.
            JSONObject payload = JSONObject.parseObject(args.get(0).toString());
            String external = payload.getString("external");
            URI uri = URI.create(external);
            String scheme = uri.getScheme();
            String path = uri.getPath();

            // URIs with this scheme name no file on disk; they are handed to the
            // document-content-providers service on the same RPC channel, which then owns the
            // reply to complete.
            if ("codebuddy".equalsIgnoreCase(scheme)) {
                RPCProtocol rpcProtocol = NodeRunner.getInstance(project).getRpcChannel();
                MainThreadBaseProxy service = rpcProtocol.getService("MainThreadDocumentContentProviders");
                if (service instanceof MainThreadDocumentContentProviders) {
                    ((MainThreadDocumentContentProviders) service).openVirtualDocument(project, external, complete);
                } else {
                    LogManager.warn(MainThreadEditorsService.class, "tryShowTextDocument: MainThreadDocumentContentProviders not found");
                    complete.accept(null);
                }
                return;
            }

            // For file URIs the URL lookup is tried first and the raw path is the fallback; any
            // other scheme is resolved only through the virtual file manager's URL lookup.
            VirtualFile virtualFile = "file".equalsIgnoreCase(scheme) 
                    ? findLocalFile(external, path)
                    : VirtualFileManager.getInstance().findFileByUrl(external);

            if (virtualFile == null) {
                LogManager.warn(MainThreadEditorsService.class, "tryShowTextDocument: virtualFile is null:" + path);
                complete.accept(null);
                return;
            }

            openFileAndNotify(project, virtualFile, args.get(1), complete);
        } catch (Exception e) {
            LogManager.warn(MainThreadEditorsService.class, "tryShowTextDocument: " + e.getMessage());
            complete.accept(null);
        }
    }

    /**
     * Returns the file found by URL, otherwise the local file at path, otherwise null; a null path
     * skips the fallback lookup.
     */
    private VirtualFile findLocalFile(String external, String path) {
        VirtualFile file = VirtualFileManager.getInstance().findFileByUrl(external);
        if (file == null && path != null) {
            file = LocalFileSystem.getInstance().findFileByPath(path);
        }
        return file;
    }

    private void openFileAndNotify(Project project, VirtualFile virtualFile, Object optionsArg, Consumer<Object> complete) {
        // The options argument is parsed into TextDocumentShowOptions; fields left unset stay null
        // and keep the defaults below.
        TextDocumentShowOptions options = JSONObject.parseObject(optionsArg.toString(), TextDocumentShowOptions.class);

        OpenFileDescriptor descriptor = new OpenFileDescriptor(project, virtualFile);
        boolean focusEditor = true;
        if (options != null) {
            // pinned=false opens the file in the preview tab, pinned=true forces a regular tab;
            // when absent, the descriptor's default is kept.
            if (options.pinned != null) {
                descriptor.setUsePreviewTab(!options.pinned);
            }
            // preserveFocus=true opens the editor without focusing it and without forcing the
            // current window; the default is to focus.
            if (options.preserveFocus != null) {
                focusEditor = !options.preserveFocus;
                descriptor.setUseCurrentWindow(!options.preserveFocus);
            }
        }

        // The previously selected file must be captured before openEditor runs, because opening
        // changes the selection and the old file is needed for the focus update below.
        VirtualFile[] selectedBefore = FileEditorManager.getInstance(project).getSelectedFiles();
        VirtualFile oldFile = selectedBefore.length > 0 ? selectedBefore[0] : null;

        List<FileEditor> fileEditors = FileEditorManager.getInstance(project).openEditor(descriptor, focusEditor);

        if (fileEditors.isEmpty()) {
            LogManager.warn(MainThreadEditorsService.class, "tryShowTextDocument: editor is null");
            complete.accept(null);
            return;
        }

        // Only the first returned editor is used; its ID becomes the result.
        FileEditor editor = fileEditors.get(0);

        Document document = null;
        // Focus tracking and the VFS refresh happen only for text editors; for any other editor
        // the ID is built with a null document.
        if (editor instanceof TextEditor) {
            document = ((TextEditor) editor).getEditor().getDocument();
            NodeRunner.getInstance(project).updateFocusEditorAndDocument(editor, document, virtualFile, project, oldFile);
            // Marks the file dirty and refreshes it asynchronously and non-recursively, so disk
            // changes not yet seen by the VFS are picked up.
            VfsUtil.markDirtyAndRefresh(true, false, false, virtualFile);
        }
        complete.accept(DocumentToExtHostDataConverter.getEditorId(editor, document));
    }
    
    /**
     * 处理尝试应用文本编辑的请求
     * 主要功能：
     * 1. 获取编辑器ID所指的文本编辑器，文档版本不是版本ID时返回false

     * 2. 解析编辑操作列表
     * 3. 转换坐标为偏移量
     * 4. 在写命令动作中执行编辑
     * 5. 处理编辑过程中的异常
     * 6. 返回执行结果
     * @param project IDEA项目实例
     * @param args 参数列表，包含 [编辑器ID, 版本ID, 编辑操作列表]
     * @param complete 完成回调函数，返回执行结果(true/false)
     */
    private void handleTryApplyEdits(Project project, List<Object> args, Consumer<Object> complete) {
        try {
            // args[0] is the editor ID earlier returned by tryShowTextDocument; it is matched
            // against all open editors, not only the selected one.
            FileEditor fileEditor = findEditor(project, args.get(0));
            if (!(fileEditor instanceof TextEditor)) {
                complete.accept(false);
                return;
            }
            JSONArray edits = JSONArray.parseArray(args.get(2).toString());
            TextEditor textEditor = (TextEditor) fileEditor;
            Editor editor = textEditor.getEditor();
            final Document document = editor.getDocument();
            // 编辑的行列基于扩展宿主所持的文档版本；文档此后已改变时不应用
            if (!(args.get(1) instanceof Number versionId) || versionId.longValue() != document.getModificationStamp()) {
                complete.accept(false);
                return;
            }
            
            // 预先处理所有编辑操作，在写命令之外完成JSON解析
            List<DocumentEdit> documentEdits = new ArrayList<>();
            // Parsing and offset conversion happen here, before the write command, so a malformed
            // edit throws into the outer catch and reports false before any change is made.
            edits.forEach(edit -> {
                JSONObject editObj = (JSONObject) edit;
                JSONObject range = editObj.getJSONObject("range");
                int startLineNumber = range.getInteger("startLineNumber");
                int startColumn = range.getInteger("startColumn");
                int endLineNumber = range.getInteger("endLineNumber");
                int endColumn = range.getInteger("endColumn");
                String text = editObj.getString("text");
                // A null or empty text field turns the edit into a pure deletion of its range.
                if (TextUtils.isEmpty(text)) {
                    text = "";
                }
                
                // 行列号从1开始，转换为文档偏移量
                int startOffset = document.getLineStartOffset(startLineNumber - 1) + startColumn - 1;
                int endOffset = document.getLineStartOffset(endLineNumber - 1) + endColumn - 1;
                
                documentEdits.add(new DocumentEdit(startOffset, endOffset, text));
            });

            // 按照从后向前的顺序排序编辑操作，避免位置偏移
            documentEdits.sort((a, b) -> Integer.compare(b.getStartOffset(), a.getStartOffset()));
            
            // All replacements run in one write command, so they form a single undoable step under
            // the named command.
            WriteCommandAction.runWriteCommandAction(project, EditorCommandName.IGNORE_COMPLETION.TYR_APPLY_EDITS.getName(), "", () -> {
                try {
                    // 获取CaretModel
                    final CaretModel caretModel = editor.getCaretModel();
                    // 记录最后一个编辑操作后的位置
                    int finalCaretOffset = -1;
                    
                    // Because of the descending sort, the last edit applied is the one nearest the
                    // document start, and nothing is applied before it afterwards.
                    for (int i = 0; i < documentEdits.size(); i++) {
                        DocumentEdit edit = documentEdits.get(i);
                        int startOffset = edit.getStartOffset();
                        int endOffset = edit.getEndOffset();
                        String text = edit.getText();
                        
                        document.replaceString(startOffset, endOffset, text);
                        
                        // 如果是最后一个编辑操作，记录结束位置
                        if (i == documentEdits.size() - 1) {
                            // Example: the earliest edit replaces offsets 10–15 with "abc", so the
                            // caret ends at 10 + 3 = 13; no later replacement shifts this offset.
                            finalCaretOffset = startOffset + text.length();
                        }
                    }
                    
                    // 更新光标位置到最后一个编辑操作的结束处
                    if (finalCaretOffset != -1) {
                        caretModel.moveToOffset(finalCaretOffset);
                    }
                    
                    document.getText();

                    // complete is called inside the write command, so the host learns of success
                    // only after every replacement has run.
                    complete.accept(true);
                } catch (Exception e1) {
                    LogManager.warn(MainThreadEditorsService.class, "tryApplyEdits error: " + e1);
                    complete.accept(false);
                }
            });
        } catch (Exception e) {
            complete.accept(false);
            LogManager.warn(MainThreadEditorsService.class, "tryApplyEdits: " + e);
        }
    }
    
    /**
     * 解析装饰选项列表
     * 主要功能：
     * 1. 解析装饰选项JSON数组
     * 2. 解析范围和渲染选项
     * 3. 处理解析异常
     * 4. 返回装饰选项列表
     * @param decorationType 装饰类型标识

     * @param decorationsJson JSON格式的装饰选项数组
     * @return 解析后的装饰选项列表
     */
    private List<DecorationOptions> parseDecorationOptions(String decorationType, String decorationsJson) {
        // Items parsed before a failing item stay in the returned list; the failure is only
        // logged, so the result can be partial or empty but never null.
        List<DecorationOptions> decorationsList = new ArrayList<>();
        try {
            JSONArray jsonArray = JSONArray.parseArray(decorationsJson);
            for (Object item : jsonArray) {
                JSONObject decorationObj = (JSONObject) item;
                DecorationOptions decoration = new DecorationOptions();
                
                // 解析范围
                JSONObject rangeObj = decorationObj.getJSONObject("range");
                // A null range or render options leaves that field unset on the item, and the item
                // is still added.
                Range range = DecorationOptionsParser.parseRange(rangeObj);
                if (range != null) {
                    decoration.setRange(range);
                }
                
                // 解析渲染选项
                JSONObject renderOptionsObj = decorationObj.getJSONObject("renderOptions");
                DecorationInstanceRenderOptions renderOptions = DecorationOptionsParser.parseRenderOptions(renderOptionsObj);
                if (renderOptions != null) {
                    decoration.setRenderOptions(renderOptions);
                }
                
                decorationsList.add(decoration);
            }
        } catch (Exception e) {
            LogManager.warn(MainThreadEditorsService.class, "parseDecorationOptions error for " + decorationType + ": " + e);
        }
        return decorationsList;
    }

    /**
     * 处理设置装饰的请求
     * 主要功能：
     * 1. 解析装饰数据
     * 2. 应用到编辑器
     * 3. 完成设置回调
     * @param project IDEA项目实例
     * @param args 参数列表，包含 [装饰类型, 装饰选项数组]
     * @param complete 完成回调函数
     */
    private synchronized void handleSetDecorations(Project project, List<Object> args, Consumer<Object> complete) {
        // The host is answered at once, before any work, so it never waits on decoration
        // rendering; any later failure is only logged.
        complete.accept(null);
        try {
            // Decorations apply to the currently selected editor only; when no text editor is
            // selected the request is dropped.
            FileEditor fileEditor = FileEditorManager.getInstance(project).getSelectedEditor();
            if (!(fileEditor instanceof TextEditor)) {
                return;
            }
            if (args.size() < 2) {
                LogManager.warn(MainThreadEditorsService.class, "handleSetDecorations: args size < 2");
                return;
            }
            String decorationType = args.get(0).toString();
            // The JSON array is bound straight to DecorationOptions beans here rather than built
            // item by item.
            List<DecorationOptions> decorationsList = JSONArray.parseArray(args.get(1).toString(), DecorationOptions.class);

            // 根据类型应用装饰
            DecorationService.getInstance(project).showDecorations(((TextEditor) fileEditor).getEditor(), decorationType, decorationsList);
        } catch (NoClassDefFoundError e) {
            // 首次打开IDEA时可能出现 NoClassDefFoundError，此时跳过
            LogManager.warn(MainThreadEditorsService.class, "handleSetDecorations (first-open skip): " + e);
        } catch (Exception e) {
            LogManager.warn(MainThreadEditorsService.class, "handleSetDecorations: " + e);
        }
    }
    
    /**
     * 处理快速设置装饰的请求
     * 主要功能：
     * 1. 解析类型化数组数据
     * 2. 高效应用到编辑器
     * 3. 完成设置回调
     * @param project IDEA项目实例
     * @param args 参数列表，包含 [装饰类型, 范围数字数组]
     * @param complete 完成回调函数
     */
    private synchronized void handleSetDecorationsFast(Project project, List<Object> args, Consumer<Object> complete) {
        // As with handleSetDecorations, the reply goes out first and both methods are
        // synchronized, so two decoration updates never interleave in this service.
        complete.accept(null);
        try {
            FileEditor fileEditor = FileEditorManager.getInstance(project).getSelectedEditor();
            if (!(fileEditor instanceof TextEditor)) {
                return;
            }
            if (args.size() < 2) {
                LogManager.warn(MainThreadEditorsService.class, "handleSetDecorationsFast: args size < 2");
                return;
            }
            String decorationType = args.get(0).toString();
            JSONArray jsonArray = JSONArray.parseArray(args.get(1).toString());
            
            // 将JSON数组中的数字转换为int[]数组
            int[] rangeNums = jsonArray.stream().mapToInt(obj -> ((Number) obj).intValue()).toArray();
            
            // 将数字数组转换为Range列表，每4个数字构成一个Range的起始和结束位置
            List<Range> ranges = new ArrayList<>();
            // floorDiv drops any incomplete trailing group; for example, 10 numbers give 2 ranges
            // and the last 2 numbers are ignored.
            for (int i = 0, len = Math.floorDiv(rangeNums.length, 4); i < len; i++) {
                // Group i takes elements 4i to 4i+3 in order as the four Range constructor
                // arguments.
                ranges.add(new Range(rangeNums[4 * i], rangeNums[4 * i + 1], rangeNums[4 * i + 2], rangeNums[4 * i + 3]));
            }
            
            // 使用快速方式应用装饰
            DecorationService.getInstance(project).showDecorationsFast(((TextEditor) fileEditor).getEditor(), decorationType, ranges);
        } catch (Exception e) {
            LogManager.warn(MainThreadEditorsService.class, "handleSetDecorationsFast: " + e);
        }
    }
    
    /**
     * 处理显示编辑器指定范围的请求
     * 主要功能：
     * 1. 获取当前编辑器
     * 2. 解析滚动类型参数
     * 3. 解析要显示的范围
     * 4. 滚动编辑器到指定位置
     * @param project IDEA项目实例
     * @param args 参数列表，包含 [范围JSON对象, 滚动类型标识]
     * @param complete 完成回调函数
     */
    private void handleRevealRange(Project project, List<Object> args, Consumer<Object> complete) {
        // The reply is sent before scrolling; the selected editor is scrolled, not one chosen by
        // ID.
        complete.accept(null);
        try {
            FileEditor fileEditor = FileEditorManager.getInstance(project).getSelectedEditor();
            if (!(fileEditor instanceof TextEditor)) {
                return;
            }
            String argsType = args.get(1).toString();
            JSONObject range = JSONObject.parseObject(args.get(0).toString());
            Editor editor = ((TextEditor) fileEditor).getEditor();
            // Only the start line is used, converted to 0-based, and the column is fixed at 0, so
            // the rest of the range has no effect on scrolling.
            int startLineNumber = range.getInteger("startLineNumber") - 1;
            // 计算起始行的逻辑位置
            LogicalPosition logicalPosition = new LogicalPosition(startLineNumber, 0);
            ScrollType scrollType = ScrollType.RELATIVE;// 滚动类型
            // The string "1" selects centred scrolling; any other value keeps relative scrolling.
            if (argsType.equals("1")) {
                scrollType = ScrollType.CENTER;
            }
            editor.getScrollingModel().scrollTo(logicalPosition, scrollType);
        } catch (Exception e) {
            LogManager.warn(MainThreadEditorsService.class, "handleRevealRange: " + e);
        }
    }
    
    /**
     * 处理释放装饰类型的请求
     * 主要功能：
     * 1. 解析装饰类型
     * 2. 调用DecorationService释放装饰
     * 3. 返回空结果
     * @param project IDEA项目实例
     * @param args 参数列表，包含 [装饰类型]
     * @param complete 完成回调函数
     */
    private void handleDisposeDecoration(Project project, List<Object> args, Consumer<Object> complete) {
        // The reply is immediate; disposal is by decoration type, but it is skipped entirely when
        // no text editor is selected.
        complete.accept(null);
        try {
            FileEditor fileEditor = FileEditorManager.getInstance(project).getSelectedEditor();
            if (!(fileEditor instanceof TextEditor)) {
                return;
            }
            String decorationType = args.get(0).toString();
            DecorationService.getInstance(project).dispose(decorationType);
        } catch (Exception e) {
            LogManager.warn(MainThreadEditorsService.class, "handleDisposeDecoration: " + e);
        }
    }
    
    /**
     * 处理注册文本编辑器装饰类型的请求
     * 主要功能：
     * 1. 解析装饰类型
     * 2. 解析装饰渲染选项
     * 3. 调用DecorationService注册装饰类型
     * @param project IDEA项目实例
     * @param args 参数列表，包含 [装饰类型, 渲染选项JSON]
     * @param complete 完成回调函数
     */
    private void handleRegisterTextEditorDecorationType(Project project, List<Object> args, Consumer<Object> complete) {
        complete.accept(null);
        try {
            if (args.size() < 1) {
                LogManager.warn(MainThreadEditorsService.class, "handleRegisterTextEditorDecorationType: args size < 1");
                return;
            }
            String decorationType = args.get(0).toString();
            // The second argument is bound to DecorationRenderOptions and stored under the type
            // key for later setDecorations calls.
            DecorationRenderOptions renderOptions = JSONObject.parseObject(args.get(1).toString(), DecorationRenderOptions.class);
            DecorationService.getInstance(project).registerTextEditorDecorationType(decorationType, renderOptions);
        } catch (Exception e) {
            LogManager.warn(MainThreadEditorsService.class, "handleRegisterTextEditorDecorationType: " + e);
        }
    }

    /**
     * 设置编辑器光标位置请求
     * 主要功能：
     * 1. 获取编辑器ID所指的文本编辑器
     * 2. 解析选区数据
     * 3. 设置光标位置
     * 4. 设置选区范围
     * 5. 清除二级光标
     * 6. 支持多选区情况
     * @param project IDEA项目实例
     * @param args 参数列表，包含[编辑器ID, 选区JSON对象]
     * @param complete 完成回调函数，通知执行结果
     */
    private void handleTrySetSelections(Project project, List<Object> args, Consumer<Object> complete) {
        // The finally block guarantees exactly one reply on every path, including the early
        // returns and exceptions.
        try {
            if (args.size() < 2) {
                LogManager.warn(MainThreadEditorsService.class, "handleTrySetSelections: args size < 1");
                return;
            }
            // args[0] is an editor ID from tryShowTextDocument, resolved over all open editors by
            // findEditor.
            FileEditor fileEditor = findEditor(project, args.get(0));
            if (!(fileEditor instanceof TextEditor)) {
                return;
            }
            
            TextEditor textEditor = (TextEditor) fileEditor;
            final Editor editor = textEditor.getEditor();
            final Document document = editor.getDocument();
            
            // 解析选区范围
            Object selectionsArg = args.get(1);
            if (selectionsArg == null) {
                LogManager.warn(MainThreadEditorsService.class, "handleTrySetSelections: args[1] is null");
                return;
            }
            
            JSONArray selections;
            try {
                selections = JSONArray.parseArray(selectionsArg.toString());
            } catch (Exception e) {
                LogManager.warn(MainThreadEditorsService.class, "handleTrySetSelections: failed to parse selections JSON: " + e.getMessage());
                return;
            }

            // An empty or null selection list leaves the carets and selections untouched.
            if (CollectionUtils.isEmpty(selections)) return;
            final CaretModel caretModel = editor.getCaretModel();
            final SelectionModel selectionModel = editor.getSelectionModel();
            
            // 移除所有二级光标
            caretModel.removeSecondaryCarets();
            
            // 获取第一个选区的范围
            JSONObject firstSelection = getSelectionObject(selections, 0);
            if (firstSelection == null) return;
            
            // The anchor comes from the selectionStart keys and the active end from the position
            // keys; a selection made backwards therefore has its anchor after its caret.
            int startOffset = calculateOffset(document, firstSelection, "selectionStartLineNumber", "selectionStartColumn");
            int endOffset = calculateOffset(document, firstSelection, "positionLineNumber", "positionColumn");
            
            if (startOffset == -1 || endOffset == -1) {
                LogManager.warn(MainThreadEditorsService.class, "Invalid line/column numbers in first selection");
                return;
            }
            
            // 移动主光标到第一个选区的结束位置
            caretModel.moveToOffset(endOffset);
            selectionModel.setSelection(startOffset, endOffset);
            
            // 添加其他选区
            for (int i = 1; i < selections.size(); i++) {
                JSONObject selectionObj = getSelectionObject(selections, i);
                if (selectionObj == null) continue;
                
                int sOffset = calculateOffset(document, selectionObj, "selectionStartLineNumber", "selectionStartColumn");
                int eOffset = calculateOffset(document, selectionObj, "positionLineNumber", "positionColumn");
                
                if (sOffset == -1 || eOffset == -1) {
                    LogManager.warn(MainThreadEditorsService.class, "Invalid line/column numbers in selection index " + i);
                    continue;
                }
                
                // Each extra caret is placed at the visual position of its active end; addCaret
                // can return null, and then that selection is skipped.
                VisualPosition visualPosition = editor.offsetToVisualPosition(eOffset);
                Caret caret = caretModel.addCaret(visualPosition);
                if (caret != null) {
                    caret.setSelection(sOffset, eOffset);
                }
            }
        } catch (Exception e) {
            LogManager.warn(MainThreadEditorsService.class, "handleTrySetSelections: " + e);
        } finally {
            complete.accept(null);
        }
    }

    /**
     * 在项目打开的编辑器中查找ID为 editorId 的文本编辑器（ID见 DocumentToExtHostDataConverter.getEditorId），没有时返回null
     */
    private FileEditor findEditor(Project project, Object editorId) {
        // Returns the first open text editor whose computed ID equals editorId by equals, so the
        // ID's type must match what getEditorId returns; non-text editors never match.
        for (FileEditor fileEditor : FileEditorManager.getInstance(project).getAllEditors()) {
            if (fileEditor instanceof TextEditor textEditor
                    && DocumentToExtHostDataConverter.getEditorId(fileEditor, textEditor.getEditor().getDocument()).equals(editorId)) {
                return fileEditor;
            }
        }
        return null;
    }

    /**
     * 获取选区对象
     *
     * @param selections 选区列表
     * @param index 选区索引
     * @return 选区对象，如果索引无效或对象类型不正确则返回null
     */
    private JSONObject getSelectionObject(JSONArray selections, int index) {
        // Guards against both an out-of-range index and an element that is not a JSON object, so
        // callers only need a null check.
        if (index < 0 || index >= selections.size()) return null;

        Object obj = selections.get(index);
        if (!(obj instanceof JSONObject)) {
            LogManager.warn(MainThreadEditorsService.class, "Selection at index " + index + " is not a JSONObject");
            return null;
        }

        return (JSONObject) obj;
    }

    /**
     * 根据行号和列号计算文档偏移量
     *
     * @param document 文档对象
     * @param selectionObj 选区对象
     * @param lineKey 行号键名
     * @param columnKey 列号键名
     * @return 偏移量，如果无效则返回-1
     */
    private int calculateOffset(Document document, JSONObject selectionObj, String lineKey, String columnKey) {
        // A missing line or column key yields -1, which callers treat as an invalid selection.
        Integer line = selectionObj.getInteger(lineKey);
        Integer column = selectionObj.getInteger(columnKey);

        if (line == null || column == null) {
            return -1;
        }

        // 转换为0基索引
        int lineIndex = line - 1;
        int columnIndex = column - 1;

        // A line outside the document also yields -1; the column itself is only limited at the
        // top, by the clamp to the line end below.
        if (lineIndex < 0 || lineIndex >= document.getLineCount()) return -1;

        int lineStartOffset = document.getLineStartOffset(lineIndex);
        int lineEndOffset = document.getLineEndOffset(lineIndex);
        int offset = lineStartOffset + columnIndex;

        // 确保offset不超过行尾
        if (offset > lineEndOffset) offset = lineEndOffset;

        return offset;
    }
}
