// Stand-in for the host API (com.intellij.openapi.diagnostic.Logger): only what the plug-in uses.
package com.intellij.openapi.diagnostic;

import java.time.LocalTime;

/** Prints to standard error; debug messages are dropped, as the host does by default. */
public class Logger {
    private final String category;

    private Logger(String category) {
        this.category = category;
    }

    public static Logger getInstance(Class<?> cl) {
        return new Logger(cl.getName());
    }

    public void debug(String message) {
    }

    public void info(String message) {
        print("INFO", message, null);
    }

    public void warn(String message) {
        print("WARN", message, null);
    }

    public void error(String message) {
        print("ERROR", message, null);
    }

    public void error(Throwable t) {
        print("ERROR", String.valueOf(t), t);
    }

    public void error(String message, Throwable t) {
        print("ERROR", message, t);
    }

    private void print(String level, String message, Throwable t) {
        synchronized (System.err) {
            System.err.println(LocalTime.now() + " " + level + " [" + Thread.currentThread().getName() + "] "
                    + category + " - " + message);
            if (t != null) {
                t.printStackTrace();
            }
        }
    }
}
