// Stand-in for the host API (com.intellij.ui.components.fields.ExtendableTextField): only what the plug-in uses.
package com.intellij.ui.components.fields;

public class ExtendableTextField {
}
