/*
 * Builds the onboarding page: a centred left column with a title, one collapsible section per
 * guide step (login, completion, chat, setting) and an "all done" link, plus a right-hand
 * illustration for the active step. Step completion state lives in UserGuideService. It is read at
 * construction to pick which step starts expanded. It is written whenever a step's action runs or
 * a login-finished message arrives on the project message bus. userGuideSteps, userGuideSections
 * and overviewIcons are index-aligned, and updateSteps relies on that to refresh the finished
 * section, expand the next unfinished one and swap the illustration. The page owns its bus
 * connection and releases it in dispose.
 */
package com.tencent.code.intel.ui.guide;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.messages.MessageBusConnection;
import com.tencent.code.intel.bean.userGuide.UserGuideStep;
import com.tencent.code.intel.bean.userGuide.UserGuideStepChangeNotifier;
import com.tencent.code.intel.bean.userGuide.UserGuideStepType;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.impl.GFCopilotService;
import com.tencent.code.intel.impl.userGuide.UserGuideService;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LspManager;
import com.tencent.code.intel.manager.TencentCloudAuthManager;
import com.tencent.code.intel.manager.UserGuideManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.ui.sidebar.CopilotToolWindowFactory;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.SwingConstants;

/**
 * 用户引导首页
 */
public class UserGuidePagePanel extends JBPanel implements Disposable, UserGuideStepChangeNotifier {
    private Project project;

    private VirtualFile file;

    /**
     * Width shared by the title block, the step sections and the left column;
     * UserGuideSectionPanel uses the same 428.
     */
    private final int sectionWidth = 428;

    private List<UserGuideStep> userGuideSteps;
    /**
     * Filled in createLeftPanel in the same order as userGuideSteps, so index i of both lists
     * refers to the same step.
     */
    private List<UserGuideSectionPanel> userGuideSections = new ArrayList<>();

    private MessageBusConnection messageBusConnection;

    /**
     * Indexed by step index 0 to 3, so it must keep the same length and order as the steps built
     * in initUserGuideSteps.
     */
    private final Icon[] overviewIcons = {SdkIcons.COPILOT_GUIDE_LOGIN, SdkIcons.COPILOT_GUIDE_COMPLETION, SdkIcons.COPILOT_GUIDE_CHAT, SdkIcons.COPILOT_GUIDE_SETTINGS};

    /**
     * Index of the first unfinished step found at construction, or -1 when every step is done;
     * updateSteps declares its own local variable of this name, so this field keeps its initial
     * value.
     */
    private int expandIdx = -1;

    private JBLabel labOverview;

    private UserGuideService userGuideService;

    public UserGuidePagePanel(Project project, VirtualFile file) {
        this.project = project;
        this.file = file;
        // connect(this) ties the connection's lifetime to this panel as a Disposable, and the
        // subscription routes onLoginFinished messages to this page.
        this.messageBusConnection = project.getMessageBus().connect(this);
        this.messageBusConnection.subscribe(UserGuideStepChangeNotifier.TOPIC, this);
        // The service is fetched before init because initUserGuideSteps reads and writes step
        // status through it.
        userGuideService = ApplicationManager.getApplication().getService(UserGuideService.class);
        init();
    }

    /**
     * Steps must be built before the two columns because createLeftPanel and createRightPanel read
     * userGuideSteps and expandIdx; the glue at both ends centres the columns with an 84 px gap
     * between them.
     */
    public void init() {
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        userGuideSteps = initUserGuideSteps();
        add(Box.createHorizontalGlue());
        add(createLeftPanel());
        add(Box.createHorizontalStrut(84));
        add(createRightPanel());
        add(Box.createHorizontalGlue());
    }

