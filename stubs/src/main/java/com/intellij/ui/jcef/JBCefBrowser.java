// Stand-in for the host API (com.intellij.ui.jcef.JBCefBrowser): only what the plug-in uses.
package com.intellij.ui.jcef;

public class JBCefBrowser extends JBCefBrowserBase {
    protected JBCefBrowser(JBCefClient client, String url) {
        super(client, url);
    }
}
