/*
 * Writes plugin log messages to the IDE log. Console calls, or every call when isAllConsoleWindow
 * is set, also go to CopilotDebugWindow. All level helpers funnel into log, which appends the
 * current thread name and maps the java.util.logging level onto the IDE Logger.
 */
package com.tencent.code.intel.manager;

import com.tencent.code.intel.ui.sidebar.CopilotDebugWindow;
import com.tencent.code.intel.util.PluginUtils;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.logging.Level;

import org.jetbrains.annotations.NotNull;

public class LogManager {
    private static boolean isAllConsoleWindow = false;

    public static void console(@NotNull Class<?> cl, String message, Level level) {
        log(true, level, cl, message);
    }

    public static void info(@NotNull Class<?> cl, String message) {
        log(false, Level.INFO, cl, message);
    }

    public static void error(@NotNull Class<?> cl, String message) {
        log(false, Level.SEVERE, cl, message);
    }

    public static void warn(@NotNull Class<?> cl, String message) {
        log(false, Level.WARNING, cl, message);
    }

    private static void log(boolean isConsoleWindow, Level level, @NotNull Class<?> cl, String message) {
        try {
            if (isAllConsoleWindow) {
                isConsoleWindow = true;
            }
            if (isConsoleWindow) {
                CopilotDebugWindow.print(message, level);
            }
            String threadName = Thread.currentThread().getName();
            if (PluginUtils.isDebug()) {
                ThreadMXBean bean = ManagementFactory.getThreadMXBean();
                final int threadCount = bean.getThreadCount();
                // In debug mode the JVM's live thread count is appended too, for example
                // "msg[worker/57]" instead of "msg[worker]".
                message += "[" + threadName + "/" + threadCount + "]";
            } else {
                message += "[" + threadName + "]";
            }
            // SEVERE, WARNING, FINE and INFO map to error, warn, debug and info. Any other level,
            // such as CONFIG, is written as info.
            if (level == Level.SEVERE) {
                com.intellij.openapi.diagnostic.Logger.getInstance(cl).error(message);
            } else if (level == Level.WARNING) {
                com.intellij.openapi.diagnostic.Logger.getInstance(cl).warn(message);
            } else if (level == Level.FINE) {
                com.intellij.openapi.diagnostic.Logger.getInstance(cl).debug(message);
            } else if (level == Level.INFO) {
                com.intellij.openapi.diagnostic.Logger.getInstance(cl).info(message);
            } else {
                com.intellij.openapi.diagnostic.Logger.getInstance(cl).info(message);
            }
        } catch (Exception e) {

        }
    }

}
