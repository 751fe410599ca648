package com.tencent.code.intel.ui.sidebar.ut.components;

import com.intellij.diff.DiffContentFactory;
import com.intellij.diff.DiffManager;
import com.intellij.diff.contents.DiffContent;
import com.intellij.diff.editor.DiffRequestProcessorEditor;
import com.intellij.diff.requests.SimpleDiffRequest;
import com.intellij.icons.AllIcons;
import com.intellij.ide.ui.laf.darcula.ui.DarculaCheckBoxUI;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.ui.JBColor;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.IconUtil;
import com.tencent.code.intel.bean.request.Rpc.ut.UnitTestAcceptEntry;
import com.tencent.code.intel.bean.request.Rpc.ut.UnitTestReportEvents;
import com.tencent.code.intel.bean.request.Rpc.ut.UnitTestReportRpcRequest;
import com.tencent.code.intel.bean.request.Rpc.ut.UnitTestViewEntry;
import com.tencent.code.intel.common.LspMethods;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.manager.UnitTestReportManager;
import com.tencent.code.intel.ui.sidebar.ut.UnitTestService;
import com.tencent.code.intel.ui.sidebar.ut.beans.UTStatus;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicPanelUI;

import org.jetbrains.annotations.NotNull;

public class ToBeAdoptedItem {

    private JCheckBox checkbox;
    private JPanel containerJpanel;
    private JLabel moreJLabel;
    private JLabel lineCoverage;
    private JLabel caseCount;
    private JLabel lineCoverageTitle;
    private JLabel caseCountTitle;
    private JLabel generatedTime;
    private JLabel fileName;
    private final JPopupMenu popupMenu;
    private UTStatus.Info info;
    //删除回调
    private Runnable deleteRunnable;
    //选择回调
    private Runnable onSelectedRunnable;
    //采纳成功时的生成类型
    private String adoptedType;

