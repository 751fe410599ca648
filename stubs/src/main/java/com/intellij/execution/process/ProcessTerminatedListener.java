// Stand-in for the host API (com.intellij.execution.process.ProcessTerminatedListener): only what the plug-in uses.
package com.intellij.execution.process;

public class ProcessTerminatedListener {
}
