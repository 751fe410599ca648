/*
 * Renders one in-progress generation item as a 30-pixel row: the generated file's name, a circular
 * progress bar, a percentage or waiting text, and a close icon. The constructor sets the first
 * state from the item's status and progress text, and setValue updates it later, treating 0 as
 * waiting. Clicking close runs the callback given to setCloseMethod, then asks UnitTestService to
 * remove the item by project path, type and id. Panels compare equal when their items share an id,
 * so a collection of rows can match an updated item to its existing row.
 */
package com.tencent.code.intel.ui.sidebar.ut.components;

import com.intellij.ui.JBColor;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.ui.sidebar.ut.UnitTestService;
import com.tencent.code.intel.ui.sidebar.ut.beans.UTStatus;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.nio.file.Paths;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class GenerateProgressFileItemPanel {
    private JProgressBar progressBar;
    private JPanel itemContainer;
    private JLabel progressJLabel;
    private JLabel closeJLabel;
    private JLabel fileNameLabel;

    private Runnable closedRunnable;

    private UTStatus.Info info;

    public GenerateProgressFileItemPanel(UTStatus.Info info) {
        this.info = info;
        setupUI();
        progressBar.setUI(new ProgressCircleUI());
        progressBar.setVisible(false);
        progressBar.setForeground(new JBColor(new Color(0x40c8ae), new Color(0x40c8ae)));
        // Status must be non-null. Any other status shows the bar with the raw progress text, e.g.
        // "45%" sets the bar to 45. An empty string sets 0, and text that is not digits followed
        // by '%' makes parseInt throw.
        if (this.info.getStatus().equals("waiting")) {
            progressJLabel.setText(LocaleManager.get("ui.ut.project_panel.waiting"));
            progressBar.setVisible(false);
        } else {
            progressJLabel.setText(this.info.getProgress_percentage());
            progressBar.setVisible(true);
            if (this.info.getProgress_percentage().isEmpty()) {
                progressBar.setValue(0);
            } else {
                progressBar.setValue(Integer.parseInt(this.info.getProgress_percentage().replace("%", "")));
            }
        }
        // Uses generated_file rather than src_file. Names over 30 characters are cut to 30
        // followed by "...", and only those get the full name as a tooltip.
        String fileName = String.valueOf(Paths.get(this.info.getGenerated_file()).getFileName());
        if (fileName.length() > 30) {
            fileNameLabel.setText(fileName.substring(0, 30) + "...");
            fileNameLabel.setToolTipText(fileName);
        } else {
            fileNameLabel.setText(fileName);
        }
        // Replaces the 24-pixel preferred and maximum heights from setup with 30 while keeping the
        // widths.
        itemContainer.setPreferredSize(new Dimension(itemContainer.getPreferredSize().width, 30));
        itemContainer.setMaximumSize(new Dimension(itemContainer.getMaximumSize().width, 30));
        closeJLabel.setIcon(SdkIcons.COPILOT_CHAT_CODE_APPLY_TO_CANCEL);
        closeJLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // closedRunnable must be set before a click, since it runs without a null check.
                // It runs before the removal request is sent.
                closedRunnable.run();
                UnitTestService.removeUt(info.getProject_path(), info.getType(), info.getId());
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                closeJLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                closeJLabel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
        });
    }

    public void setValue(int value) {
        // Zero means waiting, e.g. setValue(0) hides the bar and shows the waiting text, while
        // setValue(60) shows "60%" with the bar at 60.
        if (value == 0) {
            progressJLabel.setText(LocaleManager.get("ui.ut.project_panel.waiting"));
            progressBar.setVisible(false);
        } else {
            progressJLabel.setText(value + "%");
            progressBar.setValue(value);
            progressBar.setVisible(true);
        }
    }

    public void setCloseMethod(Runnable runnable) {
        this.closedRunnable = runnable;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GenerateProgressFileItemPanel that = (GenerateProgressFileItemPanel) o;
        // Compares item ids only; the other panel's item id must be non-null.
        return that.getInfo().getId().equals(this.info.getId());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(info.getId());
    }

    public JPanel getItemContainer() {
        return itemContainer;
    }

    public UTStatus.Info getInfo() {
        return info;
    }

    // Builds the component tree laid out by the UI designer form.
    private void setupUI() {
        itemContainer = new JPanel();
        // Five columns: the file name capped at 256 pixels wide, a growing spacer, the 20 by 20
        // progress circle, the percentage text and the close icon.
        itemContainer.setLayout(new GridLayoutManager(1, 5, new Insets(0, 0, 0, 0), -1, -1, false, false));
        itemContainer.setMaximumSize(new Dimension(Integer.MAX_VALUE, 24));
        itemContainer.setMinimumSize(new Dimension(80, 24));
        itemContainer.setPreferredSize(new Dimension(200, 24));

        progressBar = new JProgressBar();
        itemContainer.add(progressBar, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED,
                new Dimension(20, 20), new Dimension(25, 20), new Dimension(20, 20)));

        progressJLabel = new JLabel();
        progressJLabel.setText("0%");
        itemContainer.add(progressJLabel, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));

        closeJLabel = new JLabel();
        closeJLabel.setText("");
        itemContainer.add(closeJLabel, new GridConstraints(0, 4, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED,
                new Dimension(20, 20), new Dimension(20, 20), new Dimension(20, 20)));

        fileNameLabel = new JLabel();
        fileNameLabel.setText("xxx_test.go");
        itemContainer.add(fileNameLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, new Dimension(256, -1)));

        itemContainer.add(new Spacer(), new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
    }

    public JComponent getRootComponent() {
        return itemContainer;
    }
}
