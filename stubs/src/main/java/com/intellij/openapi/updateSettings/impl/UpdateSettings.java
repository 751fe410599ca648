// Stand-in for the host API (com.intellij.openapi.updateSettings.impl.UpdateSettings): only what the plug-in uses.
package com.intellij.openapi.updateSettings.impl;

public class UpdateSettings {
    private static final UpdateSettings INSTANCE = new UpdateSettings();
    private final UpdateOptions state = new UpdateOptions();

    public static UpdateSettings getInstance() {
        return INSTANCE;
    }

    public UpdateOptions getState() {
        return state;
    }
}
