/*
 * Cycles an eight-frame spinner icon on one label. A repeating Swing timer ticks every 300 ms, and
 * each tick hands the frame change to the IDE event queue; after every change the caller's refresh
 * callback runs so the host can repaint. Callers place the label from getIconLabel, then call
 * start, and later stop or dispose. Both start and stop do nothing when the timer is already in
 * that state.
 */
package com.tencent.code.intel.ui.component;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.ui.components.JBLabel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.Timer;

import org.jetbrains.annotations.NotNull;

public class ProgressIconAnimator implements ActionListener {
    /**
     * Milliseconds between frames, so one full turn through the eight frames takes 2.4 seconds.
     */
    private static final int ANIMATION_DELAY = 300;

    // 进度图标数组，包含8个步骤的图标
    private static final Icon[] PROGRESS_ICONS = {
            AllIcons.Process.Step_1,
            AllIcons.Process.Step_2,
            AllIcons.Process.Step_3,
            AllIcons.Process.Step_4,
            AllIcons.Process.Step_5,
            AllIcons.Process.Step_6,
            AllIcons.Process.Step_7,
            AllIcons.Process.Step_8
    };

    private final JBLabel iconLabel;
    private final Timer timer;
    /**
     * Index of the frame now shown, always kept in 0..7 by the wrap in updateIcon.
     */
    private int currentIconIndex;
    private final Runnable refreshCallback;

    public ProgressIconAnimator(@NotNull Runnable refreshCallback) {
        this.currentIconIndex = 0;
        this.iconLabel = new JBLabel(PROGRESS_ICONS[0]);
        this.timer = new Timer(ANIMATION_DELAY, this);
        this.timer.setRepeats(true);
        this.refreshCallback = refreshCallback;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ApplicationManager.getApplication().invokeLater(this::updateIcon);
    }

    private void updateIcon() {
        // Wraps after the last frame, e.g. index 7 becomes (7 + 1) % 8 = 0.
        currentIconIndex = (currentIconIndex + 1) % PROGRESS_ICONS.length;
        iconLabel.setIcon(PROGRESS_ICONS[currentIconIndex]);
        if (refreshCallback != null) {
            refreshCallback.run();
        }
    }

    public void start() {
        if (!timer.isRunning()) {
            // A zero initial delay makes the first frame advance at once on start, rather than
            // after 300 ms.
            timer.setInitialDelay(0);
            timer.start();
        }
    }

    public void stop() {
        if (timer.isRunning()) {
            timer.stop();
        }
    }

    public void setVisible(boolean visible) {
        iconLabel.setVisible(visible);
    }

    public JBLabel getIconLabel() {
        return iconLabel;
    }

    public void dispose() {
        stop();
    }
}
