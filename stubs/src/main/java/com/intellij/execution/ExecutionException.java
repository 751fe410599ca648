// Stand-in for the host API (com.intellij.execution.ExecutionException): only what the plug-in uses.
package com.intellij.execution;

public interface ExecutionException {
}
