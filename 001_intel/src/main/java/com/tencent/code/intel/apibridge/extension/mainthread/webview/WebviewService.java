/*
 * Handles webview RPC calls from the extension host for a project and sends them to that project's
 * WebviewBrowser. handleReq deals with four method names itself and answers through the consumer;
 * other names go to the base proxy. $setHtml decodes Base64 HTML and builds the page on the UI
 * thread, $postMessage forwards message text, $focus opens the tool window, and $setOptions only
 * checks the argument count.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.webview;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.apibridge.extension.mainthread.MainThreadBaseProxy;
import com.tencent.code.intel.apibridge.nodeprocess.NodeRunner;
import com.tencent.code.intel.apibridge.toolwindow.ToolWindowHelper;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.ThreadManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.function.Consumer;

public class WebviewService extends MainThreadBaseProxy {

    private final String SET_HTML = "$setHtml";

    private final String POST_MSG = "$postMessage";

    private final String FOCUS = "$focus";

    private final String SET_OPTIONS = "$setOptions";

    /**
     * Replies: null for $setHtml and $focus, even when setHtml gives up early; true or false for
     * $postMessage; false or null for $setOptions.
     */
    @Override
    public void handleReq(Project project, String method, List<Object> args, Consumer<Object> consumer) {
        switch (method) {
            case SET_HTML:
                setHtml(project, args);
                consumer.accept(null);
                break;
            case POST_MSG:
                postMessage(project, args, consumer);
                break;
            case FOCUS:
                ToolWindowHelper.openWindow(project, true);
                consumer.accept(null);
                break;
            case SET_OPTIONS:
                setOptions(project, args, consumer);
                break;
            default:
                super.handleReq(project, method, args, consumer);
                break;
        }
    }

    /**
     * args[0] is the view type and args[1] is UTF-8 HTML in Base64; for example, "PGh0bWw+"
     * decodes to "<html>". Fewer than two args, or a disabled webview, means nothing is built.
     */
    private void setHtml(Project project, List<Object> args) {
        if (!ToolWindowHelper.isWebviewEnable()) {
            LogManager.warn(WebviewService.class, "IDE version is less than 2022.1.1");
            return;
        }
        if (args.size() < 2) {
            return;
        }

        String viewType = args.get(0).toString();
        String htmlContent = args.get(1).toString();
        // Invalid Base64 throws here on the calling thread, before any UI task is queued.
        htmlContent = new String(Base64.getDecoder().decode(htmlContent), StandardCharsets.UTF_8);
        String finalHtmlContent = htmlContent;
        // createWebview adds Swing components, so it runs on the UI thread; its IOException is
        // only logged.
        ThreadManager.getInstance().runUiThreadSave(() -> {
            try {
                NodeRunner.getInstance(project).getWebviewBrowser().createWebview(viewType, finalHtmlContent);
            } catch (IOException e) {
                LogManager.info(WebviewService.class, "set html error" + e.getMessage());
                // ignore
            }
        });
    }

    private void postMessage(Project project, List<Object> args, Consumer<Object> consumer) {
        if (args.size() < 2) {
            consumer.accept(false);
            return;
        }

        // args[0] is not read; args[1] is sent as a JS expression, and true is replied once it is
        // queued, even if the browser is gone and the message is dropped.
        String msg = args.get(1).toString();
        NodeRunner.getInstance(project).getWebviewBrowser().postMessage(msg);
        consumer.accept(true);
    }

    private void setOptions(Project project, List<Object> args, Consumer<Object> consumer) {
        if (args.size() < 2) {
            consumer.accept(false);
            return;
        }
        consumer.accept(null);
    }
}
