// Stand-in for the host API (com.intellij.openapi.vfs.VirtualFileEvent): only what the plug-in uses.
package com.intellij.openapi.vfs;

public class VirtualFileEvent {
}
