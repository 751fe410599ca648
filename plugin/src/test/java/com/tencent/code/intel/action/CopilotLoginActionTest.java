/*
 * Checks sign-in and sign-out end to end against the running language server. The logout dialog
 * clears the login state. The login action is then run through the bridge's command channel, and
 * the test polls until the state turns true. A completion request acts as the probe of whether the
 * server accepts the user: completionError turns its asynchronous callback into a blocking int, 0
 * on success and otherwise the reported failure code. The AfterAll hook signs back in and reopens
 * the main file, so test classes that run later start signed in.
 */
package com.tencent.code.intel.action;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.tencent.code.intel.LspJobs;
import com.tencent.code.intel.apibridge.BridgeProgram;
import com.tencent.code.intel.bean.item.VirtualFileUriBean;
import com.tencent.code.intel.bean.request.Rpc.CompletionRpcRequest;
import com.tencent.code.intel.bean.response.Rpc.CompletionRpcResponse;
import com.tencent.code.intel.callback.LspCallback;
import com.tencent.code.intel.impl.GFCopilotService;
import com.tencent.code.intel.impl.LspService;
import com.tencent.code.intel.ui.dialog.CopilotLogoutDialog;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CopilotLoginActionTest {

    @AfterAll
    static void restore() {
        LspJobs.signIn();
        LspJobs.openMain();
    }

    /**
     * Sign-in: the login action takes the flow the product config selects (OAuth through the language server) and ends
     * signed in; the logout dialog's button signs out, and the server then refuses what needs a user.
     */
    @Test
    void loginSignsInAndLogoutForgets() throws Exception {
        Editor editor = LspJobs.openCalc();
        // Signing out first makes the login action start from the signed-out state, whatever
        // earlier tests left behind.
        LspJobs.onEdt(() -> CopilotLogoutDialog.logout(LspJobs.project(), false));
        assertFalse(GFCopilotService.getInstance().getCopilotLoginState().get());

        // The bridge's reply contains "ran " only when the action was actually performed, so this
        // also fails if the action was disabled.
        assertTrue(BridgeProgram.command("action " + CopilotLoginAction.ACTION_ID).contains("ran "));
        // Login finishes asynchronously through the language server, so the state is polled for up
        // to 10 seconds rather than asserted at once.
        BridgeProgram.await("signed in", 10_000, () -> GFCopilotService.getInstance().getCopilotLoginState().get());
        assertEquals(0, completionError(editor), "the server knows the user");

        LspJobs.onEdt(() -> CopilotLogoutDialog.logout(LspJobs.project(), false));
        assertFalse(GFCopilotService.getInstance().getCopilotLoginState().get());
        // With the user signed out, the logout action must refuse to run, so its reply lacks "ran
        // ".
        assertFalse(BridgeProgram.command("action " + CopilotLoginAction.class.getPackageName() + ".CopilotLogoutAction").contains("ran "),
                "logout is offered only when signed in");
        assertEquals(-32001, completionError(editor), "the server forgot the user");
    }

    private static int completionError(Editor editor) throws Exception {
        String uri = VirtualFileUriBean.from(FileDocumentManager.getInstance().getFile(editor.getDocument())).getUri();
        // Completed from whichever callback the service invokes, so either outcome unblocks the
        // get below.
        CompletableFuture<Integer> code = new CompletableFuture<>();
        LspService.getInstance().gfCompletions(CompletionRpcRequest.getCompletionRpcRequest(false, true, editor, LspJobs.project(),
                uri, 1, 34, 4, "JAVA", 1, "", "login", null), new LspCallback<>() {
            @Override
            public void onSuccess(CompletionRpcResponse result) {
                code.complete(0);
            }

            @Override
            public void onFailed(int failure, String msg, Object data, CompletionRpcResponse result) {
                code.complete(failure);
            }
        });
        // The bounded wait makes a server that never answers fail with a TimeoutException instead
        // of hanging the suite.
        return code.get(5, TimeUnit.SECONDS);
    }
}
