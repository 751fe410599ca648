/*
 * Renders one guide step as a collapsible card: a clickable title row with a done or undone icon,
 * plus a description and an action area shown only while the step is expanded. The card holds the
 * shared UserGuideStep and redraws itself from its checked and expanded flags in togglePanelState.
 * Both onStepCompleted, called by the page, and title clicks go through that method. A title click
 * flips the expanded flag after a 200 ms debounce, collapses any other expanded card in the same
 * container and asks the enclosing page to show that step's illustration.
 */
package com.tencent.code.intel.ui.guide;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.Alarm;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;
import com.tencent.code.intel.bean.userGuide.UserGuideStep;
import com.tencent.code.intel.bean.userGuide.UserGuideStepType;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.impl.GFCopilotService;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.util.ComponentUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import org.jdesktop.swingx.VerticalLayout;

/**
 * UserGuide Section 模块
 */
public class UserGuideSectionPanel extends JBPanel {

    private UserGuideStep userGuideStep;
    private ActionListener actionListener;

    private final int sectionWidth = 428;
    /**
     * Light and dark pairs for the expanded look; JBColor uses the first value in light themes and
     * the second in dark ones.
     */
    private final JBColor textHighlightColor = new JBColor(Color.BLACK, Color.white);
    private final JBColor textNormalColor = new JBColor(Color.BLACK, new Color(156, 156, 156));

    private final Border hightLightBorder = BorderFactory.createLineBorder(new JBColor(Color.white
            , new Color(65, 65, 65)), 1);

    private final Color highLightBg = new JBColor(Color.white, new Color(43, 43, 43));

    private JBLabel labelSectionTitle;
    private JBPanel panDesc;
    private JBPanel panAction;

    /**
     * Runs its requests on the Swing thread and is used to debounce title clicks.
     */
    private final Alarm myAlarm = new Alarm(Alarm.ThreadToUse.SWING_THREAD);

    public UserGuideSectionPanel(UserGuideStep userGuideStep, ActionListener actionListener) {
        this.userGuideStep = userGuideStep;
        this.actionListener = actionListener;
        putClientProperty("step", userGuideStep);
        init();
    }

    public void init() {
        setLayout(new VerticalLayout());
        JBPanel panTitle = createTitlePanel();
        add(panTitle);

        panDesc = createDescPanel();
        panAction = createActionPanel();

        // A collapsed card is capped at 48 px high; an expanded card gets 188 px to fit the
        // description and the action area (togglePanelState sets it again on every change).
        setMaximumSize(new Dimension(sectionWidth, 48));

        // createDescPanel and createActionPanel both hide their panels, so visibility is set here
        // from the step's initial expanded state.
        panDesc.setVisible(userGuideStep.isExpand());
        panAction.setVisible(userGuideStep.isExpand());

        if (userGuideStep.isExpand()) {
            setMaximumSize(new Dimension(sectionWidth, 188));
            setBorder(hightLightBorder);
            setBackground(highLightBg);
        }
        add(panDesc);
        add(panAction);
    }


