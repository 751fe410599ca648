// Stand-in for the host API (com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent): only what the plug-in uses.
package com.intellij.openapi.vfs.newvfs.events;

public class VFileContentChangeEvent {
}
