package com.tencent.code.intel.apibridge.extension.mainthread.comments;

import com.alibaba.fastjson2.JSON;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.tencent.code.intel.apibridge.BridgeProgram;
import com.tencent.code.intel.bean.item.CodeReviewComment;
import com.tencent.code.intel.ui.sidebar.conversation.chat.store.AICRCommentsPersistState;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

class MainThreadCommentsTest {

    /** The host's review (run from its editor menu entry) creates comment threads that show on the file, on their line. */
    @Test
    void reviewThreadsShowOnTheFile() {
        BridgeProgram.command("open Main.java");
        // Comments are looked up by the file's VFS URL.
        String url = FileDocumentManager.getInstance().getFile(BridgeProgram.editor().getDocument()).getUrl();
        // The menu action's id ends with the project's location hash.
        BridgeProgram.command("action menuAction.standin.review_" + BridgeProgram.project().getLocationHash());
        BridgeProgram.await("a review comment", 10_000,
                () -> !AICRCommentsPersistState.getInstance().getCommentsByFilePath(url).isEmpty());
        List<CodeReviewComment> comments = AICRCommentsPersistState.getInstance().getCommentsByFilePath(url);
        assertEquals(1, comments.size());
        CodeReviewComment comment = comments.get(0);
        assertEquals("TODO left in the code: greet by name.", comment.getResult().getContent());
        // the host's line 5 (1-based) is the document's line 4
        assertEquals(4, comment.getResult().getStartLine());
        BridgeProgram.await("its gutter icon and inlay", 5_000,
                () -> comment.getGutterIconRendererHighlighter() != null && comment.getCommentInlay() != null);
        assertNotNull(comment.getEditor());
        assertEquals(4, comment.getEditor().getDocument().getLineNumber(comment.getGutterIconRendererHighlighter().getStartOffset()));
    }

    /** $updateCommentThread moves the thread it names to its new range and shows its new text. */
    @Test
    void updateMovesTheThread() {
        BridgeProgram.command("open Main.java");
        String path = BridgeProgram.folder().resolve("Main.java").toString();
        var comments = BridgeProgram.runner().getRpcChannel().getService("MainThreadComments");
        comments.handleReq(BridgeProgram.project(), "$createCommentThread", JSON.parseArray("[1,9001,\"t\",{\"path\":\"" + path
                + "\"},{\"startLineNumber\":2,\"startColumn\":1,\"endLineNumber\":2,\"endColumn\":5},[{\"body\":{\"value\":\"old\"}}]]"), r -> {
        });
        comments.handleReq(BridgeProgram.project(), "$updateCommentThread", JSON.parseArray("[1,9001,\"t\",{\"path\":\"" + path
                + "\"},{\"range\":{\"startLineNumber\":3,\"startColumn\":1,\"endLineNumber\":3,\"endColumn\":5},\"comments\":[{\"body\":{\"value\":\"new\"}}]}]"), r -> {
        });
        BridgeProgram.await("the moved thread", 5_000, () -> {
            CodeReviewComment moved = AICRCommentsPersistState.getInstance().getCommentById("9001");
            return moved != null && moved.getResult().getStartLine() == 2 && "new".equals(moved.getResult().getContent())
                    && moved.getGutterIconRendererHighlighter() != null
                    && moved.getEditor().getDocument().getLineNumber(moved.getGutterIconRendererHighlighter().getStartOffset()) == 2;
        });
        // Removes the thread so later tests start without it.
        comments.handleReq(BridgeProgram.project(), "$deleteCommentThread", JSON.parseArray("[1,9001]"), r -> {
        });
        BridgeProgram.await("no thread left", 5_000, () -> AICRCommentsPersistState.getInstance().getCommentById("9001") == null);
    }

    /** $deleteCommentThread removes the thread it names and leaves the others. */
    @Test
    void deleteRemovesOnlyItsThread() {
        BridgeProgram.command("open Main.java");
        String path = BridgeProgram.folder().resolve("Main.java").toString();
        var comments = BridgeProgram.runner().getRpcChannel().getService("MainThreadComments");
        for (int line : new int[]{2, 3}) {
            comments.handleReq(BridgeProgram.project(), "$createCommentThread", JSON.parseArray("[1," + (9099 + line) + ",\"t\",{\"path\":\"" + path
                    + "\"},{\"startLineNumber\":" + line + ",\"startColumn\":1,\"endLineNumber\":" + line + ",\"endColumn\":5},[{\"body\":{\"value\":\"c\"}}]]"), r -> {
            });
        }
        BridgeProgram.await("both threads", 5_000, () -> AICRCommentsPersistState.getInstance().getCommentById("9101") != null
                && AICRCommentsPersistState.getInstance().getCommentById("9102") != null);
        comments.handleReq(BridgeProgram.project(), "$deleteCommentThread", JSON.parseArray("[1,9101]"), r -> {
        });
        BridgeProgram.await("the named thread gone", 5_000, () -> AICRCommentsPersistState.getInstance().getCommentById("9101") == null);
        // Deleting 9101 must leave 9102 in place.
        assertNotNull(AICRCommentsPersistState.getInstance().getCommentById("9102"));
        // The remaining thread is deleted too, so no thread is left for other tests.
        comments.handleReq(BridgeProgram.project(), "$deleteCommentThread", JSON.parseArray("[1,9102]"), r -> {
        });
        BridgeProgram.await("no thread left", 5_000, () -> AICRCommentsPersistState.getInstance().getCommentById("9102") == null);
    }
}
