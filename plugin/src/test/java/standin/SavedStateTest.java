/*
 * Changes four kinds of saved state: a settings value, a stored key-value pair, a secret and one
 * review comment. It has the application save them, then builds fresh instances of the same
 * component classes, gives each its saved state as at a start, and checks that the values came
 * back. The finally block restores the code style, clears the comments and saves again, so later
 * tests see the earlier state.
 */
package standin;

import com.tencent.code.intel.apibridge.BridgeProgram;
import com.tencent.code.intel.apibridge.extension.mainthread.secretstate.SecretStorage;
import com.tencent.code.intel.apibridge.extension.mainthread.storage.MainThreadStoragePersistState;
import com.tencent.code.intel.bean.item.CodeReviewComment;
import com.tencent.code.intel.bean.item.CodeReviewFunction;
import com.tencent.code.intel.bean.item.CodeReviewResult;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.ui.sidebar.conversation.chat.store.AICRCommentsPersistState;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Constructor;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;

class SavedStateTest {

    /**
     * Saved state: what the host saves when it closes (settings, the bridge's stored values and secrets, review comments)
     * is what the same components get at the next start.
     */
    @Test
    void statesComeBackAfterARestart() throws Exception {
        BridgeProgram.project();
        ApplicationImpl app = ApplicationImpl.getInstance();
        CopilotSettingsService settings = (CopilotSettingsService) CopilotSettingsService.getInstance();
        String style = settings.getCodeStyle();
        CodeReviewResult result = new CodeReviewResult();
        result.setStartLine(2);
        result.setEndLine(3);
        CodeReviewComment comment = new CodeReviewComment(new CodeReviewFunction("/work/Calc.java"), null, result);
        try {
            settings.setCodeStyle("SingleLine");
            MainThreadStoragePersistState.getInstance().set("greeting", "hello again");
            SecretStorage.getInstance().getSecrets().put("token", "s3cret");
            AICRCommentsPersistState.getInstance().resetComments(List.of(comment));
            app.saveSettings();

            // Made after saveSettings, so the state each instance receives is what that save kept,
            // not what the running instances hold in memory.
            CopilotSettingsService newSettings = restarted(CopilotSettingsService.class);
            MainThreadStoragePersistState newStorage = restarted(MainThreadStoragePersistState.class);
            SecretStorage newSecrets = restarted(SecretStorage.class);
            AICRCommentsPersistState newComments = restarted(AICRCommentsPersistState.class);
            assertAll(() -> assertEquals("SingleLine", newSettings.getCodeStyle()),
                    () -> assertEquals("hello again", newStorage.get("greeting")),
                    () -> assertEquals("s3cret", newSecrets.getSecrets().get("token")),
                    () -> assertEquals(3, newComments.getCommentByLine("/work/Calc.java", 3).getResult().getEndLine()));
        } finally {
            settings.setCodeStyle(style);
            AICRCommentsPersistState.getInstance().clearAllComments();
            app.saveSettings();
        }
    }

    /** A new instance of the component, given its saved state as the host gives it at a start. */
    private static <T> T restarted(Class<T> type) throws ReflectiveOperationException {
        // The constructor is made accessible so that component classes with a non-public
        // no-argument constructor can still be built. loadState of ApplicationImpl then hands the
        // new instance its saved state, as the host does at a start.
        Constructor<T> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        T component = constructor.newInstance();
        ApplicationImpl.getInstance().loadState((com.intellij.openapi.components.PersistentStateComponent<?>) component);
        return component;
    }
}
