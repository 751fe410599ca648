// Stand-in for the host API (com.intellij.execution.ExecutionException): only what the plug-in uses.
package com.intellij.execution;

public class ExecutionException extends Exception {
    public ExecutionException(String message, Throwable cause) {
        super(message, cause);
    }
}
