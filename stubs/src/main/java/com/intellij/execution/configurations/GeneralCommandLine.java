// Stand-in for the host API (com.intellij.execution.configurations.GeneralCommandLine): only what the plug-in uses.
package com.intellij.execution.configurations;

public class GeneralCommandLine {
}
