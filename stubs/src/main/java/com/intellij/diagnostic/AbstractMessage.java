// Stand-in for the host API (com.intellij.diagnostic.AbstractMessage): only what the plug-in uses.
package com.intellij.diagnostic;

public interface AbstractMessage {
}
