/*
 * Routes plugin log messages to the IDE logger of the calling class, tagging each with the current
 * thread name and, in debug mode, the JVM's live thread count. The public info, warn and error
 * helpers all funnel into one private method that maps java.util.logging levels onto the IntelliJ
 * Logger and can optionally mirror messages to the plugin's debug window.
 */
package com.tencent.code.intel.manager;

import com.intellij.openapi.diagnostic.Logger;
import com.tencent.code.intel.ui.sidebar.CopilotDebugWindow;
import com.tencent.code.intel.util.PluginUtils;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.logging.Level;

import org.jetbrains.annotations.NotNull;

public class LogManager {
    /**
     * When true, each logged message is also echoed to the debug window before normal logging.
     */
    private static boolean isAllConsoleWindow = false;

    public static void console(String text, Level level) {
        CopilotDebugWindow.print(text, level);
    }

    public static void info(@NotNull Class<?> cl, String text) {
        log(Level.INFO, cl, text);
    }

    public static void error(@NotNull Class<?> cl, String text) {
        log(Level.SEVERE, cl, text);
    }

    public static void warn(@NotNull Class<?> cl, String text) {
        log(Level.WARNING, cl, text);
    }

    private static void log(Level level, @NotNull Class<?> cl, String text) {
        try {
            if (isAllConsoleWindow) {
                console(text, level);
            }

            final String threadName = Thread.currentThread().getName();
            String newPrefix = "";
            if (PluginUtils.isDebug()) {
                ThreadMXBean threadMxBean = ManagementFactory.getThreadMXBean();
                final int count = threadMxBean.getThreadCount();
                newPrefix = "[" + threadName + "/" + count + "]";
            } else {
                newPrefix = "[" + threadName + "]";
            }

            // The thread tag is appended after the text, e.g. "ready[pool-1/42]" in debug mode.
            text = text + newPrefix;
            if (level == Level.SEVERE) {
                //show in errors
                Logger.getInstance(cl).error(text);
            } else if (level == Level.WARNING) {
                Logger.getInstance(cl).warn(text);
            } else if (level == Level.FINE) {
                Logger.getInstance(cl).debug(text);
            } else if (level == Level.INFO) {
                Logger.getInstance(cl).info(text);
            } else {
                Logger.getInstance(cl).info(text);
            }
        } catch (Exception e) {

        }
    }
}
