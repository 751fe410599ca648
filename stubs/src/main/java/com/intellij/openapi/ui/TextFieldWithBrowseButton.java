// Stand-in for the host API (com.intellij.openapi.ui.TextFieldWithBrowseButton): only what the plug-in uses.
package com.intellij.openapi.ui;

public class TextFieldWithBrowseButton {
}
