package com.tencent.code.intel.ui.sidebar.conversation.chat.store;

import com.tencent.code.intel.bean.item.CodeReviewComment;
import com.tencent.code.intel.bean.item.CodeReviewFunction;
import com.tencent.code.intel.bean.item.CodeReviewResult;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class AICRCommentsPersistStateTest {

    /** Two comments of a review end on one line of a file: the later takes the place of the earlier in the count and the id lookup too. */
    @Test
    void aCommentReplacedOnItsEndLineIsGoneEverywhere() {
        AICRCommentsPersistState state = new AICRCommentsPersistState();
        state.resetComments(List.of(comment(3, 5), comment(4, 5), comment(7, 9)));
        assertAll(() -> assertEquals(2, state.getCommentSize()),
                () -> assertEquals(2, state.getCommentsByFilePath("Calc.java").size()),
                () -> assertNull(state.getCommentById("0")));
    }

    private static CodeReviewComment comment(int startLine, int endLine) {
        CodeReviewFunction function = new CodeReviewFunction();
        function.setFilePath("Calc.java");
        CodeReviewResult result = new CodeReviewResult();
        result.setStartLine(startLine);
        result.setEndLine(endLine);
        return new CodeReviewComment(function, null, result);
    }
}
