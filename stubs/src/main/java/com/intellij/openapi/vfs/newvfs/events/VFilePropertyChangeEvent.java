// Stand-in for the host API (com.intellij.openapi.vfs.newvfs.events.VFilePropertyChangeEvent): only what the plug-in uses.
package com.intellij.openapi.vfs.newvfs.events;

public class VFilePropertyChangeEvent {
}
