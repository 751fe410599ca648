package com.tencent.code.intel.ui.sidebar.ut;

import com.intellij.icons.AllIcons;
import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationGroupManager;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.ui.JBColor;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.IconUtil;
import com.intellij.util.ui.JBUI;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.impl.UtStatusBarService;
import com.tencent.code.intel.listener.CopilotFileSavedListener;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.ui.sidebar.ut.beans.UTStatus;
import com.tencent.code.intel.ui.sidebar.ut.components.GenerateFailPanel;
import com.tencent.code.intel.ui.sidebar.ut.components.GenerateProgressFileItemPanel;
import com.tencent.code.intel.ui.sidebar.ut.components.ProgressCircleUI;
import com.tencent.code.intel.ui.sidebar.ut.components.ProjectGenerateCompleteItemPanel;
import com.tencent.code.intel.ui.sidebar.ut.components.ToBeAdoptedItem;
import com.tencent.code.intel.ui.sidebar.ut.components.UnitTestSetting;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.MatteBorder;
import javax.swing.border.TitledBorder;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.basic.BasicTabbedPaneUI;
import javax.swing.text.StyleContext;

import org.apache.commons.io.monitor.FileAlterationMonitor;

public class UintTestPanel {

    private static UintTestPanel instance = null;

    private JTabbedPane tabbedPane;
    private JPanel containerPanel;
    private JPanel ProjectPanel;
    private JPanel filePanel;
    private JPanel uintSettingPanel;
    private JComboBox<String> projectsComboBox;
    private JButton generateProjectUTButton;
    private JPanel generateProgressPanel;
    private JPanel generateProgressPanelHead;
    private JProgressBar projectProgressBar;
    private JLabel cancelGenerateButton;
    private JPanel generateProgressPanelList;
    private JLabel projectProgressTips;
    private JPanel fileGeneratePanel;
    private JProgressBar fileGenerateProcessBar;
    private JPanel fileGenerateCompletedPanel;
    private JCheckBox fileGenerateCheckBox;
    private JButton batchAdoptionButton;
    private ScheduledExecutorService scheduler;
    private ScheduledExecutorService checkUpdateScheduler;
    private JPanel adoptedListPanel;
    private JLabel deleteIcon;
    private JPanel projectGenerateCompletedPanel;
    private GenerateFailPanel projectGenerateFail;
    private JPanel projectGenerateCompleteListPanel;
    private JLabel projectProcessLabel;
    private GenerateFailPanel fileGenerateFail;
    private JLabel fileGeneratingTips;
    private JPanel fileGeneratingListPanel;
    private JLabel fileGenerateProcessLabel;
    private JPanel projectGenerateFailPanel;
    private JPanel fileGenerateFailPanel;
    private JPanel fileEmptyPanel;
    private JLabel fileEmptyIcon;
    private JLabel cancelFileGenreateButton;
    private UnitTestSetting unitTestSetting;
    private JPanel fileCompletedDividing;
    private JPanel generateFileProgressPanelList;

    private ScheduledFuture<?> scheduledFuture;

    private ScheduledFuture<?> fileGenerateScheduledFuture;
    private ArrayList<GenerateProgressFileItemPanel> projectGeneratedList;
    private ArrayList<GenerateProgressFileItemPanel> fileGeneratedList;

    private ArrayList<ToBeAdoptedItem> fileToBeAdoptedList;
    private ArrayList<ProjectGenerateCompleteItemPanel> projectGenerateCompleteList;

    private FileAlterationMonitor monitor;
    private Map<String, JComponent> projectGeneratingitemContainerMap;

    private AtomicBoolean checkAllisUpdating;

    private CopilotFileSavedListener fileSavedListener;


