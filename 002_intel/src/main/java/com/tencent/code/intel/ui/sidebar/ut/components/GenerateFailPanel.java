/*
 * Shows a collapsible list of failed generation items under a header that holds a warning count, a
 * chevron and a clear action. The constructor first builds the component tree, then init switches
 * the list panel to a vertical BoxLayout, gives the header a rounded hover background and wires
 * the mouse handlers. setData stores the items, then rebuilds one warning row per item on the UI
 * thread and updates the count text. A click on the clear label sends a batch removal for the
 * stored items' project and then runs the callback set through setClearMethod. setData must run
 * before any click on clear, since that handler reads the stored list.
 */
package com.tencent.code.intel.ui.sidebar.ut.components;

import com.intellij.icons.AllIcons;
import com.intellij.ui.JBColor;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.ui.sidebar.ut.UnitTestService;
import com.tencent.code.intel.ui.sidebar.ut.beans.UTStatus;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.RoundRectangle2D;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.plaf.basic.BasicPanelUI;

public class GenerateFailPanel {
    private JPanel container;
    private JPanel generateFailedListDetailPanel;
    private JLabel generateFailExpand;
    private JLabel generateFailTotalLabel;
    private JLabel clearLabel;
    private JPanel expandLabel;
    private JPanel headerContainer;

    /**
     * Optional callback run after a clear click; it is skipped when null.
     */
    private Runnable runnable;

    private ArrayList<UTStatus.Info> data;

    /**
     * Passed unchanged as the type argument of the batch removal, and stays null until
     * setClearType is called.
     */
    private String clearType;

    public GenerateFailPanel() {
        setupUI();
        init();
    }

    public void setClearMethod(Runnable runnable) {
        this.runnable = runnable;
    }

    private void init() {
        generateFailTotalLabel.setIcon(AllIcons.General.Warning);

        // Replaces the one-cell grid layout set during setup, so each row added in setData stacks
        // top to bottom.
        var boxLayout = new BoxLayout(generateFailedListDetailPanel, BoxLayout.Y_AXIS);
        generateFailedListDetailPanel.setLayout(boxLayout);

        generateFailExpand.setIcon(AllIcons.General.ChevronUp);
        // The header is non-opaque and its UI fills only a rounded rectangle, so the square
        // corners stay transparent and the hover color shows with rounded edges.
        headerContainer.setOpaque(false);
        headerContainer.setUI(new BasicPanelUI() {
            @Override
            public void paint(Graphics g, JComponent c) {
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                int width = c.getWidth();
                int height = c.getHeight();
                // Width and height are reduced by 1 so the shape ends inside the component, e.g. a
                // 200 by 24 header fills 0..199 by 0..23 with arcs of 4.
                var roundedRectangle = new RoundRectangle2D.Float(0, 0, width - 1, height - 1, 4, 4);
                g2.setColor(headerContainer.getBackground());
                g2.fill(roundedRectangle);
                g2.dispose();
            }
        });

        // One listener is shared by the count label, the chevron and the spacer panel. Clicking
        // any of them toggles the list, and hovering over any of them highlights the header.
        var adapter = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The icon is chosen from the visibility before the toggle. A visible list gets
                // ChevronDown and is then hidden, while a hidden list gets ChevronUp and is shown,
                // matching the initial ChevronUp with the list visible.
                if (generateFailedListDetailPanel.isVisible()) {
                    generateFailExpand.setIcon(AllIcons.General.ChevronDown);
                } else {
                    generateFailExpand.setIcon(AllIcons.General.ChevronUp);
                }
                generateFailedListDetailPanel.setVisible(!generateFailedListDetailPanel.isVisible());
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                generateFailTotalLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
                generateFailExpand.setCursor(new Cursor(Cursor.HAND_CURSOR));
                headerContainer.setBackground(new JBColor(0xebecf0, 0x43454a));
                expandLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                generateFailTotalLabel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                generateFailExpand.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                headerContainer.setBackground(JBColor.PanelBackground);
                expandLabel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
        };
        generateFailExpand.addMouseListener(adapter);
        expandLabel.addMouseListener(adapter);
        generateFailTotalLabel.addMouseListener(adapter);

        clearLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only the first item's project path is sent, so the removal covers a single
                // project path. With an empty list no removal is sent, but the callback still
                // runs.
                if (!data.isEmpty()) {
                    UnitTestService.batchRemoveUt(data.get(0).getProject_path(), clearType, "error");
                }
                if (runnable != null) {
                    runnable.run();
                }
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                clearLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                clearLabel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
        });
    }

    public void setData(ArrayList<UTStatus.Info> data) {
        // The field is replaced at once on the calling thread, while the rows are rebuilt later on
        // the UI thread from the same list, so the caller must not change the list afterwards.
        this.data = data;
        ThreadManager.getInstance().runUiThread(() -> {
            generateFailedListDetailPanel.removeAll();
            for (UTStatus.Info item : data) {
                var l = new JLabel();
                l.setIcon(AllIcons.General.Warning);
                // Only the last path element is shown, and src_file must be non-null. Names longer
                // than 30 characters are cut, e.g. a 35-character name shows its first 30
                // characters followed by "...".
                String fileName = String.valueOf(Paths.get(item.getSrc_file()).getFileName());
                if (fileName.length() > 30) {
                    l.setText(fileName.substring(0, 30) + "...");
                } else {
                    l.setText(fileName);
                }
                // Hovering over a row shows the full error text.
                l.setToolTipText(item.getError_msg());
                l.setBorder(BorderFactory.createEmptyBorder(4, 7, 4, 8));
                generateFailedListDetailPanel.add(l);
            }
            // The localized format receives the item count, so the header always matches the rows
            // just built.
            generateFailTotalLabel.setText(String.format(LocaleManager.get("ui.ut.generate_failed_panel.failed_count"), data.size()));
        });
    }

    public JPanel getContainer() {
        return container;
    }

    public void setClearType(String clearType) {
        this.clearType = clearType;
    }

    // Builds the component tree laid out by the UI designer form.
    private void setupUI() {
        container = new JPanel();
        container.setLayout(new GridLayoutManager(2, 1, new Insets(4, 2, 4, 4), -1, 0, false, false));
        container.setAlignmentX(0.5f);
        container.setAutoscrolls(false);

        generateFailedListDetailPanel = new JPanel();
        generateFailedListDetailPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        container.add(generateFailedListDetailPanel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));

        headerContainer = new JPanel();
        // Four header columns: the count label, the chevron, a growing spacer panel that also
        // takes clicks, and the clear label at the right edge.
        headerContainer.setLayout(new GridLayoutManager(1, 4, new Insets(4, 7, 4, 8), -1, -1, false, false));
        container.add(headerContainer, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));

        generateFailTotalLabel = new JLabel();
        generateFailTotalLabel.setForeground(new Color(-866980));
        // Shows the raw format string until setData overwrites it with the formatted count.
        loadLabelText(generateFailTotalLabel,
                ResourceBundle.getBundle("strings/copilot").getString("ui.ut.generate_failed_panel.failed_count"));
        headerContainer.add(generateFailTotalLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));

        clearLabel = new JLabel();
        clearLabel.setForeground(new Color(-13273872));
        clearLabel.setText("\u6e05\u7a7a");
        headerContainer.add(clearLabel, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));

        expandLabel = new JPanel();
        expandLabel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        expandLabel.setOpaque(false);
        headerContainer.add(expandLabel, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));

        generateFailExpand = new JLabel();
        generateFailExpand.setText("");
        headerContainer.add(generateFailExpand, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    }

    public JComponent getRootComponent() {
        return container;
    }

    // Sets the label text, treating the first single '&' as the mnemonic marker and "&&" as a literal '&'.
    private void loadLabelText(JLabel label, String text) {
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        // For example, "&Save" gives the text "Save" with mnemonic 'S' at index 0. "A&&B" gives
        // "A&B" with no mnemonic, and a trailing lone '&' is dropped.
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) {
                    break;
                }
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        label.setText(result.toString());
        if (haveMnemonic) {
            label.setDisplayedMnemonic(mnemonic);
            label.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }
}
