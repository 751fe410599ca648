// Stand-in for the host API (com.intellij.ide.IdeEventQueue): only what the plug-in uses.
package com.intellij.ide;

import java.awt.AWTEvent;
import java.awt.EventQueue;

public class IdeEventQueue {
    private static final IdeEventQueue INSTANCE = new IdeEventQueue();

    public static IdeEventQueue getInstance() {
        return INSTANCE;
    }

    /** The event the Swing thread is handling now, or null off that thread or between events. */
    public AWTEvent getTrueCurrentEvent() {
        return EventQueue.getCurrentEvent();
    }
}