    private void init() {
        try {
            initComponentsStyle();
            initProjectsComboBox();
            initProcessBar();
            initProgressPane();
            initFailedPanel();
            initAdoptedList();
            initFileObserver();
            initAutoCheckUpdate();

            fileSavedListener = new CopilotFileSavedListener();
            VirtualFileManager.getInstance().addVirtualFileListener(fileSavedListener);
            generateProjectUTButton.addActionListener(e -> {
                if (projectsComboBox.getSelectedItem() == null || projectsComboBox.getSelectedItem().toString().isEmpty()) {
                    NotificationGroup group = NotificationGroupManager.getInstance().getNotificationGroup("Plugin Error");
                    Notifications.Bus.notify(group.createNotification(LocaleManager.get("tip"), LocaleManager.get("ui.ut.project_panel.choose_valid_project_tips"), NotificationType.ERROR));
                    return;
                }
                generateProjectUTButton.setEnabled(false);
                generateProjectUTButton.setText(LocaleManager.get("ui.ut.project_panel.generating_button"));
                if (!UnitTestService.generateUtForProject(projectsComboBox.getSelectedItem().toString())) {
                    generateProjectUTButton.setEnabled(true);
                    generateProjectUTButton.setText(LocaleManager.get("ui.ut.project_panel.generate_button"));
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initFileObserver() {
        // 初始化中转文件夹
        UnitTestService.initProcessFile("file");
        UnitTestService.initProcessFile("project");
        //监听project的文件
        monitor = new FileAlterationMonitor(1000);
        String projectGeneratingFilePath = UnitTestService.getGeneratingName("project");
        String projectWaitingFilePath = UnitTestService.getWaitingName("project");
        String projectFinishFilePath = UnitTestService.getFinishName("project");
        String projectErrorFilePath = UnitTestService.getErrorName("project");

        Runnable projectGeneratingRunnable = () -> {
            UTStatus generatingUtStatus = UnitTestService.readProcessFile(projectGeneratingFilePath);
            UTStatus waitingUtStatus = UnitTestService.readProcessFile(projectWaitingFilePath);
            ArrayList<GenerateProgressFileItemPanel> newProjectGeneratedList = new ArrayList<>();

            UTStatus currentUtStatus = UnitTestService.readProcessFile(UnitTestService.getCurrentName("project"));
            for (UTStatus.Info item : currentUtStatus.getList()) {
                UnitTestService.addCurrentGenerateProjectId(item.getId());
            }

            for (UTStatus.Info item : generatingUtStatus.getList()) {
                GenerateProgressFileItemPanel info = new GenerateProgressFileItemPanel(item);
                newProjectGeneratedList.add(info);
            }
            LogManager.info(UintTestPanel.class, "waiting:" + waitingUtStatus.getCount());
            for (UTStatus.Info item : waitingUtStatus.getList()) {
                GenerateProgressFileItemPanel info = new GenerateProgressFileItemPanel(item);
                newProjectGeneratedList.add(info);
            }
            int projectProgress = UnitTestService.getProjectProgress();

            for (GenerateProgressFileItemPanel item : newProjectGeneratedList) {
                // 更新projectGenerateTaskId 共享变量
                UnitTestService.setProjectGenerateTaskId(item.getInfo().getTask_id());
                item.setCloseMethod(() -> {
                    generateProgressPanelList.remove(item.getItemContainer());
                });
            }
            if (newProjectGeneratedList.isEmpty()) {
                Project[] projectList = ProjectManager.getInstance().getOpenProjects();
                if (projectList.length > 0) {
                    UnitTestService.sendProjectGenerateCompletedNotify(projectList[0]);
                }
            }
            ThreadManager.getInstance().runUiThread(() -> {
                updateGenerateProcessUi(projectGeneratedList, newProjectGeneratedList, generateProgressPanelList);
                if (newProjectGeneratedList.isEmpty()) {
                    generateProjectUTButton.setEnabled(true);
                    generateProjectUTButton.setText(LocaleManager.get("ui.ut.project_panel.generate_button"));
                    generateProgressPanelHead.setVisible(false);
                    generateProgressPanel.setVisible(false);
                } else {
                    generateProgressPanel.setVisible(true);
                    generateProgressPanelList.setVisible(true);
                    generateProgressPanelHead.setVisible(true);
                }
                projectGeneratedList = newProjectGeneratedList;
                projectProcessLabel.setText(projectProgress + "%");
                projectProgressBar.setValue(projectProgress);
                projectProgressTips.setText(String.format(LocaleManager.get("ui.ut.project_panel.generate_progress_tips"), currentUtStatus.getCount(), waitingUtStatus.getCount()));
            });
        };
        Runnable projectFinishRunnable = () -> {
            UTStatus finishUtStatus = UnitTestService.readProcessFile(projectFinishFilePath);
            ThreadManager.getInstance().runUiThread(() -> {
                // 重新渲染ui
                if (finishUtStatus.getCount() != 0) {
                    projectGenerateCompletedPanel.setVisible(true);
                } else {
                    projectGenerateCompleteList.clear();
                    projectGenerateCompleteListPanel.removeAll();
                    projectGenerateCompletedPanel.setVisible(false);
                    fileGenerateCheckBox.setSelected(false);
                }
                for (UTStatus.Info i : finishUtStatus.getList()) {
                    ProjectGenerateCompleteItemPanel item = new ProjectGenerateCompleteItemPanel(i);
                    if (item.isExists() && !projectGenerateCompleteList.contains(item)) {
                        projectGenerateCompleteList.add(item);
                        projectGenerateCompleteListPanel.add(item.getContainer());
                        VirtualFileManager.getInstance().getFileSystem("file").refreshAndFindFileByPath(item.getInfo().getTest_file());
                    }
                }
            });

        };
        Runnable projectErrorRunnable = () -> {
            UTStatus errorUtStatus = UnitTestService.readProcessFile(projectErrorFilePath);
            ThreadManager.getInstance().runUiThread(() -> {
                // 重新渲染ui
                if (errorUtStatus.getCount() != 0) {
                    projectGenerateFailPanel.setVisible(true);
                } else {
                    projectGenerateFailPanel.setVisible(false);
                }
                projectGenerateFail.setData(errorUtStatus.getList());
            });
        };
        UnitTestService.setFileObserver(monitor, UnitTestService.getFileOrProjectBasePath("project"), filePath -> {
            if (filePath.equals(projectGeneratingFilePath)) {
                projectGeneratingRunnable.run();
            } else if (filePath.equals(projectWaitingFilePath)) {
                projectGeneratingRunnable.run();
            } else if (filePath.equals(projectFinishFilePath)) {
                projectFinishRunnable.run();
            } else if (filePath.equals(projectErrorFilePath)) {
                projectErrorRunnable.run();
            }
        });


        // 监听文件状态
        String filetGeneratingFilePath = UnitTestService.getGeneratingName("file");
        String fileWaitingFilePath = UnitTestService.getWaitingName("file");
        String fileFinishFilePath = UnitTestService.getFinishName("file");
        String fileErrorFilePath = UnitTestService.getErrorName("file");
        String fileCurrentFilePath = UnitTestService.getCurrentName("file");
        Runnable fileGeneratingRunnable = () -> {
            UTStatus generatingUtStatus = UnitTestService.readProcessFile(filetGeneratingFilePath);
            UTStatus waitingUtStatus = UnitTestService.readProcessFile(fileWaitingFilePath);
            UTStatus currentUtStatus = UnitTestService.readProcessFile(fileCurrentFilePath);

            for (UTStatus.Info item : currentUtStatus.getList()) {
                UnitTestService.addCurrentGenerateFileId(item.getId());
            }

            ArrayList<GenerateProgressFileItemPanel> newFileGeneratingList = new ArrayList<>();
            for (UTStatus.Info item : generatingUtStatus.getList()) {
                GenerateProgressFileItemPanel info = new GenerateProgressFileItemPanel(item);
                newFileGeneratingList.add(info);
            }

            LogManager.info(UintTestPanel.class, "file generate waiting:" + waitingUtStatus.getCount());
            for (UTStatus.Info item : waitingUtStatus.getList()) {
                GenerateProgressFileItemPanel info = new GenerateProgressFileItemPanel(item);
                newFileGeneratingList.add(info);
            }
            for (GenerateProgressFileItemPanel item : newFileGeneratingList) {
                item.setCloseMethod(() -> {
                    fileGeneratingListPanel.remove(item.getItemContainer());
                });
            }
            int fileProgress = UnitTestService.getFileProgress();


            ThreadManager.getInstance().runUiThread(() -> {
                updateGenerateProcessUi(fileGeneratedList, newFileGeneratingList, fileGeneratingListPanel);
                fileGeneratedList = newFileGeneratingList;
                if (fileGeneratedList.isEmpty()) {
                    fileGeneratePanel.setVisible(false);
                    if (!fileGenerateCompletedPanel.isVisible() && !fileGenerateFailPanel.isVisible()) {
                        fileEmptyPanel.setVisible(true);
                    }
                } else {
                    fileGeneratePanel.setVisible(true);
                    fileEmptyPanel.setVisible(false);
                }
                fileGenerateProcessLabel.setText(fileProgress + "%");
                int generatingCount = generatingUtStatus.getCount();
                int waitingCount = waitingUtStatus.getCount();
                fileGeneratingTips.setText(String.format(LocaleManager.get("ui.ut.file_panel.generating_tips"), generatingCount + waitingCount, generatingCount));
            });
        };
        Runnable fileFinishRunnable = () -> {
            UTStatus finishUtStatus = UnitTestService.readProcessFile(fileFinishFilePath);

            ArrayList<ToBeAdoptedItem> newTobeAdoptedList = new ArrayList<>();
            for (UTStatus.Info item : finishUtStatus.getList()) {
                ToBeAdoptedItem info = new ToBeAdoptedItem(item);
                info.setDeleteRunnable(() -> {
                    adoptedListPanel.remove(info.getContainerJpanel());
                });
                info.setOnSelectedRunnable(() -> {
                    if (checkAllisUpdating.get()) {
                        return;
                    }
                    checkAllisUpdating.set(true);
                    boolean hasCheck = false;
                    boolean checkAll = true;
                    for (ToBeAdoptedItem i : fileToBeAdoptedList) {
                        if (i.isSelected()) {
                            if (!hasCheck) {
                                deleteIcon.setVisible(true);
                            }
                            hasCheck = true;
                        } else {
                            checkAll = false;
                            fileGenerateCheckBox.setSelected(false);
                        }
                    }
                    if (!hasCheck) {
                        deleteIcon.setVisible(false);
                    }
                    if (checkAll) {
                        fileGenerateCheckBox.setSelected(true);
                    }
                    checkAllisUpdating.set(false);
                });
                newTobeAdoptedList.add(info);
            }

            ThreadManager.getInstance().runUiThread(() -> {
                updateTobeAdoptedItemUi(fileToBeAdoptedList, newTobeAdoptedList, adoptedListPanel);
                fileToBeAdoptedList = newTobeAdoptedList;
                if (fileToBeAdoptedList.isEmpty()) {
                    fileGenerateCheckBox.setVisible(false);
                    batchAdoptionButton.setVisible(false);
                    fileCompletedDividing.setVisible(false);
                    deleteIcon.setVisible(false);
                    if (!fileGeneratePanel.isVisible() && !fileGenerateFailPanel.isVisible()) {
                        fileGenerateCompletedPanel.setVisible(false);
                        fileEmptyPanel.setVisible(true);
                    }
                } else {
                    fileGenerateCompletedPanel.setVisible(true);
                    fileEmptyPanel.setVisible(false);
                    fileGenerateCheckBox.setVisible(true);
                    batchAdoptionButton.setVisible(true);
                    fileCompletedDividing.setVisible(true);
                }
                Project[] projectList = ProjectManager.getInstance().getOpenProjects();
                if (projectList.length > 0) {
                    UtStatusBarService.getInstance().setTobeAdoptedCount(projectList[0], fileToBeAdoptedList.size());
                    UtStatusBarService.getInstance().updateState();
                }
            });

        };
        Runnable fileErrorRunnable = () -> {
            UTStatus errorUtStatus = UnitTestService.readProcessFile(fileErrorFilePath);
            ThreadManager.getInstance().runUiThread(() -> {
                // 重新渲染ui
                if (errorUtStatus.getCount() != 0) {
                    fileEmptyPanel.setVisible(false);
                    fileGenerateFailPanel.setVisible(true);
                } else {
                    fileGenerateFailPanel.setVisible(false);
                    if (!fileGeneratePanel.isVisible() && fileToBeAdoptedList.isEmpty()) {
                        fileGenerateCompletedPanel.setVisible(false);
                        fileEmptyPanel.setVisible(true);
                    }
                }
                Project[] projectList = ProjectManager.getInstance().getOpenProjects();
                if (projectList.length > 0) {
                    UtStatusBarService.getInstance().setFailCount(projectList[0], errorUtStatus.getCount());
                    UtStatusBarService.getInstance().updateState();
                }
                fileGenerateFail.setData(errorUtStatus.getList());
            });
        };
        UnitTestService.setFileObserver(monitor, UnitTestService.getFileOrProjectBasePath("file"), filePath -> {
            if (filePath.equals(filetGeneratingFilePath)) {
                fileGeneratingRunnable.run();
            } else if (filePath.equals(fileWaitingFilePath)) {
                fileGeneratingRunnable.run();
            } else if (filePath.equals(fileFinishFilePath)) {
                fileFinishRunnable.run();
            } else if (filePath.equals(fileErrorFilePath)) {
                fileErrorRunnable.run();
            }
        });

        try {
            monitor.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initAutoCheckUpdate() {
        checkUpdateScheduler = Executors.newScheduledThreadPool(1);
        // 立即检测一次，之后按配置的间隔定时检测
        checkUpdateScheduler.scheduleAtFixedRate(UnitTestService::checkUpdate, 0, UnitTestService.getConfigRefreshInterval(), TimeUnit.SECONDS);
    }

    private void initProjectsComboBox() {
        projectsComboBox.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (UnitTestService.isValidProjectPath((String) value)) {
                    c.setForeground(new JBColor(new Color(223, 225, 229), new Color(223, 225, 229)));
                    c.setEnabled(true);
                } else {
                    c.setForeground(new JBColor(new Color(43, 45, 48), new Color(43, 45, 48)));
                    c.setEnabled(false);
                }
                return c;
            }
        });
        projectsComboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String path = (String) projectsComboBox.getSelectedItem();
                if (!UnitTestService.isValidProjectPath(path)) {
                    projectsComboBox.setSelectedItem(null);
                }
            }
        });
        Project[] projectList = ProjectManager.getInstance().getOpenProjects();
        boolean isSelected = false;
        for (Project project : projectList) {
            VirtualFile projectDir = ProjectUtil.guessProjectDir(project);
            if (projectDir == null) {
                continue;
            }
            String projectPath = projectDir.getPath();
            projectsComboBox.addItem(projectPath);
            if (!isSelected && UnitTestService.isValidProjectPath(projectPath)) {
                projectsComboBox.setSelectedItem(projectPath);
                isSelected = true;
            }
        }
        if (!isSelected) {
            generateProjectUTButton.setEnabled(false);
        }
    }


    private void initProgressPane() {
        generateProgressPanelList.setLayout(new BoxLayout(generateProgressPanelList, BoxLayout.Y_AXIS));
        fileGeneratingListPanel.setLayout(new BoxLayout(fileGeneratingListPanel, BoxLayout.Y_AXIS));
        cancelGenerateButton.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                if (!projectGeneratedList.isEmpty()) {
                    UnitTestService.cancelProjectGenerate(projectGeneratedList.get(0).getInfo().getTask_id(), projectGeneratedList.get(0).getInfo().getProject_path());
                }
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                cancelGenerateButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                cancelGenerateButton.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
        });

