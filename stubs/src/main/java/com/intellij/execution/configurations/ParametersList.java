// Stand-in for the host API (com.intellij.execution.configurations.ParametersList): only what the plug-in uses.
package com.intellij.execution.configurations;

public interface ParametersList {
}
