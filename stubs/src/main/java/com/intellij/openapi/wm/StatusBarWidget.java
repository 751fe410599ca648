// Stand-in for the host API (com.intellij.openapi.wm.StatusBarWidget): only what the plug-in uses.
package com.intellij.openapi.wm;

import com.intellij.openapi.Disposable;
import com.intellij.util.Consumer;

import java.awt.event.MouseEvent;

public interface StatusBarWidget extends Disposable {
    String ID();

    /** How a widget without its own component is drawn: a text, its tooltip and what a click does. */
    default WidgetPresentation getPresentation() {
        return null;
    }

    default void install(StatusBar statusBar) {
    }

    @Override
    default void dispose() {
    }

    interface WidgetPresentation {
        default String getTooltipText() {
            return null;
        }

        default String getShortcutText() {
            return null;
        }

        default Consumer<MouseEvent> getClickConsumer() {
            return null;
        }
    }

    interface TextPresentation extends WidgetPresentation {
        String getText();

        float getAlignment();
    }
}
