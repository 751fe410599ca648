/*
 * Shows one finished unit-test generation record as a fixed-height, rounded row with the test file
 * name and generation time, and opens the generated file when the row is clicked. The constructor
 * first builds the widgets, then fills them from the record and attaches hover and click listeners
 * to the row and to its hidden locate icon. Both click paths look the file up in the virtual file
 * system, act on the first open project and then send a view report built from the same record.
 * Panels compare equal by record id.
 */
package com.tencent.code.intel.ui.sidebar.ut.components;

import com.intellij.icons.AllIcons;
import com.intellij.ide.projectView.ProjectView;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.ui.JBColor;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.IconUtil;
import com.tencent.code.intel.bean.request.Rpc.ut.UnitTestReportEvents;
import com.tencent.code.intel.bean.request.Rpc.ut.UnitTestReportRpcRequest;
import com.tencent.code.intel.bean.request.Rpc.ut.UnitTestViewEntry;
import com.tencent.code.intel.common.LspMethods;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.UnitTestReportManager;
import com.tencent.code.intel.ui.sidebar.ut.beans.UTStatus;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.RoundRectangle2D;
import java.io.File;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Objects;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicPanelUI;

public class ProjectGenerateCompleteItemPanel {
    private JPanel container;
    private JLabel fileName;
    private JLabel time;

    private JLabel openIcon;

    private UTStatus.Info info;

