// Stand-in for the host API (com.intellij.openapi.editor.ScrollingModel): only what the plug-in uses.
package com.intellij.openapi.editor;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.event.VisibleAreaListener;

import java.awt.Rectangle;

public interface ScrollingModel {
    Rectangle getVisibleArea();

    void scrollTo(LogicalPosition position, ScrollType scrollType);

    void scrollToCaret(ScrollType scrollType);

    void addVisibleAreaListener(VisibleAreaListener listener);

    void addVisibleAreaListener(VisibleAreaListener listener, Disposable parentDisposable);

    void removeVisibleAreaListener(VisibleAreaListener listener);
}
