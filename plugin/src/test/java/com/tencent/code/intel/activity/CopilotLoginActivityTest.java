/*
 * Checks that migrateChatHistoryData takes a conversation out of the application-wide history
 * service and adds it to the given project's history.
 */
package com.tencent.code.intel.activity;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.tencent.code.intel.apibridge.BridgeProgram;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Conversation;
import com.tencent.code.intel.ui.sidebar.conversation.chat.store.AppConversationPersistState;
import com.tencent.code.intel.ui.sidebar.conversation.chat.store.ConversationPersistState;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CopilotLoginActivityTest {

    /** Start: a conversation kept in the application's chat history is moved into the project's history. */
    @Test
    void appChatHistoryMovesIntoTheProject() {
        Project project = BridgeProgram.project();
        AppConversationPersistState appHistory = ApplicationManager.getApplication().getService(AppConversationPersistState.class);
        Conversation conversation = new Conversation();
        // A new Conversation object, so the asserts below look for this one entry.
        appHistory.add(conversation);

        CopilotLoginActivity.migrateChatHistoryData(project);

        assertTrue(ConversationPersistState.getInstance(project).getAll().contains(conversation));
        assertFalse(appHistory.getAll().contains(conversation));
        // Taken out again so the project's history keeps nothing from this test.
        ConversationPersistState.getInstance(project).remove(conversation);
    }
}