    public ToBeAdoptedItem(UTStatus.Info info) {
        setupUI();
        popupMenu = new JPopupMenu();
        this.info = info;
        fileName.setIcon(com.intellij.icons.AllIcons.General.ChevronRight);

        containerJpanel.setOpaque(false);
        containerJpanel.setUI(new BasicPanelUI() {
            final int dividingHeight = 3; // 分割线的高度

            @Override
            public void paint(Graphics g, JComponent c) {
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                int width = c.getWidth();
                int height = c.getHeight();

                // 绘制圆角矩形
                RoundRectangle2D roundedRectangle = new RoundRectangle2D.Float(0, 0, width - 1, height - 1 - dividingHeight, 6, 6);
                g2.setColor(containerJpanel.getBackground());
                g2.fill(roundedRectangle);

                // 绘制灰色的分割线
                g2.setColor(JBColor.PanelBackground);
                g2.fill(new Rectangle2D.Float(0, height - 1 - dividingHeight, width-1, dividingHeight));

                g2.dispose();
            }

        });


        checkbox.setBackground(new JBColor(0xffffff, 0x393B40));
        containerJpanel.setPreferredSize(new Dimension(containerJpanel.getPreferredSize().width, 70));
        containerJpanel.setMaximumSize(new Dimension(containerJpanel.getMaximumSize().width, 70));

        containerJpanel.setBackground(new JBColor(0xffffff, 0x393B40));
        generatedTime.setForeground(new JBColor(0x818594, 0x6F737A));

        checkbox.addItemListener(e -> onSelectedRunnable.run());
        //初始化数据
        setLineCoverage(this.info.getCoverage_data().getBuild_passed_function_line_coverage() * 100);
        setCaseCount(this.info.getCoverage_data().getTotal_case_num());

        setGeneratedTime(this.info.getGenerate_date());
        String fileNamePath = String.valueOf(Paths.get(this.info.getGenerated_file()).getFileName());
        //超出长度隐藏
        if (fileNamePath.length() > 30) {
            fileName.setText(fileNamePath.substring(0, 30) + "...");
            fileName.setToolTipText(fileNamePath);
        } else {
            fileName.setText(fileNamePath);
        }

        checkbox.setOpaque(false);
        checkbox.setUI(new DarculaCheckBoxUI() {
            @Override
            public void paint(Graphics graphics, JComponent c) {
                Graphics2D g = (Graphics2D) graphics;
                AbstractButton b = (AbstractButton) c;

                Rectangle iconRect = new Rectangle();
                iconRect.y += 2;
                drawCheckIcon(c, g, b, iconRect, b.isSelected(), b.isEnabled());
                String text = b.getText();
                Rectangle textRect = new Rectangle();

                // 最终得到居中文字的起始点
                final int offset = (54 - text.length() * b.getFont().getSize()) / 2;

                g.drawString(text, textRect.x + 24 + offset,
                        textRect.y + g.getFontMetrics().getAscent() + 2);
                g.setColor(c.getForeground());
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g.drawRoundRect(textRect.x + 24, textRect.y + 1,
                        54, 20, 20, 20);
            }
        });


        containerJpanel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                viewUnitTestFile();
                reportView(UnitTestViewEntry.CARD);
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                JBColor forceColor = new JBColor(0x3574F0, 0x3574F0);
                containerJpanel.setBackground(new JBColor(0xEBECF0, 0x43454A));
                checkbox.setBackground(new JBColor(0xEBECF0, 0x43454A));
                fileName.setIcon(IconUtil.colorize(com.intellij.icons.AllIcons.General.ChevronRight, forceColor));
                fileName.setForeground(forceColor);
                containerJpanel.setCursor(new Cursor(Cursor.HAND_CURSOR));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                JBColor normalColor = new JBColor(0x00, 0xDFE1E6);
                containerJpanel.setBackground(new JBColor(0xffffff, 0x393B40));
                checkbox.setBackground(new JBColor(0xffffff, 0x393B40));
                containerJpanel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                fileName.setIcon(IconUtil.colorize(com.intellij.icons.AllIcons.General.ChevronRight, normalColor));
                fileName.setForeground(normalColor);
            }
        });
        if (!new File(this.info.getTest_file()).exists()) {
            checkbox.setText(LocaleManager.get("ui.ut.toBeAdopted.added_tips"));
            checkbox.setForeground(new JBColor(0x3574F0, 0x3574F0));
        }

        initMoreMenu();
    }

    private void viewUnitTestFile() {
        ThreadManager.getInstance().runThread(() -> {
            Project[] projects = ProjectManager.getInstance().getOpenProjects();
            if (projects.length > 0) {
                DiffContentFactory contentFactory = DiffContentFactory.getInstance();
                VirtualFile generatedFile = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(new File(info.getGenerated_file()));
                VirtualFile testFile = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(new File(info.getTest_file()));
                if (generatedFile == null) {
                    return;
                }
                Project project = projects[0];
                FileEditorManager fileEditorManager = FileEditorManager.getInstance(project);
                if (testFile == null) {
                    ThreadManager.getInstance().runUiThread(() -> {
                        fileEditorManager.openFile(generatedFile, true);
                    });
                } else {
                    // 检查是否已经有一个相同的文件在比较器中打开
                    FileEditor[] openEditors = fileEditorManager.getAllEditors();
                    boolean diffAlreadyOpen = false;

                    for (FileEditor editor : openEditors) {
                        if (editor instanceof DiffRequestProcessorEditor) {
                            DiffRequestProcessorEditor diffRequestProcessorEditor = (DiffRequestProcessorEditor) editor;
                            List<VirtualFile> files = diffRequestProcessorEditor.getFilesToRefresh();
                            if (files.size() != 2) {
                                continue;
                            }
                            if (files.get(0).getPath().equals(testFile.getPath())
                                    && files.get(1).getPath().equals(generatedFile.getPath())) {
                                diffAlreadyOpen = true;
                                ThreadManager.getInstance().runUiThread(() -> {
                                    fileEditorManager.openFile(editor.getFile(), true);
                                });
                                break;
                            }
                        }
                    }
                    // 如果没有现有的文件在比较器中打开，则打开新的比较
                    if (!diffAlreadyOpen) {
                        DiffContent content1 = contentFactory.create(project, testFile);
                        DiffContent content2 = contentFactory.create(project, generatedFile);
                        SimpleDiffRequest diffRequest = new SimpleDiffRequest(testFile.getName(), content1, content2, "旧", "新");
                        ThreadManager.getInstance().runUiThread(() -> {
                            DiffManager.getInstance().showDiff(project, diffRequest);
                        });
                    }
                }

            }
        });
    }

    private void initMoreMenu() {
        moreJLabel.setIcon(IconUtil.colorize(SdkIcons.COPILOT_CODE_REVIEW_MORE_STROKE,
                new JBColor(0x9DA0A8, 0xCED0D6)));

        JMenuItem adoptedUnitFile = getAdoptedMenuItem();
        JMenuItem viewUnitFile = new JMenuItem(LocaleManager.get("ui.ut.toBeAdopted.menu_item_view_unit_test_file"));
        viewUnitFile.addActionListener(e -> {
            viewUnitTestFile();
            reportView(UnitTestViewEntry.MORE_OPEARTION);
        });
        JMenuItem deleteContent = new JMenuItem(LocaleManager.get("ui.ut.toBeAdopted.menu_item_view_delete_test_file"));
        deleteContent.addActionListener((e -> delete()));
        JMenuItem excludeFile = new JMenuItem(LocaleManager.get("ui.ut.toBeAdopted.menu_item_view_exclude_file"));
        excludeFile.addActionListener(e -> {
        });
        popupMenu.add(adoptedUnitFile);
        popupMenu.add(viewUnitFile);
        popupMenu.addSeparator();
        popupMenu.add(deleteContent);
        popupMenu.add(excludeFile);

        moreJLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                popupMenu.show(e.getComponent(), e.getX(), e.getY());
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                moreJLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                moreJLabel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
        });
    }

    @NotNull
    private JMenuItem getAdoptedMenuItem() {
        JMenuItem adoptedUnitFile = new JMenuItem(LocaleManager.get("ui.ut.toBeAdopted.menu_item_adopt"));
        adoptedUnitFile.addActionListener(e -> {
            adopt();
            if (adoptedType != null) {
                reportAccept(UnitTestAcceptEntry.MORE_OPEARTION);
            }
        });
        return adoptedUnitFile;
    }


    public void setLineCoverage(float lineCoverage) {
        this.lineCoverage.setText(String.format("%.2f", lineCoverage) + "%");
    }

    public void adopt(boolean isBatch) {
        adopt();
        if (adoptedType != null) {
            reportAccept(UnitTestAcceptEntry.BATCH);
        }
    }

    public void adopt() {
        adoptedType = null;
        Project[] projects = ProjectManager.getInstance().getOpenProjects();
        if (projects.length == 0) {
            return;
        }
        WriteCommandAction.runWriteCommandAction(projects[0], () -> {
            String generatedFilePath = "file://" + info.getGenerated_file();
            String testFilePath = "file://" + info.getTest_file();
            try {
                VirtualFile generatedVirtualFile = VirtualFileManager.getInstance().findFileByUrl(generatedFilePath);
                if (generatedVirtualFile == null) {
                    return;
                }
                String fileContent = VfsUtilCore.loadText(generatedVirtualFile);
                VirtualFile testFile = VirtualFileManager.getInstance().findFileByUrl(testFilePath);
                String type = testFile == null ? "add" : "update";
                if (testFile == null) {
                    VirtualFile targetDirectory = VfsUtil.createDirectoryIfMissing(new File(info.getTest_file()).getParentFile().getPath());
                    testFile = targetDirectory.createChildData(null, String.valueOf(Paths.get(info.getTest_file()).getFileName()));
                    testFile.setCharset(StandardCharsets.UTF_8);
                }
                testFile.setWritable(true);
                testFile.setBinaryContent(fileContent.getBytes(StandardCharsets.UTF_8));
                testFile.refresh(false, false);
                adoptedType = type;
                delete();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        });
    }

    public void setCaseCount(int caseCount) {
        this.caseCount.setText(caseCount + "");
    }

    public void setGeneratedTime(String time) {
        generatedTime.setText(String.format(LocaleManager.get("ui.ut.toBeAdopted.generated_time"), time));
    }

    public void setCheckbox(boolean selected) {
        checkbox.setSelected(selected);
    }

    /**
     * 是否选中
     */
    public boolean isSelected() {
        return checkbox.isSelected();
    }

    /**
     * 删除
     */
    public void delete() {
        ThreadManager.getInstance().runThread(() -> {
            UnitTestService.removeUt(info.getProject_path(), info.getType(), info.getId());
        });
        if (deleteRunnable != null) {
            deleteRunnable.run();
        }
        reportDelete();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ToBeAdoptedItem that = (ToBeAdoptedItem) o;
        return that.getInfo().getId().equals(this.info.getId());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(info.getId());
    }


    /**
     * 查看单元测试的上报
     */
    private void reportView(UnitTestViewEntry entry) {
        Project[] projects = ProjectManager.getInstance().getOpenProjects();
        if (projects.length == 0) {
            return;
        }
        UnitTestReportManager.report(() -> {
            HashMap<String, String> payload = new HashMap<>();
            payload.put("entry", entry.toString());
            payload.put("language", info.getLang());
            payload.put("generateMethod", info.getScene());
            payload.put("generateType", new File(info.getTest_file()).exists() ? "update" : "add");
            payload.put("originFilePath", info.getSrc_file());
            payload.put("unitTestFilePath", info.getTest_file());
            payload.put("promptId", info.getRequest_id());
            payload.put("model", info.getModel());
            payload.put("generateDate", info.getGenerate_date());
            return UnitTestReportRpcRequest.buildRequest(new UnitTestReportRpcRequest.Params(UnitTestReportEvents.GF_COPILOT_UNIT_TEST_VIEW, payload), projects[0], LspMethods.GFUnitTestReport);
        });

    }

    /**
     * 采纳单元测试的上报
     */
    private void reportAccept(UnitTestAcceptEntry entry) {
        Project[] projects = ProjectManager.getInstance().getOpenProjects();
        if (projects.length == 0) {
            return;
        }
        String generateType = adoptedType;
        UnitTestReportManager.report(() -> {
            HashMap<String, String> payload = new HashMap<>();
            payload.put("entry", entry.toString());
            payload.put("language", info.getLang());
            payload.put("generateMethod", info.getScene());
            payload.put("generateType", generateType);
            payload.put("originFilePath", info.getSrc_file());
            payload.put("unitTestFilePath", info.getTest_file());
            payload.put("promptId", info.getRequest_id());
            payload.put("model", info.getModel());
            payload.put("generateDate", info.getGenerate_date());
            return UnitTestReportRpcRequest.buildRequest(new UnitTestReportRpcRequest.Params(UnitTestReportEvents.GF_COPILOT_UNIT_TEST_ACCEPT, payload), projects[0], LspMethods.GFUnitTestReport);
        });

    }

    /**
     * 删除单元测试的上报
     */
    private void reportDelete() {
        Project[] projects = ProjectManager.getInstance().getOpenProjects();
        if (projects.length == 0) {
            return;
        }
        UnitTestReportManager.report(() -> {
            HashMap<String, String> payload = new HashMap<>();
            payload.put("language", info.getLang());
            payload.put("generateMethod", info.getScene());
            payload.put("generateType", new File(info.getTest_file()).exists() ? "update" : "add");
            payload.put("originFilePath", info.getSrc_file());
            payload.put("unitTestFilePath", info.getTest_file());
            payload.put("promptId", info.getRequest_id());
            payload.put("model", info.getModel());
            payload.put("generateDate", info.getGenerate_date());
            return UnitTestReportRpcRequest.buildRequest(new UnitTestReportRpcRequest.Params(UnitTestReportEvents.GF_COPILOT_UNIT_TEST_DELETE, payload), projects[0], LspMethods.GFUnitTestReport);
        });
    }

    public JPanel getContainerJpanel() {
        return containerJpanel;
    }

    public UTStatus.Info getInfo() {
        return info;
    }

    public void setDeleteRunnable(Runnable deleteRunnable) {
        this.deleteRunnable = deleteRunnable;
    }

    public void setOnSelectedRunnable(Runnable onSelectedRunnable) {
        this.onSelectedRunnable = onSelectedRunnable;
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void setupUI() {
        containerJpanel = new JPanel();
        containerJpanel.setLayout(new GridLayoutManager(4, 9, new Insets(6, 8, 8, 8), 0, -1, false, false));
        containerJpanel.setBackground(new Color(-13619151));
        checkbox = new JCheckBox();
        checkbox.setForeground(new Color(-3703467));
        this.loadButtonText(checkbox, ResourceBundle.getBundle("strings/copilot").getString("ui.ut.toBeAdopted.update_tips"));
        checkbox.setVisible(true);
        containerJpanel.add(checkbox, new GridConstraints(0, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(82, -1), new Dimension(82, -1), new Dimension(82, -1)));
        final JLabel label1 = new JLabel();
        moreJLabel = label1;
        label1.setText("");
        containerJpanel.add(label1, new GridConstraints(0, 8, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label2 = new JLabel();
        lineCoverage = label2;
        label2.setForeground(new Color(-12662610));
        label2.setText("50%");
        label2.setVisible(false);
        containerJpanel.add(label2, new GridConstraints(1, 4, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label3 = new JLabel();
        caseCountTitle = label3;
        label3.setText("执行成功case数量：");
        label3.setVisible(false);
        containerJpanel.add(label3, new GridConstraints(1, 5, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 2));
        final JLabel label4 = new JLabel();
        lineCoverageTitle = label4;
        label4.setText("行覆盖率：");
        label4.setVisible(false);
        containerJpanel.add(label4, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer1 = new Spacer();
        containerJpanel.add(spacer1, new GridConstraints(0, 6, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        final JLabel label5 = new JLabel();
        caseCount = label5;
        label5.setForeground(new Color(-12662610));
        label5.setText("12");
        label5.setVisible(false);
        containerJpanel.add(label5, new GridConstraints(1, 6, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label6 = new JLabel();
        generatedTime = label6;
        this.loadLabelText(label6, ResourceBundle.getBundle("strings/copilot").getString("ui.ut.toBeAdopted.generated_time"));
        containerJpanel.add(label6, new GridConstraints(2, 1, 1, 5, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer2 = new Spacer();
        containerJpanel.add(spacer2, new GridConstraints(3, 0, 1, 9, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        final Spacer spacer3 = new Spacer();
        containerJpanel.add(spacer3, new GridConstraints(1, 7, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_FIXED, new Dimension(-1, 10), new Dimension(-1, 10), new Dimension(-1, 10)));
        final JLabel label7 = new JLabel();
        label7.setText("");
        containerJpanel.add(label7, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label8 = new JLabel();
        fileName = label8;
        label8.setHorizontalAlignment(SwingConstants.RIGHT);
        label8.setHorizontalTextPosition(SwingConstants.LEFT);
        label8.setText("work_test.go");
        containerJpanel.add(label8, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    private void loadLabelText(JLabel component, String text) {
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) break;
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        component.setText(result.toString());
        if (haveMnemonic) {
            component.setDisplayedMnemonic(mnemonic);
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    /**
     * @noinspection ALL
     */
    private void loadButtonText(AbstractButton component, String text) {
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) break;
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        component.setText(result.toString());
        if (haveMnemonic) {
            component.setMnemonic(mnemonic);
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    /**
     * @noinspection ALL
     */
    public JComponent getRootComponent() {
        return containerJpanel;
    }

}