    public List<UserGuideStep> initUserGuideSteps() {
        userGuideSteps = new ArrayList<>();

        // An existing login marks step 0 done before the status list is read, so the login step
        // starts checked and is never chosen for expansion.
        if (GFCopilotService.getInstance().getCopilotLoginState().get()) {
            userGuideService.setUserGuideStepStatus(true, 0);
        }

        // The code below reads indices 0 to 3, so the service must return at least four entries.
        List<Boolean> status = userGuideService.getUserGuideStepsStatus();

        // Picks the first unfinished step to expand: for status [true, false, false, true]
        // expandIdx becomes 1, and if all entries are true it stays -1 and no step starts
        // expanded.
        for (int i = 0; i < status.size(); i++) {
            if (!status.get(i)) {
                expandIdx = i;
                break;
            }
        }

        // Each step's index argument matches its list position, its overview icon and its status
        // entry; step actions use it to address the service and the sections.
        userGuideSteps.add(new UserGuideStep(UserGuideStepType.LOGIN, LocaleManager.get("ui.user.guide.step.login.title"),
                LocaleManager.get("ui.user.guide.step.login.desc"),
                LocaleManager.get("ui.user.guide.step.login.action"), 0,
                status.get(0),
                expandIdx == 0
        ));
        userGuideSteps.add(new UserGuideStep(UserGuideStepType.COMPLETION, LocaleManager.get("ui.user.guide.step.completion.title"),
                LocaleManager.get("ui.user.guide.step.completion.desc"),
                LocaleManager.get("ui.user.guide.step.completion.action"), 1,
                status.get(1),
                expandIdx == 1
        ));
        userGuideSteps.add(new UserGuideStep(UserGuideStepType.CHAT, LocaleManager.get("ui.user.guide.step.chat.title"),
                LocaleManager.get("ui.user.guide.step.chat.desc"),
                LocaleManager.get("ui.user.guide.step.chat.action"), 2,
                status.get(2),
                expandIdx == 2
        ));
        userGuideSteps.add(new UserGuideStep(UserGuideStepType.SETTING, LocaleManager.get("ui.user.guide.step.setting.title"),
                LocaleManager.get("ui.user.guide.step.setting.desc"),
                LocaleManager.get("ui.user.guide.step.setting.action"), 3,
                status.get(3),
                expandIdx == 3
        ));
        return userGuideSteps;
    }

    public JBPanel createLeftPanel() {
        JBPanel panContent = new JBPanel();
        panContent.setLayout(new BoxLayout(panContent, BoxLayout.Y_AXIS));
        // A fixed width with unbounded height lets the vertical layout stretch the column, while
        // the surrounding glue keeps the column centred.
        panContent.setPreferredSize(new Dimension(sectionWidth, Integer.MAX_VALUE));
        panContent.setMaximumSize(new Dimension(sectionWidth, Integer.MAX_VALUE));
        panContent.add(Box.createVerticalGlue());

        panContent.add(createTitlePanel());
        panContent.add(Box.createVerticalStrut(16));

        for (UserGuideStep step : userGuideSteps) {
            UserGuideSectionPanel userGuideSectionPanel = new UserGuideSectionPanel(step, getStepActionListener(step));
            // Sections are appended in step order, which keeps userGuideSections.get(i) matching
            // userGuideSteps.get(i).
            userGuideSections.add(userGuideSectionPanel);
            panContent.add(userGuideSectionPanel);
            panContent.add(Box.createVerticalStrut(16));
        }
        panContent.add(Box.createVerticalStrut(16));
        panContent.add(createMarkPanel());

        panContent.add(Box.createVerticalGlue());

        return panContent;
    }

    public JBPanel createRightPanel() {
        JBPanel panRight = new JBPanel();
        panRight.setLayout(new BoxLayout(panRight, BoxLayout.Y_AXIS));

        // When every step is done expandIdx is -1, so the login illustration at index 0 is shown
        // rather than indexing with -1.
        labOverview = new JBLabel(overviewIcons[expandIdx > 0 ? expandIdx : 0]);

        panRight.add(labOverview);
        return panRight;
    }


    public JBPanel createTitlePanel() {
        JBPanel panTitle = new JBPanel();
        panTitle.setLayout(new BoxLayout(panTitle, BoxLayout.Y_AXIS));

        //主标题
        JBPanel panMainTitle = new JBPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        JBLabel labTitle = new JBLabel(LocaleManager.get("ui.user.guide.page.title"), SdkIcons.COPILOT_GUIDE_LOGO, SwingConstants.LEFT);
        Font fontTitle = labTitle.getFont().deriveFont(Font.BOLD, 24f);
        labTitle.setIconTextGap(12);
        labTitle.setFont(fontTitle);
        panMainTitle.add(labTitle);


        //副标题
        JBPanel panSubTitle = new JBPanel(new FlowLayout(FlowLayout.LEFT, 38, 0));
        panSubTitle.add(new JBLabel(LocaleManager.get("ui.user.guide.page.subTitle")));

        panTitle.add(panMainTitle);
        panTitle.add(Box.createVerticalStrut(8));
        panTitle.add(panSubTitle);
        panTitle.add(Box.createVerticalStrut(20));

        // Pinning minimum and maximum to the preferred height keeps the vertical BoxLayout from
        // stretching the title block.
        panTitle.setMinimumSize(new Dimension(sectionWidth, panTitle.getPreferredSize().height));
        panTitle.setMaximumSize(new Dimension(sectionWidth, panTitle.getPreferredSize().height));
        return panTitle;
    }

