/*
 * Picks the shell used to run commands and the flag that passes it a command string. getShellPath
 * tries the terminal plugin's configured shell first, then the SHELL environment variable, then a
 * platform default. getShellCommandParam maps a shell path to its command flag.
 */
package com.tencent.code.intel.apibridge.util;

import com.intellij.openapi.util.SystemInfo;
import com.tencent.code.intel.apibridge.extension.mainthread.terminal.Terminal;
import com.tencent.code.intel.manager.LogManager;

import org.apache.http.util.TextUtils;
import org.jetbrains.plugins.terminal.TerminalOptionsProvider;

public class TerminalSettingUtils {
    public static String getShellPath() {
        try {
            TerminalOptionsProvider terminalOptionsProvider = TerminalOptionsProvider.getInstance();
            String path = terminalOptionsProvider.getShellPath();
            if (!TextUtils.isEmpty(path)) {
                LogManager.info(Terminal.class, "getShellType by terminalOptionsProvider: " + path);
                return path;
            }
        } catch (Exception e) {
            // Any failure while reading the terminal settings is logged, and the next source is
            // tried.
            LogManager.warn(Terminal.class, "getShellType by terminalOptionsProvider failed: " + e.getMessage());
        }

        String path = System.getenv("SHELL");
        if (!TextUtils.isEmpty(path)) {
            LogManager.info(Terminal.class, "getShellType by SHELL env: " + path);
            return path;
        }

        path = SystemInfo.isWindows ? "cmd.exe" : "/bin/sh";
        LogManager.info(Terminal.class, "getShellType by default: " + path);
        return path;
    }

    public static String getShellCommandParam(String shellPath) {
        String shellNameLower = shellPath.toLowerCase();
        // Outside Windows every shell gets "-c". On Windows the lowercased path is searched:
        // "C:\Windows\System32\cmd.exe" gives "/c", "pwsh.exe" gives "-Command", and anything
        // else, such as bash.exe, gives "-c".
        if (!SystemInfo.isWindows) {
            return "-c";
        }
        if (shellNameLower.contains("cmd.exe")) {
            return "/c";
        }
        if (shellNameLower.contains("powershell") || shellNameLower.contains("pwsh")) {
            return "-Command";
        }
        return "-c";
    }
}
