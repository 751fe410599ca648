// Stand-in for the host API (com.intellij.openapi.Disposable): only what the plug-in uses.
package com.intellij.openapi;

public interface Disposable {
    void dispose();
}
