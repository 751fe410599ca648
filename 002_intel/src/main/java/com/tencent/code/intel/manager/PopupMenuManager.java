/*
 * Shows a short text as a popup at the mouse pointer and hides it automatically. show hides any
 * earlier popup, sets the shared label and displays the menu through runUiThreadSave, then
 * schedules dismiss after DEFAULT_SHOW_TIME. The singleton owns a single popup, label and pending
 * dismissal, so each show replaces the previous one.
 */
package com.tencent.code.intel.manager;

import com.intellij.ui.components.JBLabel;
import com.intellij.util.ui.JBUI;

import java.awt.Component;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.util.concurrent.ScheduledFuture;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class PopupMenuManager {
    private static volatile PopupMenuManager singleton;
    //默认显示时长
    private final static int DEFAULT_SHOW_TIME = 1000;
    private JPopupMenu popupMenu = new JPopupMenu();
    private JBLabel jbLabel = new JBLabel();
    /**
     * Pending auto-dismiss. Each show cancels it first, so an older timer cannot close a newer
     * popup early.
     */
    private ScheduledFuture<Object> scheduledFuture;

    public static PopupMenuManager getInstance() {
        if (singleton == null) {
            synchronized (PopupMenuManager.class) {
                if (singleton == null) {
                    singleton = new PopupMenuManager();
                }
            }
        }
        return singleton;
    }

    public PopupMenuManager() {
        jbLabel.setBorder(JBUI.Borders.empty(4));
        popupMenu.add(jbLabel);
    }

    public void show(String label, Component invoker) {
        try {
            dismiss();
            ThreadManager.getInstance().runUiThreadSave(() -> {
                jbLabel.setText(label);
                PointerInfo pointerInfo = MouseInfo.getPointerInfo();
                if (pointerInfo != null) {
                    Point pointerInfoInvoker = pointerInfo.getLocation();
                    // The pointer's screen coordinates are converted in place into invoker's
                    // coordinate space, which popupMenu.show expects. When getPointerInfo returns
                    // null, nothing is shown.
                    SwingUtilities.convertPointFromScreen(pointerInfoInvoker, invoker);
                    popupMenu.show(invoker, pointerInfoInvoker.x, pointerInfoInvoker.y);
                }
            });
            if (scheduledFuture != null) {
                scheduledFuture.cancel(true);
            }
            // The delay passed is DEFAULT_SHOW_TIME, 1000. The task returns null only because
            // executeDelay takes a value-returning callable.
            scheduledFuture = ThreadManager.getInstance().executeDelay(DEFAULT_SHOW_TIME, () -> {
                dismiss();
                return null;
            });
        } catch (Exception e) {
            LogManager.warn(PopupMenuManager.class, "show:" + e.toString());
        }

    }

    /**
     * Hides the popup but keeps the menu and label for reuse. Errors are logged as warnings, not
     * thrown.
     */
    public void dismiss() {
        try {
            ThreadManager.getInstance().runUiThreadSave(() -> {
                popupMenu.setVisible(false);
            });
        } catch (Exception e) {
            LogManager.warn(PopupMenuManager.class, "dismiss:" + e.toString());
        }


    }
}
