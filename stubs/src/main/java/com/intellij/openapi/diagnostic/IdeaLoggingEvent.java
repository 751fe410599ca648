// Stand-in for the host API (com.intellij.openapi.diagnostic.IdeaLoggingEvent): only what the plug-in uses.
package com.intellij.openapi.diagnostic;

public interface IdeaLoggingEvent {
}
