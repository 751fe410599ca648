// Stand-in for the host API (com.intellij.ui.jcef.JCEFHtmlPanel): only what the plug-in uses.
package com.intellij.ui.jcef;

/** A browser that loads the given address once it is created. */
public class JCEFHtmlPanel extends JBCefBrowser {
    public JCEFHtmlPanel(boolean isOffScreenRendering, JBCefClient client, String url) {
        super(client, url);
    }

    public JCEFHtmlPanel(JBCefClient client, String url) {
        super(client, url);
    }
}
