// Stand-in for the host API (com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent): only what the plug-in uses.
package com.intellij.openapi.vfs.newvfs.events;

public class VFileDeleteEvent {
}
