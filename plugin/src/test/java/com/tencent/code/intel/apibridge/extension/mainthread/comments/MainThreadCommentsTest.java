package com.tencent.code.intel.apibridge.extension.mainthread.comments;

import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.tencent.code.intel.apibridge.BridgeProgram;
import com.tencent.code.intel.bean.item.CodeReviewComment;
import com.tencent.code.intel.ui.sidebar.conversation.chat.store.AICRCommentsPersistState;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

class MainThreadCommentsTest {

    /** The host's review (run from its editor menu entry) creates comment threads that show on the file. */
    @Test
    void reviewThreadsShowOnTheFile() {
        String url = FileDocumentManager.getInstance().getFile(BridgeProgram.editor().getDocument()).getUrl();
        BridgeProgram.command("action menuAction.standin.review_" + BridgeProgram.project().getLocationHash());
        BridgeProgram.await("a review comment", 10_000,
                () -> !AICRCommentsPersistState.getInstance().getCommentsByFilePath(url).isEmpty());
        List<CodeReviewComment> comments = AICRCommentsPersistState.getInstance().getCommentsByFilePath(url);
        assertEquals(1, comments.size());
        CodeReviewComment comment = comments.get(0);
        assertEquals("TODO left in the code: greet by name.", comment.getResult().getContent());
        assertEquals(5, comment.getResult().getStartLine());
        BridgeProgram.await("its gutter icon and inlay", 5_000,
                () -> comment.getGutterIconRendererHighlighter() != null && comment.getCommentInlay() != null);
        assertNotNull(comment.getEditor());
    }
}