    /**
     * The layout setup must run first because it assigns container, fileName, time and openIcon;
     * every later line in the constructor dereferences them.
     */
    public ProjectGenerateCompleteItemPanel(UTStatus.Info info) {
        setupUI();
        this.fileName.setIcon(AllIcons.General.ChevronRight);
        this.fileName.setIconTextGap(0);
        this.info = info;
        // The row is made non-opaque so Swing does not fill a square background; the custom UI
        // below paints the only background, with rounded corners.
        this.container.setOpaque(false);
        this.openIcon.setIcon(AllIcons.General.OpenDisk);
        this.container.setUI(new BasicPanelUI() {
            @Override
            public void paint(Graphics g, JComponent c) {
                // A copy of the Graphics is drawn on and then disposed, so the antialiasing hint
                // does not leak into the caller's Graphics.
                Graphics2D g2 = (Graphics2D) g.create();
                // 启用抗锯齿
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                int width = c.getWidth();
                int height = c.getHeight();
                // 设置圆角半径
                RoundRectangle2D roundedRectangle = new RoundRectangle2D.Float(0, 0, width - 1, height - 1, 4.0f, 4.0f);
                g2.setColor(container.getBackground());
                g2.fill(roundedRectangle);
                g2.dispose();
            }
        });
        // Only the height is pinned to 48 for both preferred and maximum size; the width the
        // layout computed is kept.
        this.container.setPreferredSize(new Dimension(container.getPreferredSize().width, 48));
        this.container.setMaximumSize(new Dimension(container.getMaximumSize().width, 48));

        // Only the last path element is shown, e.g. "/src/foo/bar_test.go" gives "bar_test.go";
        // String.valueOf turns a null name, as from a root path, into "null".
        String name = String.valueOf(Paths.get(this.info.getTest_file()).getFileName());
        this.fileName.setText(name);
        this.time.setText(String.format(LocaleManager.get("ui.ut.toBeAdopted.generated_time"), this.info.getGenerate_date()));

        this.container.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The URL is built from the generated file, not the test file shown in the label;
                // if the virtual file system has no such file, the click does nothing.
                var filePath = "file://" + info.getGenerated_file();
                VirtualFile file =
                    VirtualFileManager.getInstance().findFileByUrl(filePath);
                LogManager.info(ProjectGenerateCompleteItemPanel.class, "filePath:" + filePath);
                if (file != null) {

                    Project[] openProjects = ProjectManager.getInstance().getOpenProjects();
                    if (openProjects.length > 0) {
                        // The editor opens in the first open project only, and a view report is
                        // sent only after the file is found and a project exists.
                        FileEditorManager.getInstance(openProjects[0]).openFile(file, true);
                        reportView(UnitTestViewEntry.CARD);
                    }
                }
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                JBColor forceColor = new JBColor(new Color(3503344), new Color(3503344));
                fileName.setForeground(forceColor);
                fileName.setIcon(IconUtil.colorize(
                    AllIcons.General.ChevronRight, forceColor
                ));
                container.setCursor(new Cursor(Cursor.HAND_CURSOR));
                container.setBackground(new JBColor(15461616, 4408650));
                // The locate icon is only visible while the pointer is over the row.
                openIcon.setVisible(true);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                JBColor normalColor = new JBColor(new Color(0), new Color(14672358));
                fileName.setForeground(normalColor);
                fileName.setIcon(IconUtil.colorize(
                    AllIcons.General.ChevronRight, normalColor
                ));
                container.setBackground(JBColor.PanelBackground);
                container.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                openIcon.setVisible(false);
            }
        });

        // Moving onto the icon sends the row a mouseExited, which hides the icon and resets the
        // highlight; this listener's mouseEntered shows it again and restores the text highlight.
        this.openIcon.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                var filePath = "file://" + info.getGenerated_file();
                VirtualFile file =
                    VirtualFileManager.getInstance().findFileByUrl(filePath);
                if (file != null) {
                    Project[] projectList = ProjectManager.getInstance().getOpenProjects();
                    if (projectList.length > 0) {
                        ProjectView projectView = ProjectView.getInstance(projectList[0]);
                        // The file is selected in the project tree first and then opened in the
                        // editor, so both views point at it; the report uses the same CARD entry
                        // as a row click.
                        projectView.select(null, file, true);
                        FileEditorManager.getInstance(projectList[0]).openFile(file, true);
                        reportView(UnitTestViewEntry.CARD);

                    }
                }
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                JBColor forceColor = new JBColor(new Color(3503344), new Color(3503344));
                fileName.setForeground(forceColor);
                fileName.setIcon(IconUtil.colorize(
                    AllIcons.General.ChevronRight, forceColor
                ));
                openIcon.setCursor(new Cursor(Cursor.HAND_CURSOR));
                container.setBackground(JBColor.PanelBackground);
                openIcon.setVisible(true);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                JBColor normalColor = new JBColor(new Color(0), new Color(14672358));
                fileName.setForeground(normalColor);
                fileName.setIcon(IconUtil.colorize(
                    AllIcons.General.ChevronRight, normalColor
                ));
                container.setBackground(JBColor.PanelBackground);
                openIcon.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                openIcon.setVisible(false);
            }
        });

    }

    /**
     * Checks the test file path on the local disk, not the generated file that the click handlers
     * open.
     */
    public boolean isExists() {
        return new File(info.getTest_file()).exists();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        var that = (ProjectGenerateCompleteItemPanel) o;
        // Two panels are equal when their records share an id, so a collection of panels holds one
        // per record.
        return that.info.getId().equals(this.info.getId());
    }

    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 for a null id, consistent with equality on the id.
        return Objects.hashCode(info.getId());
    }

    private void reportView(UnitTestViewEntry entry) {
        var projects = ProjectManager.getInstance().getOpenProjects();
        // With no open project there is nothing to attach the request to, so no report is sent.
        if (projects.length == 0) {
            return;
        }
        UnitTestReportManager.report(
            () -> {
                var payload = new HashMap<String, String>();
                payload.put("entry", entry.toString());
                payload.put("language", info.getLang());
                payload.put("generateMethod", info.getScene());
                // "update" when the test file already exists on disk, otherwise "add"; the check
                // runs when the supplier is invoked.
                payload.put("generateType", new File(this.info.getTest_file()).exists() ? "update" : "add");
                payload.put("originFilePath", info.getSrc_file());
                payload.put("unitTestFilePath", info.getTest_file());
                payload.put("promptId", this.info.getRequest_id());
                payload.put("model", this.info.getModel());
                payload.put("generateDate", this.info.getGenerate_date());

                return UnitTestReportRpcRequest.buildRequest(
                    new UnitTestReportRpcRequest.Params(
                        UnitTestReportEvents.GF_COPILOT_UNIT_TEST_VIEW,
                        payload
                    ),
                    projects[0],
                    LspMethods.GFUnitTestReport
                );
            }
        );
    }

    /**
     * Same panel as getRootComponent; callers add this to their list.
     */
    public JPanel getContainer() {
        return container;
    }

    public UTStatus.Info getInfo() {
        return info;
    }

    // Builds the form layout: file name, generation time and the "locate" icon
    private void setupUI() {
        JPanel panel = new JPanel();
        container = panel;
        // Three rows by three columns with insets of 2 top, 10 left, 4 bottom, 6 right; row 0
        // holds the name, row 1 the time and the icon, row 2 a vertical spacer.
        panel.setLayout(new GridLayoutManager(3, 3, new Insets(2, 10, 4, 6), -1, -1, false, false));
        JLabel fileNameLabel = new JLabel();
        fileName = fileNameLabel;
        // The LEFT text position puts the text to the left of the chevron icon set in the
        // constructor.
        fileNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        fileNameLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        // Placeholder text only; the constructor replaces it with the real file name.
        fileNameLabel.setText("Ut_test.go");
        panel.add(fileNameLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        panel.add(new Spacer(), new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        panel.add(new Spacer(), new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        JLabel timeLabel = new JLabel();
        time = timeLabel;
        loadLabelText(timeLabel,
                ResourceBundle.getBundle("strings/copilot").getString("ui.ut.toBeAdopted.generated_time"));
        // The time label spans columns 0 and 1, leaving column 2 of that row for the icon.
        panel.add(timeLabel, new GridConstraints(1, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        JLabel openIconLabel = new JLabel();
        openIcon = openIconLabel;
        openIconLabel.setText("");
        openIconLabel.setToolTipText("\u5b9a\u4f4d\u5230");
        // Hidden until the pointer enters the row or the icon.
        openIconLabel.setVisible(false);
        panel.add(openIconLabel, new GridConstraints(1, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    }

    public JComponent getRootComponent() {
        return container;
    }

    // Sets the label text, treating the first single '&' as the mnemonic marker
    private void loadLabelText(JLabel label, String text) {
        // Walks the text once, copying characters and dropping each '&' that acts as an escape.
        // "&Save && exit" becomes "Save & exit" with mnemonic 'S' at index 0: the first '&' is
        // skipped and 'S' recorded at buffer length 0, while "&&" copies the second '&' without
        // making it a mnemonic.
        StringBuffer buffer = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int index = 0; index < text.length(); index++) {
            if (text.charAt(index) == '&') {
                index++;
                // A trailing lone '&' is dropped and ends the loop.
                if (index == text.length()) {
                    break;
                }
                if (!haveMnemonic && text.charAt(index) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(index);
                    // The index is taken from the buffer, not the source, so it counts only
                    // characters that remain after '&' markers are removed.
                    mnemonicIndex = buffer.length();
                }
            }
            buffer.append(text.charAt(index));
        }
        label.setText(buffer.toString());
        // The mnemonic is set only when one was found, so labels without a '&' marker keep their
        // default.
        if (haveMnemonic) {
            label.setDisplayedMnemonic(mnemonic);
            label.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }
}
