/*
 * Handles comment-thread requests arriving over the bridge and mirrors created threads as review
 * comments inside the IDE. handleReq routes four request names to methods. Each method does its
 * local work, then forwards the same request and the complete callback to
 * MainThreadBaseProxy.handleReq; unknown names go to that base handler directly. Creating a thread
 * builds a CodeReviewComment from the arguments, stores it in AICRCommentsPersistState and, when
 * an open editor shows the file, sets up its gutter and inlay. Deleting looks the comment up by
 * the same thread handle, removes it from the store, and removes its inlay and gutter mark.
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
        switch (name) {
            case CREATE_COMMENT_THREAD:
                createCommentThread(project, args, complete);
                break;
            case REGISTER_COMMENT_CONTROLLER:
                registerCommentController(project, args, complete);
                break;
            case UPDATE_COMMENT_THREAD:
                updateCommentThread(project, args, complete);
                break;
            case DELETE_COMMENT_THREAD:
                deleteCommentThread(project, args, complete);
                break;
            default:
                super.handleReq(project, name, args, complete);
        }
    }


    /**
     * The UI work is scheduled before the request is forwarded to the base handler. If the path
     * resolves to no file, nothing is stored, but the request is still forwarded.
     */
    void createCommentThread(Project project, List<Object> args, Consumer<Object> complete) {
        ThreadManager.getInstance().runUiThread(() -> {
            CodeReviewComment comment = generateComment(project, args);
            if (comment == null) {
                return;
            }
            AICRCommentsPersistState.getInstance().addComment(comment);
            if (comment.getEditor() != null) {
                // Every stored comment for the same file is passed along with the new one, so the
                // gutter covers all comments of that file.
                List<CodeReviewComment> currentFileComments = AICRCommentsPersistState.getInstance().getCommentsByFilePath(comment.getFunction().getFilePath());
                CodeReviewCommentInLayService.getInstance().initGutterAndOpenInlay(currentFileComments, comment.getEditor(), comment);
            }
        });
        super.handleReq(project, CREATE_COMMENT_THREAD, args, complete);
    }

    /**
     * Only forwards the request; the stored comment is not changed here.
     */
    void updateCommentThread(Project project, List<Object> args, Consumer<Object> complete) {
        super.handleReq(project, UPDATE_COMMENT_THREAD, args, complete);
    }

    void deleteCommentThread(Project project, List<Object> args, Consumer<Object> complete) {

        ThreadManager.getInstance().runUiThread(() -> {
            // args[1] is the thread handle, turned into a string to match the id set in
            // generateComment; a handle with no stored comment leaves everything as it is.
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

    void registerCommentController(Project project, List<Object> args, Consumer<Object> complete) {
        // These casts need args[0] and args[1] to be Integer objects; any other type throws
        // ClassCastException before anything is logged or forwarded.
        int extensionId = (int) args.get(0);
        int handleId = (int) args.get(1);

        LogManager.info(MainThreadComments.class, "register comment controller[" + extensionId + ":" + handleId + "]");
        super.handleReq(project, REGISTER_COMMENT_CONTROLLER, args, complete);
    }


    /**
     * Expects args[1] to be the thread handle, args[3] an object with "path", args[4] an object
     * with line and column fields, and args[5] an array whose first entry holds body.value as the
     * comment text. The arguments are parsed before the file lookup, and the method returns null
     * when the path resolves to no file.
     */
    private CodeReviewComment generateComment(Project project, List<Object> args) {
        int threadHandle = (int) args.get(1);
        String path = (String) ((JSONObject) args.get(3)).get("path");
        JSONObject can = (JSONObject) args.get(4);
        String comment = (String) ((JSONObject) ((JSONObject) ((JSONArray) args.get(5)).get(0)).get("body")).get("value");
        CodeReviewResult reviewResult = new CodeReviewResult();
        reviewResult.setStartLine(can.getInteger("startLineNumber"));
        reviewResult.setEndLine(can.getInteger("endLineNumber"));
        reviewResult.setStartColumn(can.getInteger("startColumn"));
        reviewResult.setEndColumn(can.getInteger("endColumn"));
        reviewResult.setContent(comment);

        VirtualFile file = FileUtils.findFileByPath(project, path);
        if (file == null) {
            return null;
        }
        // The comment is keyed by the file's URL, and that URL is compared with open editors' file
        // URLs below.
        CodeReviewFunction codeReviewFunction = new CodeReviewFunction(file.getUrl());

        CodeReviewTask codeReviewTask = new CodeReviewTask("", "");

        CodeReviewComment result = new CodeReviewComment(codeReviewFunction, codeReviewTask, reviewResult);
        result.setId(String.valueOf(threadHandle));

        FileEditorManager fileEditorManager = FileEditorManager.getInstance(project);
        result.setTriggerChannel(CodeReviewTriggerResultRpcRequest.TriggerChannel.TAB_FILES);

        // Collects the underlying Editor of every open text editor in the project; other editor
        // kinds are skipped.
        @SuppressWarnings("ALL")
        List<Editor> editors = Arrays.stream(fileEditorManager.getAllEditors())
                .filter(e -> e instanceof TextEditor)
                .map(e -> ((TextEditor) e).getEditor()).collect(Collectors.toList());

        //generate inlay args: editor info
        for (Editor editor : editors) {
            if (editor instanceof EditorImpl) {
                EditorImpl editorImpl = (EditorImpl) editor;
                // If several open editors show the same file, the last match in the loop becomes
                // the comment's editor. With no match the editor stays unset, and
                // createCommentThread then skips the gutter and inlay.
                if (editorImpl.getVirtualFile().getUrl().equals(codeReviewFunction.getFilePath())) {
                    result.setEditor(editor);
                }
            }
        }

        return result;
    }
}
