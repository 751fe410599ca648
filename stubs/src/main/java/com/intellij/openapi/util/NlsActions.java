// Stand-in for the host API (com.intellij.openapi.util.NlsActions): only what the plug-in uses.
package com.intellij.openapi.util;

public interface NlsActions {
    public interface ActionText {
    }
}
