// Stand-in for the host API (com.intellij.ui.components.fields.ExtendableTextComponent): only what the plug-in uses.
package com.intellij.ui.components.fields;

public interface ExtendableTextComponent {
    public static class Extension {
    }
}
