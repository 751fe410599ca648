// Stand-in for the host API (com.intellij.util.xmlb.annotations.Property): only what the plug-in uses.
package com.intellij.util.xmlb.annotations;

public interface Property {
}
