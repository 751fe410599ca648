// Stand-in for the host API (com.intellij.util.messages.Topic): only what the plug-in uses.
package com.intellij.util.messages;

public class Topic {
    public interface AppLevel {
    }
}
