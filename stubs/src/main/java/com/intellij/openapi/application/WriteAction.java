// Stand-in for the host API (com.intellij.openapi.application.WriteAction): only what the plug-in uses.
package com.intellij.openapi.application;

/** Write actions run directly: the stand-in has no read/write lock. */
public class WriteAction {
    public static void run(Runnable action) {
        action.run();
    }
}
