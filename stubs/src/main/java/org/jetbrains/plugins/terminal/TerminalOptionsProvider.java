// Stand-in for the host API (org.jetbrains.plugins.terminal.TerminalOptionsProvider): only what the plug-in uses.
package org.jetbrains.plugins.terminal;

import com.intellij.openapi.util.SystemInfo;

/** The terminal settings, in memory: the shell is $SHELL, else the system's default shell. */
public class TerminalOptionsProvider {
    private static final TerminalOptionsProvider INSTANCE = new TerminalOptionsProvider();
    private final String shellPath;

    private TerminalOptionsProvider() {
        String shell = System.getenv("SHELL");
        shellPath = shell != null && !shell.isEmpty() ? shell : SystemInfo.isWindows ? "cmd.exe" : "/bin/sh";
    }

    public static TerminalOptionsProvider getInstance() {
        return INSTANCE;
    }

    public String getShellPath() {
        return shellPath;
    }
}
