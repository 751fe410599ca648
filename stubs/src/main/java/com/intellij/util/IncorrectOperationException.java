// Stand-in for the host API (com.intellij.util.IncorrectOperationException): only what the plug-in uses.
package com.intellij.util;

public class IncorrectOperationException extends RuntimeException {
    public IncorrectOperationException(String message) {
        super(message);
    }
}
