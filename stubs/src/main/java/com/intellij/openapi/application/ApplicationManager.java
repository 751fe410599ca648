// Stand-in for the host API (com.intellij.openapi.application.ApplicationManager): only what the plug-in uses.
package com.intellij.openapi.application;

import standin.ApplicationImpl;

public class ApplicationManager {
    public static Application getApplication() {
        return ApplicationImpl.getInstance();
    }
}
