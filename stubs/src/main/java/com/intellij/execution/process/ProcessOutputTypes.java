// Stand-in for the host API (com.intellij.execution.process.ProcessOutputTypes): only what the plug-in uses.
package com.intellij.execution.process;

public interface ProcessOutputTypes {
}
