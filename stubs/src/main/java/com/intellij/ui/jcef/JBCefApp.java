// Stand-in for the host API (com.intellij.ui.jcef.JBCefApp): only what the plug-in uses.
package com.intellij.ui.jcef;

public class JBCefApp {
    private static final JBCefApp INSTANCE = new JBCefApp();

    /** The stand-in browser is always there, so the web view tool window is built. */
    public static boolean isSupported() {
        return true;
    }

    public static JBCefApp getInstance() {
        return INSTANCE;
    }

    public JBCefClient createClient() {
        return new JBCefClient();
    }
}
