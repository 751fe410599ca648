// Stand-in for the host API (com.intellij.ui.jcef.JBCefJSQuery): only what the plug-in uses.
package com.intellij.ui.jcef;

public class JBCefJSQuery {
    public static class Response {
    }
}