    public JBPanel createMarkPanel() {
        JBPanel panMark = new JBPanel(new FlowLayout(FlowLayout.LEFT, 16, 0));
        panMark.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        JBLabel label = new JBLabel(LocaleManager.get("ui.user.guide.action.all.done"), SdkIcons.COPILOT_GUIDE_MARK, SwingConstants.LEFT);
        label.setForeground(new JBColor(new Color(0, 120, 212), new Color(0, 120, 212)));

        // Marks every step done both in the service and in each section's display, collapsing all
        // of them, then closes the guide file, opens a demo file and opens the chat window.
        label.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                for (int i = 0; i < userGuideSteps.size(); i++) {
                    userGuideService.setUserGuideStepStatus(true, i);
                    UserGuideStep step = userGuideSteps.get(i);
                    step.setChecked(true);
                    step.setExpand(false);
                    userGuideSections.get(i).onStepCompleted(step);
                }
                UserGuideManager.closeUserGuideFile(project);
                UserGuideManager.openNewTestDemoFile(project);
                CopilotToolWindowFactory.openChat(project);
            }
        });

        panMark.add(label);
        return panMark;
    }


    public ActionListener getStepActionListener(UserGuideStep step) {
        // Every step action first marks the step checked and collapsed, then does its
        // step-specific work and records completion at the step's index before updateSteps
        // refreshes the sections.
        return e -> {
            step.setChecked(true);
            step.setExpand(false);

            switch (step.getStepType()) {
                case LOGIN:
                    // The login path is chosen from the product's auth mode; completion is
                    // recorded as soon as login is started, and onLoginFinished records it again
                    // when the bus message arrives.
                    if (!ProductService.getInstance().isGFAuth()) {
                        TencentCloudAuthManager authManager = new TencentCloudAuthManager(project);
                        authManager.login();
                    } else {
                        LspManager.getInstance().gfLogin(project);
                    }
                    userGuideService.setUserGuideStepStatus(true, step.getIndex());
                    updateSteps(step, step.getIndex());
                    break;
                case COMPLETION:
                    // Completion is recorded only inside the callback handed to
                    // openSearchDemoFiles, so the step stays unfinished in the service until that
                    // callback runs.
                    UserGuideManager.openSearchDemoFiles(project, () -> {
                        userGuideService.setUserGuideStepStatus(true, step.getIndex());
                        updateSteps(step, step.getIndex());
                    });
                    break;
                case CHAT:
                    CopilotToolWindowFactory.openChat(project);
                    userGuideService.setUserGuideStepStatus(true, step.getIndex());
                    updateSteps(step, step.getIndex());
                    break;
                case SETTING:
                    CopilotToolWindowFactory.openSetting(project);
                    userGuideService.setUserGuideStepStatus(true, step.getIndex());
                    updateSteps(step, step.getIndex());
                    break;
            }
        };
    }

    /**
     * Refreshes the finished section, then searches forward from currIdx for the next unfinished
     * step. Example: with status [true, true, false, false] and currIdx 1, the search stops at 2,
     * so the illustration switches to icon 2, step 2 is expanded and every other expanded section
     * is collapsed. Unfinished steps before currIdx are not considered.
     */
    private void updateSteps(UserGuideStep currStep, int currIdx) {
        //1. 展开下一个锁定的step
        userGuideSections.get(currIdx).onStepCompleted(currStep);

        List<Boolean> status = userGuideService.getUserGuideStepsStatus();

        int expandIdx = -1;
        for (int i = currIdx; i < status.size(); i++) {
            if (!status.get(i)) {
                expandIdx = i;
                break;
            }
        }

        // A value of -1 means every step from currIdx onward is done; in that case only the other
        // expanded sections are collapsed, and the current section keeps the collapsed state its
        // caller set.
        if (expandIdx > -1) {
            labOverview.setIcon(overviewIcons[expandIdx]);
            UserGuideStep expandStep = userGuideSteps.get(expandIdx);
            expandStep.setExpand(true);
            userGuideSections.get(expandIdx).onStepCompleted(expandStep);
            userGuideSections.get(expandIdx).collapseSiblings();
        } else {
            //本次为最后一个step完成时：不展开，取消之前展开的state
            userGuideSections.get(currIdx).collapseSiblings();
        }
    }

    /**
     * Called by a section when its title is toggled, so the illustration follows the clicked
     * step's index even when that toggle collapses the section.
     */
    public void updateOverview(int index) {
        labOverview.setIcon(overviewIcons[index]);
    }

    @Override
    public void dispose() {
        // The connection is also bound to this panel through connect(this); disposing it here ends
        // the subscription.
        if (messageBusConnection != null) {
            messageBusConnection.dispose();
        }
    }

    @Override
    public void onLoginFinished() {

        // Message bus handlers run on the publishing thread, so the status write and the Swing
        // updates are posted to the event dispatch thread with invokeLater.
        ApplicationManager.getApplication().invokeLater(() -> {

            userGuideService.setUserGuideStepStatus(true, 0);

            UserGuideStep step = this.userGuideSteps.get(0);
            step.setChecked(true);
            step.setExpand(false);
            //处理step action 展开收起逻辑
            updateSteps(step, 0);

        });
    }
}
