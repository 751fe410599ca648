// Stand-in for the host API (com.intellij.execution.process.ProcessHandler): only what the plug-in uses.
package com.intellij.execution.process;

public class ProcessHandler {
}