        cancelFileGenreateButton.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                if (!fileGeneratedList.isEmpty()) {
                    UnitTestService.cancelFileGenerate(fileGeneratedList.get(0).getInfo().getTask_id(), fileGeneratedList.get(0).getInfo().getProject_path());
                }

            }

            @Override
            public void mouseEntered(MouseEvent e) {
                cancelFileGenreateButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                cancelFileGenreateButton.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
        });

        fileEmptyIcon.setIcon(IconUtil.scale(AllIcons.Nodes.Folder, null, 3.75F));

    }

    private void initProcessBar() {
        projectProgressBar.setUI(new ProgressCircleUI());
        fileGenerateProcessBar.setUI(new ProgressCircleUI());
        projectProgressBar.setForeground(new JBColor(new Color(64, 200, 174), new Color(64, 200, 174)));
        fileGenerateProcessBar.setForeground(new JBColor(new Color(64, 200, 174), new Color(64, 200, 174)));
        projectProgressBar.setValue(0);
    }

    private void initFailedPanel() {
        // 初始化失败面板
        projectGenerateFail.setClearMethod(new Runnable() {
            @Override
            public void run() {
                projectGenerateFailPanel.setVisible(false);
            }
        });
        projectGenerateFail.setClearType("project");
        fileGenerateFail.setClearMethod(() -> {
            fileGenerateFailPanel.setVisible(false);
        });
        fileGenerateFail.setClearType("file");
        ThreadManager.getInstance().runThread(() -> {
            UTStatus utStatus = UnitTestService.getProjectGenerateFail();
            UTStatus fileFailUtStatus = UnitTestService.getFileGenerateFail();
            ThreadManager.getInstance().runUiThread(() -> {
                if (utStatus.getCount() != 0) {
                    projectGenerateFailPanel.setVisible(true);
                    projectGenerateFail.setData(utStatus.getList());
                }
                if (fileFailUtStatus.getCount() != 0) {
                    fileGenerateFailPanel.setVisible(true);
                    fileGenerateFail.setData(fileFailUtStatus.getList());
                    fileEmptyIcon.setVisible(false);
                    Project[] projectList = ProjectManager.getInstance().getOpenProjects();
                    if (projectList.length > 0) {
                        UtStatusBarService.getInstance().setFailCount(projectList[0], fileFailUtStatus.getCount());
                        UtStatusBarService.getInstance().updateState();
                    }
                }
            });
        });
    }

    private void initAdoptedList() {
        adoptedListPanel.setLayout(new BoxLayout(adoptedListPanel, BoxLayout.Y_AXIS));
        // 删除按钮
        deleteIcon.setIcon(SdkIcons.COPILOT_CHAT_DELETE);
        deleteIcon.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                checkAllisUpdating.set(true);
                for (ToBeAdoptedItem item : fileToBeAdoptedList) {
                    if (item.isSelected()) {
                        item.delete();
                    }
                }
                fileGenerateCheckBox.setSelected(false);
                checkAllisUpdating.set(false);
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                deleteIcon.setCursor(new Cursor(Cursor.HAND_CURSOR));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                deleteIcon.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
        });

        batchAdoptionButton.addActionListener(e -> {
            for (ToBeAdoptedItem item : fileToBeAdoptedList) {
                if (item.isSelected()) {
                    item.adopt(true);
                }
            }
        });

        projectGenerateCompleteListPanel.setLayout(new BoxLayout(projectGenerateCompleteListPanel, BoxLayout.Y_AXIS));
        ThreadManager.getInstance().runThread(() -> {
            UTStatus fileFinish = UnitTestService.getFileGeneratedFile();
            ArrayList<ToBeAdoptedItem> loadedList = new ArrayList<>();
            for (UTStatus.Info info : fileFinish.getList()) {
                ToBeAdoptedItem item = new ToBeAdoptedItem(info);
                item.setDeleteRunnable(() -> {
                    adoptedListPanel.remove(item.getContainerJpanel());
                });
                item.setOnSelectedRunnable(() -> {
                    if (checkAllisUpdating.get()) {
                        return;
                    }
                    checkAllisUpdating.set(true);
                    boolean hasCheck = false;
                    boolean checkAll = true;
                    for (ToBeAdoptedItem i : fileToBeAdoptedList) {
                        if (i.isSelected()) {
                            if (!hasCheck) {
                                deleteIcon.setVisible(true);
                            }
                            hasCheck = true;
                        } else {
                            checkAll = false;
                            fileGenerateCheckBox.setSelected(false);
                        }
                    }
                    if (!hasCheck) {
                        deleteIcon.setVisible(false);
                    }
                    if (checkAll) {
                        fileGenerateCheckBox.setSelected(true);
                    }
                    checkAllisUpdating.set(false);
                });
                loadedList.add(item);
            }

            UTStatus projectFinish = UnitTestService.getProjectGeneratedFile();
            ThreadManager.getInstance().runUiThread(() -> {
                if (fileFinish.getCount() != 0) {
                    fileGenerateCompletedPanel.setVisible(true);
                    fileEmptyPanel.setVisible(false);
                    Project[] projectList = ProjectManager.getInstance().getOpenProjects();
                    if (projectList.length > 0) {
                        UtStatusBarService.getInstance().setTobeAdoptedCount(projectList[0], fileFinish.getCount());
                        UtStatusBarService.getInstance().updateState();
                    }
                }
                for (UTStatus.Info i : projectFinish.getList()) {
                    ProjectGenerateCompleteItemPanel item = new ProjectGenerateCompleteItemPanel(i);
                    if (!item.isExists()) {
                        continue;
                    }
                    projectGenerateCompleteList.add(item);
                    projectGenerateCompleteListPanel.add(item.getContainer());
                    if (!projectGenerateCompletedPanel.isVisible()) {
                        projectGenerateCompletedPanel.setVisible(true);
                    }
                }
                for (ToBeAdoptedItem i : loadedList) {
                    if (!fileToBeAdoptedList.contains(i)) {
                        fileToBeAdoptedList.add(i);
                        adoptedListPanel.add(i.getContainerJpanel());
                    }
                }

            });
        });
        // 监听复选框变化
        fileGenerateCheckBox.addItemListener(e -> {
            if (checkAllisUpdating.get()) {
                return;
            }
            checkAllisUpdating.set(true);
            boolean selected = e.getStateChange() == ItemEvent.SELECTED;
            if (!selected) {
                deleteIcon.setVisible(false);
            } else {
                deleteIcon.setVisible(true);
            }
            for (ToBeAdoptedItem i : fileToBeAdoptedList) {
                i.setCheckbox(selected);
            }
            checkAllisUpdating.set(false);
        });

        // 监听父布局尺寸变化
        fileGenerateCheckBox.addHierarchyBoundsListener(new HierarchyBoundsListener() {
            @Override
            public void ancestorMoved(HierarchyEvent e) {
                // 父布局位置变化时触发
            }

            @Override
            public void ancestorResized(HierarchyEvent e) {
                if (fileGenerateCheckBox.isVisible() && fileGenerateCheckBox.isSelected()) {
                    deleteIcon.setVisible(true);
                } else {
                    deleteIcon.setVisible(false);
                }
            }
        });
    }

    private void updateGenerateProcessUi(ArrayList<GenerateProgressFileItemPanel> originList, ArrayList<GenerateProgressFileItemPanel> newList, JPanel listContainerPanel) {
        ArrayList<GenerateProgressFileItemPanel> added = new ArrayList<>(newList);
        ArrayList<GenerateProgressFileItemPanel> removed = new ArrayList<>(originList);
        added.removeAll(originList);
        removed.removeAll(newList);
        for (GenerateProgressFileItemPanel item : originList) {
            if (newList.contains(item)) {
                GenerateProgressFileItemPanel needUpdatedItem = newList.get(newList.indexOf(item));
                if (!needUpdatedItem.getInfo().getProgress_percentage().equals(item.getInfo().getProgress_percentage())
                        || !needUpdatedItem.getInfo().getStatus().equals(item.getInfo().getStatus())
                ) {
                    listContainerPanel.remove(projectGeneratingitemContainerMap.get(item.getInfo().getId()));
                    listContainerPanel.add(needUpdatedItem.getItemContainer(), 0);
                    projectGeneratingitemContainerMap.put(needUpdatedItem.getInfo().getId(), needUpdatedItem.getItemContainer());
                }
            }
        }

        int waitingCount = 0;
        for (GenerateProgressFileItemPanel item : newList) {
            if (item.getInfo().getStatus().equals("waiting")) {
                waitingCount++;
            }
        }
        for (GenerateProgressFileItemPanel item : added) {
            listContainerPanel.add(item.getItemContainer());
            projectGeneratingitemContainerMap.put(item.getInfo().getId(), item.getItemContainer());
            item.setCloseMethod(() -> {
                listContainerPanel.remove(item.getItemContainer());
            });

        }

        for (GenerateProgressFileItemPanel item : removed) {
            JComponent container = projectGeneratingitemContainerMap.get(item.getInfo().getId());
            listContainerPanel.remove(container);
        }
    }

    private void updateTobeAdoptedItemUi(ArrayList<ToBeAdoptedItem> originList, ArrayList<ToBeAdoptedItem> newList, JPanel listContainerPanel) {
        ArrayList<ToBeAdoptedItem> added = new ArrayList<>(newList);
        ArrayList<ToBeAdoptedItem> removed = new ArrayList<>(originList);
        added.removeAll(originList);
        removed.removeAll(newList);
        // 已存在的元素保留原有对象，替换新列表中对应位置的新实例
        for (ToBeAdoptedItem item : originList) {
            if (newList.contains(item)) {
                int idx = newList.indexOf(item);
                newList.remove(idx);
                newList.add(idx, item);
            }
        }

        for (ToBeAdoptedItem item : added) {
            listContainerPanel.add(item.getContainerJpanel());
            item.setDeleteRunnable(() -> {
                adoptedListPanel.remove(item.getContainerJpanel());
            });
            item.setOnSelectedRunnable(() -> {
                if (checkAllisUpdating.get()) {
                    return;
                }
                checkAllisUpdating.set(true);
                boolean hasCheck = false;
                boolean checkAll = true;
                for (ToBeAdoptedItem i : fileToBeAdoptedList) {
                    if (i.isSelected()) {
                        if (!hasCheck) {
                            deleteIcon.setVisible(true);
                        }
                        hasCheck = true;
                    } else {
                        checkAll = false;
                        fileGenerateCheckBox.setSelected(false);
                    }
                }
                if (!hasCheck) {
                    deleteIcon.setVisible(false);
                }
                if (checkAll) {
                    fileGenerateCheckBox.setSelected(true);
                }
                checkAllisUpdating.set(false);
            });
        }

        for (ToBeAdoptedItem item : removed) {
            listContainerPanel.remove(item.getContainerJpanel());

        }
    }

    public static UintTestPanel getInstance() {
        if (instance == null) {
            instance = new UintTestPanel();
        }
        return instance;
    }

    public static void reset() {
        if (instance != null) {
            try {
                if (instance.monitor != null) {
                    instance.monitor.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (instance.checkUpdateScheduler != null) {
                instance.checkUpdateScheduler.shutdownNow();
            }
            if (instance.fileSavedListener != null) {
                VirtualFileManager.getInstance().removeVirtualFileListener(instance.fileSavedListener);
            }
        }
        instance = null;
    }

    public void setTab(String tab) {
        int tabCount = tabbedPane.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            if (tabbedPane.getTitleAt(i).equals(tab)) {
                tabbedPane.setSelectedIndex(i);
                break;
            }
        }

    }


    private UintTestPanel() {
        setupUI();
        projectGeneratedList = new ArrayList<>();
        fileGeneratedList = new ArrayList<>();
        fileToBeAdoptedList = new ArrayList<>();
        projectGenerateCompleteList = new ArrayList<>();
        projectGeneratingitemContainerMap = new HashMap<>();
        checkAllisUpdating = new AtomicBoolean(false);
        init();
    }

    private void initComponentsStyle() {
        // 生成UT按钮
        generateProjectUTButton.putClientProperty("JButton.backgroundColor", JBUI.CurrentTheme.Button.defaultButtonColorEnd());
        generateProjectUTButton.setForeground(new JBColor(new Color(0xffffff), new Color(0xffffff)));

        // 一键采纳按钮
        batchAdoptionButton.putClientProperty("JButton.backgroundColor", JBUI.CurrentTheme.Button.defaultButtonColorEnd());
        batchAdoptionButton.setForeground(new JBColor(new Color(0xffffff), new Color(0xffffff)));

        // 文件生成提示语
        fileGeneratingTips.setForeground(new JBColor(new Color(0x6C707E), new Color(0x9DA0A8)));

        // 分割边框
        generateProgressPanel.setBorder(new MatteBorder(1, 0, 0, 0, new JBColor(new Color(0xEBECF0), new Color(0x1E1F22))));
        projectGenerateCompletedPanel.setBorder(new MatteBorder(1, 0, 0, 0, new JBColor(new Color(0xEBECF0), new Color(0x1E1F22))));
        projectGenerateCompleteListPanel.setBorder(new MatteBorder(1, 0, 0, 0, new JBColor(new Color(0xEBECF0), new Color(0x1E1F22))));
        fileGenerateCompletedPanel.setBorder(new MatteBorder(1, 0, 0, 0, new JBColor(new Color(0xEBECF0), new Color(0x1E1F22))));
        fileCompletedDividing.setBorder(new MatteBorder(1, 0, 0, 0, new JBColor(new Color(0xEBECF0), new Color(0x1E1F22))));

        // 插件大小改变，设置面板内容随之渲染
        containerPanel.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                unitTestSetting.componentResized(containerPanel.getWidth());
            }
        });
        tabbedPane.setUI(new BasicTabbedPaneUI() {
            private int margin = 15; // 左边的 margin 值

            @Override
            protected void installDefaults() {
                super.installDefaults();
                // 设置 tabInsets
                tabInsets = JBUI.insets(6, 12);  // 调整tab的内边距
            }

            @Override
            protected void paintTabBackground(Graphics g, int tabPlacement, int tabIndex, int x, int y, int width, int height, boolean isSelected) {
                // 调整 x 坐标以应用左边的 margin
                x += margin;

                Graphics2D g2 = (Graphics2D) g;
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                Color backgroundColor = isSelected ? JBUI.CurrentTheme.SegmentedButton.SELECTED_BUTTON_COLOR : tabPane.getBackgroundAt(tabIndex);
                g2.setColor(backgroundColor);

                g2.fillRoundRect(x, y, width, height, 4, 4); // 圆角背景
            }

            @Override
            protected void paintContentBorder(Graphics g, int tabPlacement, int selectedIndex) {
                // 不绘制内容边框
            }

            @Override
            protected void paintText(Graphics g, int tabPlacement, Font font, FontMetrics metrics, int tabIndex, String title, Rectangle textRect, boolean isSelected) {
                Color selectedFG = UIManager.getColor("TabbedPane.selectedForeground"); // 文字颜色
                g.setColor(isSelected ? selectedFG : tabPane.getForegroundAt(tabIndex));

                // 调整文本的位置
                Rectangle newTextRect = (Rectangle) textRect.clone();
                newTextRect.x += margin;
                super.paintText(g, tabPlacement, font, metrics, tabIndex, title, newTextRect, isSelected);
            }

            @Override
            protected void paintTabBorder(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h, boolean isSelected) {
                // 调整 x 坐标以应用左边的 margin
                x += margin;

                Graphics2D g2 = (Graphics2D) g;
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                Color borderColor = isSelected ? new JBColor(new Color(0xC9CCD6), new Color(0x6F737A)) : null; // 边框颜色
                g2.setColor(borderColor);

                // 绘制外圆角矩形边框
                RoundRectangle2D borderRect = new RoundRectangle2D.Float(x, y, w, h, 4, 4);
                int borderWidth = 1;  // 边框的宽度

                Area borderArea = new Area(borderRect);
                Area innerArea = new Area(new RoundRectangle2D.Float(x + borderWidth, y + borderWidth, w - 2 * borderWidth, h - 2 * borderWidth, 4 - borderWidth, 4 - borderWidth));
                borderArea.subtract(innerArea);

                g2.fill(borderArea);

                g2.setColor(new JBColor(new Color(0xC9CCD6), new Color(0x6F737A)));
                if (tabIndex == 0) {
                    int[] cornerRadius = {4, 0, 0, 4};
                    borderArea = new Area(createRoundedShape(x, y, w, h, cornerRadius));
                    innerArea = new Area(createRoundedShape(x + borderWidth, y + borderWidth, w, h - 2 * borderWidth, cornerRadius));

                    borderArea.subtract(innerArea);

                    g2.fill(borderArea);
                } else if (tabIndex == tabbedPane.getTabCount() - 1) {
                    int[] cornerRadius = {0, 4, 4, 0};
                    borderArea = new Area(createRoundedShape(x, y, w, h, cornerRadius));
                    innerArea = new Area(createRoundedShape(x, y + borderWidth, w - 2 * borderWidth, h - 2 * borderWidth, cornerRadius));

                    borderArea.subtract(innerArea);

                    g2.fill(borderArea);
                } else {
                    int[] cornerRadius = {0, 0, 0, 0};
                    borderArea = new Area(createRoundedShape(x, y, w, h, cornerRadius));
                    innerArea = new Area(createRoundedShape(x, y + borderWidth, w, h - 2 * borderWidth, cornerRadius));

                    borderArea.subtract(innerArea);

                    g2.fill(borderArea);
                }


            }

            @Override
            protected void paintTab(Graphics g, int tabPlacement, Rectangle[] rects, int tabIndex, Rectangle iconRect, Rectangle textRect) {
                // 调用父类方法绘制 tab 元素

                super.paintTab(g, tabPlacement, rects, tabIndex, iconRect, textRect);
            }

            @Override
            protected void paintFocusIndicator(Graphics g, int tabPlacement, Rectangle[] rects, int tabIndex, Rectangle iconRect, Rectangle textRect, boolean isSelected) {
                // 不绘制 focus 指示器
            }

            private Shape createRoundedShape(int x, int y, int w, int h, int[] cornerRadius) {
                Path2D path = new Path2D.Float();

                // 根据 cornerRadius 数组的值来创建圆角
                path.moveTo(x + cornerRadius[0], y); // 左上角
                path.lineTo(x + w - cornerRadius[1], y); // 右上角
                if (cornerRadius[1] > 0) {
                    path.quadTo(x + w, y, x + w, y + cornerRadius[1]); // 右上角圆弧
                }

                path.lineTo(x + w, y + h - cornerRadius[2]); // 右下角
                if (cornerRadius[2] > 0) {
                    path.quadTo(x + w, y + h, x + w - cornerRadius[2], y + h); // 右下角圆弧
                }

                path.lineTo(x + cornerRadius[3], y + h); // 左下角
                if (cornerRadius[3] > 0) {
                    path.quadTo(x, y + h, x, y + h - cornerRadius[3]); // 左下角圆弧
                }

                path.lineTo(x, y + cornerRadius[0]); // 左上角
                if (cornerRadius[0] > 0) {
                    path.quadTo(x, y, x + cornerRadius[0], y); // 左上角圆弧
                }

                path.closePath(); // 关闭路径
                return path;
            }
        });

    }

    public JPanel getContainerPanel() {
        return containerPanel;
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void setupUI() {
        containerPanel = new JPanel();
        containerPanel.setLayout(new GridLayoutManager(1, 1, new Insets(10, 12, 0, 0), -1, -1));
        tabbedPane = new JTabbedPane();
        tabbedPane.setAlignmentY(0.5f);
        tabbedPane.setOpaque(false);
        tabbedPane.setTabLayoutPolicy(JTabbedPane.WRAP_TAB_LAYOUT);
        tabbedPane.setTabPlacement(JTabbedPane.TOP);
        containerPanel.add(tabbedPane, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        ProjectPanel = new JPanel();
        ProjectPanel.setLayout(new GridLayoutManager(6, 1, new Insets(18, 0, 0, 20), -1, -1));
        ProjectPanel.setEnabled(true);
        final ResourceBundle resourceBundle = ResourceBundle.getBundle("strings/copilot");
        tabbedPane.addTab(resourceBundle.getString("ui.ut.project_panel.tab_title"), ProjectPanel);
        final JLabel label1 = new JLabel();
        this.loadLabelText(label1, resourceBundle.getString("ui.ut.project_panel.generate_tips"));
        ProjectPanel.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 1));
        projectsComboBox = new JComboBox();
        ProjectPanel.add(projectsComboBox, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 1));
        generateProjectUTButton = new JButton();
        generateProjectUTButton.setBackground(new Color(-13947600));
        generateProjectUTButton.setBorderPainted(true);
        generateProjectUTButton.setEnabled(true);
        generateProjectUTButton.setHideActionText(false);
        this.loadButtonText(generateProjectUTButton, resourceBundle.getString("ui.ut.project_panel.generate_button"));
        generateProjectUTButton.putClientProperty("hideActionText", Boolean.FALSE);
        ProjectPanel.add(generateProjectUTButton, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(-1, 28), null, 1));
        generateProgressPanel = new JPanel();
        generateProgressPanel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1));
        generateProgressPanel.setEnabled(true);
        generateProgressPanel.setVisible(false);
        ProjectPanel.add(generateProgressPanel, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        generateProgressPanelHead = new JPanel();
        generateProgressPanelHead.setLayout(new GridLayoutManager(2, 5, new Insets(4, 0, 0, 0), -1, -1));
        generateProgressPanelHead.setVisible(false);
        generateProgressPanel.add(generateProgressPanelHead, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 1));
        final JLabel label2 = new JLabel();
        Font label2Font = this.getFont(null, Font.BOLD, 14, label2.getFont());
        if (label2Font != null) label2.setFont(label2Font);
        this.loadLabelText(label2, resourceBundle.getString("ui.ut.project_panel.generating"));
        generateProgressPanelHead.add(label2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        projectProcessLabel = new JLabel();
        projectProcessLabel.setText("0%");
        generateProgressPanelHead.add(projectProcessLabel, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer1 = new Spacer();
        generateProgressPanelHead.add(spacer1, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        projectProgressBar = new JProgressBar();
        projectProgressBar.setBorderPainted(true);
        projectProgressBar.setForeground(new Color(-13638371));
        projectProgressBar.setStringPainted(false);
        projectProgressBar.setValue(0);
        generateProgressPanelHead.add(projectProgressBar, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(20, 20), new Dimension(20, 20), new Dimension(20, 20)));
        projectProgressTips = new JLabel();
        this.loadLabelText(projectProgressTips, resourceBundle.getString("ui.ut.project_panel.generate_progress_tips"));
        generateProgressPanelHead.add(projectProgressTips, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        cancelGenerateButton = new JLabel();
        cancelGenerateButton.setForeground(new Color(-13273872));
        this.loadLabelText(cancelGenerateButton, resourceBundle.getString("ui.ut.project_panel.cancel_generate"));
        generateProgressPanelHead.add(cancelGenerateButton, new GridConstraints(0, 4, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JScrollPane scrollPane1 = new JScrollPane();
        scrollPane1.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        generateProgressPanel.add(scrollPane1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 1));
        scrollPane1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        generateProgressPanelList = new JPanel();
        generateProgressPanelList.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1));
        generateProgressPanelList.setMaximumSize(new Dimension(-1, -1));
        scrollPane1.setViewportView(generateProgressPanelList);
        final Spacer spacer2 = new Spacer();
        ProjectPanel.add(spacer2, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        final JScrollPane scrollPane2 = new JScrollPane();
        ProjectPanel.add(scrollPane2, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        scrollPane2.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        projectGenerateCompletedPanel = new JPanel();
        projectGenerateCompletedPanel.setLayout(new GridLayoutManager(3, 2, new Insets(4, 0, 0, 0), -1, -1));
        projectGenerateCompletedPanel.setVisible(false);
        scrollPane2.setViewportView(projectGenerateCompletedPanel);
        final Spacer spacer3 = new Spacer();
        projectGenerateCompletedPanel.add(spacer3, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        final JLabel label3 = new JLabel();
        Font label3Font = this.getFont(null, Font.BOLD, 14, label3.getFont());
        if (label3Font != null) label3.setFont(label3Font);
        this.loadLabelText(label3, resourceBundle.getString("ui.ut.project_panel.completed_tips"));
        projectGenerateCompletedPanel.add(label3, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_NORTHWEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 1));
        projectGenerateCompleteListPanel = new JPanel();
        projectGenerateCompleteListPanel.setLayout(new GridLayoutManager(1, 1, new Insets(10, 0, 0, 0), -1, -1));
        projectGenerateCompletedPanel.add(projectGenerateCompleteListPanel, new GridConstraints(2, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        projectGenerateFailPanel = new JPanel();
        projectGenerateFailPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1));
        projectGenerateFailPanel.setVisible(false);
        projectGenerateCompletedPanel.add(projectGenerateFailPanel, new GridConstraints(1, 0, 1, 2, GridConstraints.ANCHOR_NORTH, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        projectGenerateFail = new GenerateFailPanel();
        projectGenerateFailPanel.add(projectGenerateFail.getRootComponent(), new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_NORTH, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        filePanel = new JPanel();
        filePanel.setLayout(new GridLayoutManager(1, 1, new Insets(18, 0, 0, 20), -1, -1));
        tabbedPane.addTab(resourceBundle.getString("ui.ut.file_panel.tab_title"), filePanel);
        final JScrollPane scrollPane3 = new JScrollPane();
        filePanel.add(scrollPane3, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        scrollPane3.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final Container container1 = new JPanel();
        container1.setLayout(new GridLayoutManager(4, 1, new Insets(0, 0, 0, 0), -1, -1));
        scrollPane3.setViewportView(container1);
        fileGeneratePanel = new JPanel();
        fileGeneratePanel.setLayout(new GridLayoutManager(4, 5, new Insets(0, 0, 0, 0), -1, -1));
        fileGeneratePanel.setVisible(false);
        container1.add(fileGeneratePanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 1));
        final JLabel label4 = new JLabel();
        Font label4Font = this.getFont(null, Font.BOLD, 14, label4.getFont());
        if (label4Font != null) label4.setFont(label4Font);
        this.loadLabelText(label4, resourceBundle.getString("ui.ut.project_panel.generating"));
        fileGeneratePanel.add(label4, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer4 = new Spacer();
        fileGeneratePanel.add(spacer4, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        final Spacer spacer5 = new Spacer();
        fileGeneratePanel.add(spacer5, new GridConstraints(3, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        fileGenerateProcessBar = new JProgressBar();
        fileGeneratePanel.add(fileGenerateProcessBar, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(20, 20), new Dimension(20, 20), null));
        fileGenerateProcessLabel = new JLabel();
        fileGenerateProcessLabel.setText("0%");
        fileGeneratePanel.add(fileGenerateProcessLabel, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        cancelFileGenreateButton = new JLabel();
        cancelFileGenreateButton.setForeground(new Color(-16745780));
        this.loadLabelText(cancelFileGenreateButton, resourceBundle.getString("ui.ut.project_panel.cancel_generate"));
        fileGeneratePanel.add(cancelFileGenreateButton, new GridConstraints(0, 4, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        fileGeneratingTips = new JLabel();
        fileGeneratingTips.setForeground(new Color(-10461088));
        this.loadLabelText(fileGeneratingTips, resourceBundle.getString("ui.ut.file_panel.generating_tips"));
        fileGeneratePanel.add(fileGeneratingTips, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_SOUTHWEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(-1, 18), null));
        fileGeneratingListPanel = new JPanel();
        fileGeneratingListPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1));
        fileGeneratePanel.add(fileGeneratingListPanel, new GridConstraints(2, 0, 1, 5, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final Spacer spacer6 = new Spacer();
        container1.add(spacer6, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        fileGenerateCompletedPanel = new JPanel();
        fileGenerateCompletedPanel.setLayout(new GridLayoutManager(5, 5, new Insets(4, 0, 0, 0), -1, -1));
        fileGenerateCompletedPanel.setVisible(false);
        container1.add(fileGenerateCompletedPanel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        final JLabel label5 = new JLabel();
        Font label5Font = this.getFont(null, Font.BOLD, 14, label5.getFont());
        if (label5Font != null) label5.setFont(label5Font);
        this.loadLabelText(label5, resourceBundle.getString("ui.ut.project_panel.completed_tips"));
        fileGenerateCompletedPanel.add(label5, new GridConstraints(0, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 1));
        fileGenerateCheckBox = new JCheckBox();
        fileGenerateCheckBox.setText("全选");
        fileGenerateCompletedPanel.add(fileGenerateCheckBox, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        batchAdoptionButton = new JButton();
        batchAdoptionButton.setText("一键采纳");
        fileGenerateCompletedPanel.add(batchAdoptionButton, new GridConstraints(3, 4, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(82, 33), null));
        deleteIcon = new JLabel();
        deleteIcon.setText("");
        deleteIcon.setVisible(false);
        fileGenerateCompletedPanel.add(deleteIcon, new GridConstraints(3, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(24, 33), null));
        final Spacer spacer7 = new Spacer();
        fileGenerateCompletedPanel.add(spacer7, new GridConstraints(3, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, new Dimension(14, 33), null));
        adoptedListPanel = new JPanel();
        adoptedListPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1));
        fileGenerateCompletedPanel.add(adoptedListPanel, new GridConstraints(4, 0, 1, 5, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        fileGenerateFailPanel = new JPanel();
        fileGenerateFailPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1));
        fileGenerateFailPanel.setVisible(false);
        fileGenerateCompletedPanel.add(fileGenerateFailPanel, new GridConstraints(1, 0, 1, 5, GridConstraints.ANCHOR_NORTH, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        fileGenerateFail = new GenerateFailPanel();
        fileGenerateFailPanel.add(fileGenerateFail.getRootComponent(), new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_NORTH, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        fileCompletedDividing = new JPanel();
        fileCompletedDividing.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1));
        fileCompletedDividing.setBackground(new Color(-13947600));
        fileGenerateCompletedPanel.add(fileCompletedDividing, new GridConstraints(2, 0, 1, 5, GridConstraints.ANCHOR_NORTH, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, new Dimension(-1, 1), new Dimension(-1, 1), new Dimension(-1, 1)));
        final Spacer spacer8 = new Spacer();
        fileGenerateCompletedPanel.add(spacer8, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, new Dimension(8, -1), null));
        fileEmptyPanel = new JPanel();
        fileEmptyPanel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 30, 0, 30), -1, -1));
        container1.add(fileEmptyPanel, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JLabel label6 = new JLabel();
        this.loadLabelText(label6, resourceBundle.getString("ui.ut.file_panel.empty_tips"));
        fileEmptyPanel.add(label6, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(220, -1), null));
        fileEmptyIcon = new JLabel();
        fileEmptyIcon.setHorizontalAlignment(SwingConstants.CENTER);
        fileEmptyIcon.setHorizontalTextPosition(SwingConstants.CENTER);
        fileEmptyIcon.setText("");
        fileEmptyPanel.add(fileEmptyIcon, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(80, 80), new Dimension(80, 80), null));
        uintSettingPanel = new JPanel();
        uintSettingPanel.setLayout(new GridLayoutManager(1, 1, new Insets(8, 0, 4, 20), -1, -1));
        tabbedPane.addTab(resourceBundle.getString("ui.ut.unit_setting_tab_title"), uintSettingPanel);
        unitTestSetting = new UnitTestSetting();
        uintSettingPanel.add(unitTestSetting.getRootComponent(), new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 1));
    }

    /**
     * @noinspection ALL
     */
    public JComponent getRootComponent() {
        return containerPanel;
    }

    /**
     * @noinspection ALL
     */
    private Font getFont(String fontName, int style, int size, Font currentFont) {
        if (currentFont == null) return null;
        String resultName;
        if (fontName == null) {
            resultName = currentFont.getName();
        } else {
            Font testFont = new Font(fontName, Font.PLAIN, 10);
            if (testFont.canDisplay('a') && testFont.canDisplay('1')) {
                resultName = fontName;
            } else {
                resultName = currentFont.getName();
            }
        }
        Font font = new Font(resultName, style >= 0 ? style : currentFont.getStyle(), size >= 0 ? size : currentFont.getSize());
        boolean isMac = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH).startsWith("mac");
        Font fontWithFallback = isMac ? new Font(font.getFamily(), font.getStyle(), font.getSize()) : new StyleContext().getFont(font.getFamily(), font.getStyle(), font.getSize());
        return fontWithFallback instanceof FontUIResource ? fontWithFallback : new FontUIResource(fontWithFallback);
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

}
