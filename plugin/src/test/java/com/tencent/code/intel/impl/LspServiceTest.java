/*
 * Tests the language-server service from both ends. The first test checks that the start brings up
 * the server, gets an initialize answer and loads the product config. The second checks that
 * handleResponses routes each request's messages to that request's own callback: a streamed
 * completion records its callback events in order, and a plain completion on a document the server
 * has not opened must fail with the server's error code. Main.java is opened again after all
 * tests, since the second test opens another editor.
 */
package com.tencent.code.intel.impl;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.tencent.code.intel.LspJobs;
import com.tencent.code.intel.bean.item.VirtualFileUriBean;
import com.tencent.code.intel.bean.request.Rpc.CompletionRpcRequest;
import com.tencent.code.intel.bean.response.Notification.CompletionProgressNfResponse;
import com.tencent.code.intel.bean.response.Rpc.CompletionRpcResponse;
import com.tencent.code.intel.callback.LspProgressCallback;
import com.tencent.code.intel.product.ProductService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LspServiceTest {

    @AfterAll
    static void restore() {
        LspJobs.openMain();
    }

    /** The start: the language server of the plug-in home runs, answers initialize, and the product config it serves is loaded. */
    @Test
    void startLoadsTheProductConfigTheServerServes() {
        LspJobs.project();
        assertTrue(LspService.getInstance().isLanguageServerStarted());
        // A value above zero shows that initialize was answered.
        assertTrue(GFCopilotService.getInstance().getInitialize().get() > 0, "initialize answered");
        assertTrue(ProductService.getInstance().isGFAuth(), "the authentication type of product-config.json");
        // The loaded agent list must hold one named "inlineChat".
        assertTrue(ProductService.getInstance().getAgents().stream().anyMatch(agent -> "inlineChat".equals(agent.getName())));
    }

    /**
     * handleResponses routes each message: the progress notification of a streamed request to its onProgress, before
     * its reply reaches onSuccess; an error reply to onFailed with the server's code and message.
     */
    @Test
    void progressRepliesAndErrorsReachTheCallbacksOfTheirRequests() throws Exception {
        Editor editor = LspJobs.openCalc();
        // The URI is built from the editor's file, so the request names a document the server has
        // open.
        String uri = VirtualFileUriBean.from(FileDocumentManager.getInstance().getFile(editor.getDocument())).getUri();
        // A thread-safe list records callback order, since the callbacks may run off the test
        // thread.
        List<String> events = new CopyOnWriteArrayList<>();
        CompletableFuture<CompletionRpcResponse> reply = new CompletableFuture<>();
        // at the end of "    public int add(int a, int b) {" the server closes the open brace
        LspService.getInstance().gfStreamCompletions(CompletionRpcRequest.getCompletionRpcRequest(true, true, editor, LspJobs.project(),
                uri, 1, 34, 4, "JAVA", 1, "", "t1", null), new LspProgressCallback<>() {
            @Override
            public void onProgress(CompletionProgressNfResponse progress) {
                events.add("progress");
            }

            @Override
            public void onSuccess(CompletionRpcResponse result) {
                events.add("reply");
                reply.complete(result);
            }

            @Override
            public void onFailed(int code, String msg, Object data, CompletionRpcResponse result) {
                // A failure completes the future exceptionally, so get rethrows it and the test
                // fails with the code and message.
                reply.completeExceptionally(new AssertionError(code + " " + msg));
            }
        });
        CompletionRpcResponse result = reply.get(5, TimeUnit.SECONDS);
        // The progress notification must reach onProgress before the reply reaches onSuccess.
        assertEquals(List.of("progress", "reply"), events);
        // The insert text closes the brace: a newline, an empty line indented by 8 spaces, then a
        // newline and "    }".
        assertEquals("\n        \n    }", result.getCompletion().getSolutions().get(0).getInsertText());

        CompletableFuture<String> failure = new CompletableFuture<>();
        // Appending ".unopened" names a document the server never opened, so it answers with an
        // error.
        LspService.getInstance().gfCompletions(CompletionRpcRequest.getCompletionRpcRequest(false, true, editor, LspJobs.project(),
                uri + ".unopened", 0, 0, 4, "JAVA", 1, "", "t2", null), new LspProgressCallback<>() {
            @Override
            public void onSuccess(CompletionRpcResponse result) {
                failure.complete("success");
            }

            @Override
            public void onFailed(int code, String msg, Object data, CompletionRpcResponse result) {
                // onSuccess and onFailed both complete the future, so whichever one the router
                // picks shows in the string.
                failure.complete(code + " " + msg);
            }
        });
        String failed = failure.get(5, TimeUnit.SECONDS);
        // -32600 is the JSON-RPC code for an invalid request; the message must name the unopened
        // document.
        assertTrue(failed.startsWith("-32600 Document [" + uri + ".unopened]"), failed);
        // More than two events would mean the second request's messages reached the first
        // request's callbacks.
        assertFalse(events.size() > 2, "no progress of another request");
    }
}
