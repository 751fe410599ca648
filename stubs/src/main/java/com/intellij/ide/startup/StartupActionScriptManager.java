// Stand-in for the host API (com.intellij.ide.startup.StartupActionScriptManager): only what the plug-in uses.
package com.intellij.ide.startup;

public class StartupActionScriptManager {
    public interface ActionCommand {
    }
    public static class DeleteCommand {
    }
    public static class UnzipCommand {
    }
}
