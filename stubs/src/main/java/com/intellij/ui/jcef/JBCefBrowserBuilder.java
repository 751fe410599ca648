// Stand-in for the host API (com.intellij.ui.jcef.JBCefBrowserBuilder): only what the plug-in uses.
package com.intellij.ui.jcef;

/**
 * Only the client is kept; the creation, off-screen rendering and developer-tools settings are
 * ignored, unlike the host builder, which applies them.
 */
public class JBCefBrowserBuilder {
    private JBCefClient client;

    public JBCefBrowserBuilder setClient(JBCefClient client) {
        this.client = client;
        return this;
    }

    public JBCefBrowserBuilder setCreateImmediately(boolean createImmediately) {
        return this;
    }

    public JBCefBrowserBuilder setOffScreenRendering(boolean offScreenRendering) {
        return this;
    }

    public JBCefBrowserBuilder setEnableOpenDevToolsMenuItem(boolean enable) {
        return this;
    }

    public JBCefBrowser build() {
        return new JBCefBrowser(client, null);
    }
}
