/*
 * Waits until the runner's webview has a JCEF browser, then checks the loaded page and that the
 * tool window holds a single content. It then invokes the page's first JS query with an "ask"
 * message and waits for a script that posts the answer back into the page.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.webview;

import com.intellij.ui.jcef.JBCefBrowser;
import com.tencent.code.intel.apibridge.BridgeProgram;
import com.tencent.code.intel.apibridge.toolwindow.ToolWindowHelper;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WebviewBrowserTest {

    /** The chat view gets the host's page ($setHtml) in the tool window; a message the page posts is answered into the page. */
    @Test
    void chatViewGetsItsPageAndAnswers() {
        WebviewBrowser webview = BridgeProgram.runner().getWebviewBrowser();
        BridgeProgram.await("the chat page", 10_000, () -> webview.browser != null);
        JBCefBrowser browser = webview.browser;
        // "Send" is a word from the host's page; the page text is the failure message.
        assertTrue(browser.getText().contains("Send"), browser.getText());
        assertEquals(1, ToolWindowHelper.getToolwindow(BridgeProgram.project()).getContentManager().getContentCount());
        // Invoking the first JS query stands in for the page posting a message to the plug-in.
        browser.getJSQueries().get(0).invoke("{\"type\":\"ask\",\"text\":\"where is println\"}");
        BridgeProgram.await("the answer", 10_000, () -> browser.getExecutedScripts().stream()
                .anyMatch(s -> s.startsWith("window.postMessage(") && s.contains("You asked: \\\"where is println\\\"")
                        && s.contains("\\\"println\\\" on line 3")));
    }
}
