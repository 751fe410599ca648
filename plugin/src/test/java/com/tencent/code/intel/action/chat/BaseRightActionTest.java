package com.tencent.code.intel.action.chat;

import com.intellij.openapi.editor.Editor;
import com.tencent.code.intel.LspJobs;
import com.tencent.code.intel.apibridge.BridgeProgram;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** The editor-popup chat actions: each sends the selection to the chat, whose answer the server builds from it. */
class BaseRightActionTest {

    @AfterAll
    static void restore() {
        LspJobs.stopChat();
        LspJobs.openMain();
    }

    private static void run(Class<?> action, String from, String to) throws Exception {
        Editor editor = LspJobs.openCalc();
        LspJobs.stopChat();
        LspJobs.openChat();
        LspJobs.select(editor, from, to);
        assertTrue(BridgeProgram.command("action " + action.getName()).contains("ran "));
    }

    /** Explain: the answer names the function of the selection. */
    @Test
    void explainSendsTheSelection() throws Exception {
        run(RightExplainAction.class, "    public int add", "return a + b;\n    }");
        LspJobs.awaitChat("(line 1): add");
    }

    /** Unit tests: a test for each function of the selection. */
    @Test
    void unitTestsForTheSelection() throws Exception {
        run(RightUniTestAction.class, "    public int add", "return a - b;\n    }");
        String chat = LspJobs.awaitChat("void sub()");
        assertTrue(chat.contains("void add()"), chat);
    }
}
