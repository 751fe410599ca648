// Stand-in for the host API (com.intellij.openapi.wm.impl.status.widget.StatusBarEditorBasedWidgetFactory): only what the plug-in uses.
package com.intellij.openapi.wm.impl.status.widget;

import com.intellij.openapi.wm.StatusBarWidgetFactory;

public abstract class StatusBarEditorBasedWidgetFactory implements StatusBarWidgetFactory {
}
