/*
 * Animates a label by appending zero to three dots to fixed text every 500 ms. start and stop only
 * control the Swing timer, whose ticks run on the event dispatch thread.
 */
package com.tencent.code.intel.ui.pane;

import com.intellij.ui.components.JBLabel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

public class LoadingLabel extends JBLabel {

    private static final int MAX_DOTS = 3;

    private int dotCount = 0;
    private Timer timer;

    public LoadingLabel(final String text) {
        super(text);
        timer = new Timer(500, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                StringBuilder sb = new StringBuilder(text);
                for (int i = 0; i < dotCount; i++) {
                    sb.append(".");
                }
                setText(sb.toString());
                // dotCount cycles 0, 1, 2, 3, 0. stop does not reset it, so a restart resumes
                // mid-cycle.
                dotCount = (dotCount + 1) % (MAX_DOTS + 1);
            }
        });
    }

    public void start() {
        timer.start();
    }

    public void stop() {
        timer.stop();
    }
}
