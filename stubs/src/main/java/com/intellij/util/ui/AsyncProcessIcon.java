// Stand-in for the host API (com.intellij.util.ui.AsyncProcessIcon): only what the plug-in uses; shows a still spinner.
package com.intellij.util.ui;

import com.intellij.ui.AnimatedIcon;

import javax.swing.JLabel;

public class AsyncProcessIcon extends JLabel {
    public AsyncProcessIcon(String name) {
        super(new AnimatedIcon.Default());
        setName(name);
    }
}