    private JBPanel createTitlePanel() {
        JBPanel panel = new JBPanel(new FlowLayout(FlowLayout.LEFT, 16, 16));
        panel.setOpaque(false);
        //icon
        Icon icon = userGuideStep.isChecked() ? SdkIcons.COPILOT_GUIDE_DONE : SdkIcons.COPILOT_GUIDE_UNDO;

        labelSectionTitle = new JBLabel(userGuideStep.getTitle(), icon, SwingConstants.LEFT);
        labelSectionTitle.setIconTextGap(8);
        labelSectionTitle.setForeground(userGuideStep.isExpand() ? textHighlightColor : textNormalColor);
        labelSectionTitle.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        labelSectionTitle.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Cancelling pending requests before adding a new one means several presses within
                // 200 ms produce a single toggle.
                myAlarm.cancelAllRequests();
                myAlarm.addRequest(() -> {
                    userGuideStep.setExpand(!userGuideStep.isExpand());
                    // The flag flips on the alarm's Swing thread; the redraw, the sibling collapse
                    // and the overview update are queued after it through invokeLater.
                    ApplicationManager.getApplication().invokeLater(() -> {
                        //只需最多更新两个section,并且修改对应的展开状态
                        togglePanelState();
                        collapseSiblings();

                        // Walks up the component tree to the enclosing page panel so its
                        // illustration follows the clicked step's index.
                        UserGuidePagePanel userGuidePagePanel = ComponentUtils.findParent(UserGuideSectionPanel.this, UserGuidePagePanel.class);
                        userGuidePagePanel.updateOverview(userGuideStep.getIndex());
                    });
                }, 200);
            }
        });

        panel.add(labelSectionTitle);
        return panel;
    }

    private JBPanel createDescPanel() {
        panDesc = new JBPanel(new BorderLayout());
        panDesc.setOpaque(false);
        panDesc.setBorder(JBUI.Borders.empty(0, 40));
        JTextArea textArea = new JTextArea(userGuideStep.getDesc());
        textArea.setForeground(textHighlightColor);
        textArea.setEditable(false);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setOpaque(false);
        // Width 348 (428 minus 80) matches the 40 px left and right border, and 66 px caps the
        // description height.
        textArea.setMaximumSize(new Dimension(sectionWidth - 80, 66));
        textArea.setForeground(textHighlightColor);
        textArea.setFont(UIUtil.getLabelFont());
        panDesc.add(textArea);
        panDesc.setVisible(false);

        return panDesc;
    }

    private JBPanel createActionPanel() {
        panAction = new JBPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        panAction.setOpaque(false);
        panAction.setBorder(JBUI.Borders.empty(12, 40, 24, 40));
        panAction.add(getActionContent());

        panAction.setVisible(false);
        return panAction;
    }

    /**
     * 判断用户是否已经登陆过，已登陆：不能点击，显示“已完成”
     * 未登录的正常显示按钮
     */
    private Component getActionContent() {
        // Reads the live login state on every call, so togglePanelState can swap the login button
        // for the done label once login has happened.
        if (userGuideStep.getStepType() == UserGuideStepType.LOGIN && GFCopilotService.getInstance().getCopilotLoginState().get()) {
            return new JBLabel(LocaleManager.get("ui.user.guide.step.login.done"), SdkIcons.COPILOT_GUIDE_MARK, SwingConstants.LEFT);
        } else {
            JButton button = new JButton(userGuideStep.getActionText());
            button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            button.setPreferredSize(new Dimension(button.getPreferredSize().width, 40));
            button.setForeground(new JBColor(Color.white, Color.white));
            button.setBackground(new JBColor(new Color(0, 120, 212), new Color(0, 120, 212)));
            button.setContentAreaFilled(false);
            button.setOpaque(true);
            button.setFocusPainted(false);
            button.setBorderPainted(false);

            // The button runs the page's step action, which marks the step and calls updateSteps
            // on the page.
            button.addActionListener(actionListener);
            return button;
        }
    }

    /**
     * The page passes the same step object it updated, so this assignment keeps the card in step
     * with the page's list before redrawing.
     */
    public void onStepCompleted(UserGuideStep step) {
        userGuideStep = step;
        //更新对应元素展示状态（勾选，内容）
        togglePanelState();
    }

    private void togglePanelState() {
        setMaximumSize(new Dimension(sectionWidth, userGuideStep.isExpand() ? 188 : 48));
        setBorder(userGuideStep.isExpand() ? hightLightBorder : null);
        setBackground(userGuideStep.isExpand() ? highLightBg : null);

        Icon icon = userGuideStep.isChecked() ? SdkIcons.COPILOT_GUIDE_DONE : SdkIcons.COPILOT_GUIDE_UNDO;
        labelSectionTitle.setIcon(icon);
        labelSectionTitle.setForeground(userGuideStep.isExpand() ? textHighlightColor : textNormalColor);

        panDesc.setVisible(userGuideStep.isExpand());
        panAction.setVisible(userGuideStep.isExpand());

        // The action content is rebuilt on every redraw rather than reused, which is how the login
        // card picks up a changed login state.
        panAction.removeAll();
        panAction.add(getActionContent());

        labelSectionTitle.revalidate();
        labelSectionTitle.repaint();
        panAction.revalidate();
        panAction.repaint();
        revalidate();
        repaint();


    }

    public void collapseSiblings() {
        // Requires the card to be inside a container; comparing step types skips this card itself,
        // and only cards that are still expanded are collapsed and redrawn.
        Container parent = getParent();
        for (Component component : parent.getComponents()) {
            if (component instanceof UserGuideSectionPanel) {
                UserGuideSectionPanel panel = (UserGuideSectionPanel) component;
                if (!panel.userGuideStep.getStepType().equals(userGuideStep.getStepType()) && panel.userGuideStep.isExpand()) {
                    panel.userGuideStep.setExpand(false);
                    //更新对应元素展示状态（勾选，内容）
                    panel.togglePanelState();
                }
            }
        }
    }

    public UserGuideStep getUserGuideStep() {
        return userGuideStep;
    }

}
