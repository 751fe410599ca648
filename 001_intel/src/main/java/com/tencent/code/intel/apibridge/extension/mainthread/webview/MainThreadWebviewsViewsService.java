/*
 * Handles the extension host's request to register a webview view provider by passing the view
 * type to the project's NodeRunner webview browser and making sure the webview exists; any other
 * method goes to the base proxy.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.webview;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.apibridge.extension.mainthread.MainThreadBaseProxy;
import com.tencent.code.intel.apibridge.nodeprocess.NodeRunner;
import com.tencent.code.intel.manager.LogManager;

import java.util.List;
import java.util.function.Consumer;

/**
 * MainThreadWebviewsViews is like a webview service, providing the ability to register WebView providers.
 */
public class MainThreadWebviewsViewsService extends MainThreadBaseProxy {
    @Override
    public void handleReq(Project project, String method, List<Object> args, Consumer<Object> completionConsumer) {
        switch (method) {
            case "$registerWebviewViewProvider" -> handleRegisterWebviewViewProvider(project, args, completionConsumer);
            default -> super.handleReq(project, method, args, completionConsumer);
        }
    }

    /**
     * Registers a WebView view provider; the second argument is used as the view type.
     */
    private void handleRegisterWebviewViewProvider(Project project, List<Object> args, Consumer<Object> completionConsumer) {
        // With fewer than two arguments nothing is registered; the caller still gets a null reply.
        if (args.size() < 2) {
            LogManager.warn(MainThreadWebviewsViewsService.class, "args size is less than 2");
            completionConsumer.accept(null);
            return;
        }
        // The second argument's toString() becomes the view type, so args [id, "chat"] set the
        // type to "chat".
        NodeRunner.getInstance(project).getWebviewBrowser().updateViewType(args.get(1).toString());
        NodeRunner.getInstance(project).ensureWebviewCreated();
        // Success is also answered with null, so the reply alone does not tell it apart from the
        // short-argument case.
        completionConsumer.accept(null);
    }
}
