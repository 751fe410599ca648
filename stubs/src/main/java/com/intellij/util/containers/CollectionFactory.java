// Stand-in for the host API (com.intellij.util.containers.CollectionFactory): only what the plug-in uses.
package com.intellij.util.containers;

public class CollectionFactory {
}
