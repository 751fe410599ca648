/*
 * Receives "$log" requests from the extension side and writes them to the plugin log at the
 * requested level, passing other commands to the base proxy. Every handled request completes with
 * null, including rejected ones.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.log;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.apibridge.extension.mainthread.MainThreadBaseProxy;
import com.tencent.code.intel.manager.LogManager;

import java.util.List;
import java.util.function.Consumer;

public class MainThreadLogService extends MainThreadBaseProxy {
    public enum LogType {
        INFO, WARN, ERROR
    }

    @Override
    public void handleReq(Project project, String command, List<Object> args, Consumer<Object> complete) {
        switch (command) {
            case "$log":
                log(project, args, complete);
                break;
            default:
                super.handleReq(project, command, args, complete);
        }
    }

    /**
     * args[0] is a level index in LogType's declaration order and args[1] is the message; for
     * example "1" selects WARN, while 3 or -1 is rejected with a warning.
     */
    private void log(Project project, List<Object> args, Consumer<Object> complete) {
        if (args.size() < 2) {
            LogManager.warn(MainThreadLogService.class, "log args size < 2");
            complete.accept(null);
            return;
        }
        int logTypeInt = Integer.parseInt(args.get(0).toString());
        if (logTypeInt < 0 || logTypeInt > LogType.values().length - 1) {
            LogManager.warn(MainThreadLogService.class, "log type out of range");
            complete.accept(null);
            return;
        }
        LogType logType = LogType.values()[logTypeInt];
        log(logType, args.get(1).toString());
        complete.accept(null);
    }

    /**
     * Log calls are tagged with the runtime class from getClass(), not with a fixed class literal
     * as in the request checks above.
     */
    public void log(LogType logType, String message) {
        switch (logType) {
            case INFO:
                LogManager.info(getClass(), message);
                break;
            case WARN:
                LogManager.warn(getClass(), message);
                break;
            case ERROR:
                LogManager.warn(getClass(), message);
                break;
            default: // nothing need to do
                break;
        }
    }
}
