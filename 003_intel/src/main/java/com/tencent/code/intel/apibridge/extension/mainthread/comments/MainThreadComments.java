/*
 * Handles comment-thread requests from the extension bridge by name and mirrors them as review
 * comments, which are kept in AICRCommentsPersistState and shown as inlays and gutter marks in
 * open editors. Create builds a CodeReviewComment from the thread handle, file URI, range and
 * first comment body. Update removes the stored comment and its inlay and gutter, rewrites its
 * range and content, then stores and shows it again. Delete only removes it. Each handler hands
 * its UI work to runUiThread and then calls the base handleReq with the same name, args and
 * callback; it does not do that from inside the UI task.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.comments;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.tencent.code.intel.apibridge.extension.mainthread.MainThreadBaseProxy;
import com.tencent.code.intel.bean.item.CodeReviewComment;
import com.tencent.code.intel.bean.item.CodeReviewFunction;
import com.tencent.code.intel.bean.item.CodeReviewResult;
import com.tencent.code.intel.bean.item.CodeReviewTask;
import com.tencent.code.intel.bean.request.Rpc.cr.CodeReviewTriggerResultRpcRequest;
import com.tencent.code.intel.impl.CodeReviewCommentInLayService;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.ui.sidebar.conversation.chat.store.AICRCommentsPersistState;
import com.tencent.code.intel.util.FileUtils;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

public class MainThreadComments extends MainThreadBaseProxy {
    private static final String CREATE_COMMENT_THREAD = "$createCommentThread";
    private static final String REGISTER_COMMENT_CONTROLLER = "$registerCommentController";
    private static final String UPDATE_COMMENT_THREAD = "$updateCommentThread";
    private static final String DELETE_COMMENT_THREAD = "$deleteCommentThread";

    @Override
    public void handleReq(Project project, String name, List<Object> args, Consumer<Object> complete) {
        // Each known name runs its handler, and every handler also ends in the base handleReq;
        // unknown names go straight to the base.
        switch (name) {
            case CREATE_COMMENT_THREAD -> createCommentThread(project, args, complete);
            case REGISTER_COMMENT_CONTROLLER -> registerCommentController(project, args, complete);
            case UPDATE_COMMENT_THREAD -> updateCommentThread(project, args, complete);
            case DELETE_COMMENT_THREAD -> deleteCommentThread(project, args, complete);
            default -> super.handleReq(project, name, args, complete);
        }
    }

    /**
     * 处理创建评论线的请求。
     *
     * @param project  项目上下文
     * @param args     参数列表，索引 1 为整数 handle，索引 3 为 URI 的 JSONObject uri，
     *                 索引 4 为范围的 JSONObject range，索引 5 为评论的 JSONArray comments。
     * @param complete 当评论线创建完成后执行的回调函数
     */
    void createCommentThread(Project project, List<Object> args, Consumer<Object> complete) {
        // 使用线程管理器运行 UI 线程任务
        ThreadManager.getInstance().runUiThread(() -> {
            // 生成评论对象
            CodeReviewComment comment = generateComment(project, args);
            // generateComment returns null when the URI path matches no file in the project, and
            // then nothing is stored or shown.
            if (comment != null) {
                addAndShow(comment);
            }
        });
        // complete is never called here; it is passed to the base handler together with the
        // unchanged name and args.
        super.handleReq(project, CREATE_COMMENT_THREAD, args, complete);
    }

    /**
     * The comment is stored before the file's list is read back, so the list given to
     * initGutterAndOpenInlay includes it. A comment with no matching open editor is stored but not
     * displayed. Comments are looked up by function file path, which generateComment sets to the
     * file URL.
     */
    private void addAndShow(CodeReviewComment comment) {
        // 将评论添加到持久化状态中
        AICRCommentsPersistState.getInstance().addComment(comment);
        // 如果评论的编辑器不为空，则初始化并打开评论的 inlay
        if (comment.getEditor() != null) {
            List<CodeReviewComment> currentFileComments = AICRCommentsPersistState.getInstance().getCommentsByFilePath(comment.getFunction().getFilePath());
            CodeReviewCommentInLayService.getInstance().initGutterAndOpenInlay(currentFileComments, comment.getEditor(), comment);
        }
    }

    /**
     * args: [controller handle, thread handle, thread id, uri, changes]; the changes may hold a new range and new comments.
     */
    void updateCommentThread(Project project, List<Object> args, Consumer<Object> complete) {
        ThreadManager.getInstance().runUiThread(() -> {
            // args[1] is the thread handle, which generateComment also used as the comment id, so
            // the lookup finds the comment that create stored. An unknown handle makes the update
            // do nothing.
            CodeReviewComment comment = AICRCommentsPersistState.getInstance().getCommentById(String.valueOf(args.get(1)));
            if (comment == null) {
                return;
            }
            // A change without "range" or "comments" yields null for that part, and
            // setRangeAndContent then leaves that part as it was.
            JSONObject changes = (JSONObject) args.get(4);
            // The entry, inlay and gutter are removed against the old editor before the result is
            // changed, and the inlay reference is cleared. addAndShow then stores one entry for
            // the id again and shows the updated range and text.
            AICRCommentsPersistState.getInstance().removeCommentById(comment.getId());
            CodeReviewCommentInLayService.getInstance().removeCommentInlay(comment.getEditor(), comment);
            CodeReviewCommentInLayService.getInstance().removeGutter(comment.getEditor(), comment);
            comment.setCommentInlay(null);
            // The existing result object is edited in place, so values the change does not carry
            // keep their old values.
            setRangeAndContent(comment.getResult(), changes.getJSONObject("range"), changes.getJSONArray("comments"));
            addAndShow(comment);
        });
        super.handleReq(project, UPDATE_COMMENT_THREAD, args, complete);
    }

    void deleteCommentThread(Project project, List<Object> args, Consumer<Object> complete) {
        ThreadManager.getInstance().runUiThread(() -> {
            // Uses the same handle lookup as update; an unknown handle is ignored.
            CodeReviewComment comment = AICRCommentsPersistState.getInstance().getCommentById(String.valueOf(args.get(1)));
            if (comment == null) {
                return;
            }
            AICRCommentsPersistState.getInstance().removeCommentById(comment.getId());
            CodeReviewCommentInLayService.getInstance().removeCommentInlay(comment.getEditor(), comment);
            CodeReviewCommentInLayService.getInstance().removeGutter(comment.getEditor(), comment);
        });
        super.handleReq(project, DELETE_COMMENT_THREAD, args, complete);
    }

    /**
     * 注册评论控制器
     *
     * @param project  项目上下文
     * @param args     注册评论控制器的参数列表，第一个参数为handle，第二个参数为id
     * @param complete 当注册完成后执行的回调函数
     */
    void registerCommentController(Project project, List<Object> args, Consumer<Object> complete) {
        // 提取注册控制器的参数
        int handleId = (Integer) args.get(0); // 控制器处理句柄
        // Nothing is kept locally for a controller: the handle and id are only logged before the
        // request is forwarded.
        String commentThreadId = String.valueOf(args.get(1)); // 评论线程ID
        LogManager.info(MainThreadComments.class, "register comment controller[" + handleId + ":" + commentThreadId + "]");
        super.handleReq(project, REGISTER_COMMENT_CONTROLLER, args, complete);
    }

    /**
     * 生成代码审查评论的方法。
     *
     * @param project 项目上下文
     * @param args    参数列表，包含评论相关的信息
     * @return 生成的代码审查评论对象，文件找不到时为 null
     */
    private CodeReviewComment generateComment(Project project, List<Object> args) {
        // 评论ID
        int handleId = (Integer) args.get(1);
        // 评论所在的文件路径
        String filePath = (String) ((JSONObject) args.get(3)).get("path");
        // 创建代码审查结果对象
        CodeReviewResult result = new CodeReviewResult();
        // The range and content are parsed before the file lookup, so a bad range or comment shape
        // fails even when the file is missing.
        setRangeAndContent(result, (JSONObject) args.get(4), (JSONArray) args.get(5));
        // 根据文件路径查找对应的虚拟文件
        VirtualFile file = FileUtils.findFileByPath(project, filePath);
        // Only files the project can resolve get a comment; otherwise create stores nothing.
        if (file == null) {
            return null;
        }
        // 创建代码审查函数对象
        CodeReviewFunction function = new CodeReviewFunction(file.getUrl());
        // 创建代码审查任务对象
        CodeReviewTask task = new CodeReviewTask("", "");
        // 生成代码审查评论对象
        CodeReviewComment comment = new CodeReviewComment(function, task, result);
        // The id is the thread handle from args[1], e.g. handle 7 becomes id "7", and update and
        // delete look it up by that string.
        comment.setId(String.valueOf(handleId));

        FileEditorManager fileEditorManager = FileEditorManager.getInstance(project);
        // Every comment created from a bridge thread is tagged with the TAB_FILES trigger channel.
        comment.setTriggerChannel(CodeReviewTriggerResultRpcRequest.TriggerChannel.TAB_FILES);
        // Only editors behind open TextEditor tabs are considered, so a file that is not open
        // leaves the comment without an editor.
        List<Editor> editors = Arrays.stream(fileEditorManager.getAllEditors())
                .filter(editor -> editor instanceof TextEditor)
                .map(editor -> ((TextEditor) editor).getEditor())
                .collect(Collectors.toList());
        for (Editor editor : editors) {
            if ((editor instanceof EditorImpl editorImpl)) {
                // Matches by URL against the function path, which holds file.getUrl(). If the file
                // is open in several editors, the last match wins.
                if (editorImpl.getVirtualFile().getUrl().equals(function.getFilePath())) {
                    comment.setEditor(editor);
                }
            }
        }
        return comment;
    }

    /**
     * The bridge's lines are 1-based, the review result's (as the inlay and gutter use them) 0-based. A null range or
     * comment list leaves that part as it is.
     */
    private static void setRangeAndContent(CodeReviewResult result, JSONObject positionObj, JSONArray comments) {
        // 评论的位置信息
        if (positionObj != null) {
            // Example: startLineNumber 10 and endLineNumber 12 become startLine 9 and endLine 11.
            // Columns are copied without shifting.
            result.setStartLine(positionObj.getInteger("startLineNumber") - 1);
            result.setEndLine(positionObj.getInteger("endLineNumber") - 1);
            result.setStartColumn(positionObj.getInteger("startColumn"));
            result.setEndColumn(positionObj.getInteger("endColumn"));
        }
        // 评论内容
        if (comments != null && !comments.isEmpty()) {
            // Only the first comment's body.value is used. For [{body:{value:"x"}}, …] the content
            // becomes "x", and an empty array keeps the old content.
            result.setContent((String) ((JSONObject) ((JSONObject) comments.get(0)).get("body")).get("value"));
        }
    }
}
