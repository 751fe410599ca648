/*
 * Collects negative feedback in a popup made of a grid of preset label toggles, an other toggle, a
 * free-text box, and confirm and cancel buttons. initComponent builds these parts once. Each show
 * call clears the popup, re-adds the parts under a fresh title and places the popup at the mouse.
 * Both buttons only hide the popup. The listener registered in the constructor reports the text
 * and getSelectedValues to the current callback whenever the popup becomes invisible, so
 * cancelling or dismissing also reports.
 */
package com.tencent.code.intel.ui.pane;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.actionSystem.impl.ActionButton;
import com.intellij.openapi.actionSystem.impl.ActionButtonWithText;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.JBPopupMenu;
import com.intellij.ui.JBColor;
import com.intellij.ui.PopupMenuListenerAdapter;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.JBUI;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.util.CollectionUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;

import org.jetbrains.annotations.NotNull;

public class RatePopupMenu extends JBPopupMenu implements ActionListener {

    protected Project project;

    /**
     * Holds only the preset label actions; the other action is kept out, so getSelectedValues
     * never reads its toggle state.
     */
    private List<PopToggleAction> badToggleList = new ArrayList<>();

    private JPanel badTogglePane = new JPanel();

    private JButton commitButton = new JButton(LocaleManager.get("ui.chat.rename.action.yes"));
    private JButton cancelButton = new JButton(LocaleManager.get("ui.chat.rename.action.no"));
    private JPanel buttonPanel = new JPanel();

    private String goodTitle = LocaleManager.get("ui.feedback.chat.good.title");
    private String badTitle = LocaleManager.get("ui.feedback.chat.bad.title");
    private String completionBadTitle = LocaleManager.get("ui.feedback.completion.bad.title");
    private String otherTitle = LocaleManager.get("ui.feedback.bad.item.other");

    private CopilotScrollPane inputPanel;

    private RateResultCallback rateResultCallback;

    private ActionButton otherAction;

    /**
     * 关键标签标注
     */
    private List<String> badLabels = Arrays.asList("理解错误",
            "上下文错误", "晦涩难懂",
            "代码错误", "回答不专业",
            "代码格式错误", "可读性差");

    public RatePopupMenu(Project project) {
        this.addPopupMenuListener(new PopupMenuListenerAdapter() {
            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                super.popupMenuWillBecomeInvisible(e);
                LogManager.warn(RatePopupMenu.class, "popupMenuWillBecomeInvisible");
                if (rateResultCallback != null) {
                    // inputPanel is created by initComponent, which the constructor calls before
                    // the popup can ever be shown, so it is set whenever this runs.
                    rateResultCallback.onRateResult(inputPanel.getText(), getSelectedValues());
                }
            }
        });
        setLayout(new BorderLayout());
        setBorder(JBUI.Borders.empty(5, 5, 0, 5));

        this.project = project;
        this.initComponent();
    }

    private void initComponent() {
        inputPanel = new CopilotScrollPane(LocaleManager.get("your_feedback_content"),2, project);
        // The listener result is applied on the UI thread: true unchecks the other button if it is
        // checked, false checks it if it is not, and click() flips it the same way a user click
        // would.
        inputPanel.setContentListener(result -> ThreadManager.getInstance().runUiThread(() -> {
            if(otherAction == null){
                // ignore
            }else{
                if(result){
                    if(otherAction.isSelected()) {
                        otherAction.click();
                    }
                }else{
                    if(!otherAction.isSelected()) {
                        otherAction.click();
                    }
                }
            }
        }));

        // init bad toggle pane
        badTogglePane.setLayout(new GridLayout(0, 3, 5, 5));
        badTogglePane.setBorder(JBUI.Borders.emptyTop(10));

        // bad component
        for(String value : badLabels) {
            PopToggleAction tempAction = new PopToggleAction(value, value, null);
            badToggleList.add(tempAction);
            badTogglePane.add(createActionButton(tempAction, tempAction.getTemplatePresentation(), value));
        }

        // 其它
        PopToggleAction otherTempAction = new PopToggleAction(otherTitle, otherTitle, null);
        otherAction = createActionButton(otherTempAction, otherTempAction.getTemplatePresentation(), otherTitle);
        // The other button is added last, so with three columns the eight buttons fill rows of 3,
        // 3 and 2.
        badTogglePane.add(otherAction);

        commitButton.addActionListener(this);
        cancelButton.addActionListener(this);
        buttonPanel.add(commitButton);
        buttonPanel.add(cancelButton);
    }


    public void show(boolean isCompletion, Component component, RateResultCallback rateResultCallback) {
        this.rateResultCallback = rateResultCallback;

        // Contents are rebuilt on each show: removeAll drops the previous title panel, and the
        // reused toggle pane, input and button panels are added back below a new title; preset
        // toggle states are cleared here, so earlier selections do not carry over.
        removeAll();
        for (PopToggleAction toggleAction : badToggleList) {
            toggleAction.isSelected = false;
        }
        inputPanel.reset();

        JBPanel<?> topPanel = new JBPanel(new BorderLayout());
        topPanel.setBorder(JBUI.Borders.empty(10, 5));
        JBLabel title = new JBLabel(isCompletion ? completionBadTitle : badTitle);
        if(isCompletion) {
            title.setIcon(SdkIcons.COPILOT_CHAT_UNHELPFUL);
        }
        topPanel.add(title, BorderLayout.NORTH);
        topPanel.add(badTogglePane, BorderLayout.CENTER);
        add(topPanel, BorderLayout.NORTH);

        add(inputPanel.getComponent(), BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);

        showPop(component);
    }



    private ActionButton createActionButton(AnAction anAction, Presentation templatePresentation, String place) {
        // JBUI.size scales the 28x28 size for the screen, and the background has separate light
        // and dark theme values.
        ActionButton button = new ActionButtonWithText(anAction, templatePresentation, place, JBUI.size(28, 28));
        button.setBackground(new JBColor(0xFFFFFF, 0x393b40));
        button.setBorder(null);
        button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        return button;
    }

    public List<String> getSelectedValues() {
        List<String> selectedValues = new ArrayList<>();

        for(PopToggleAction toggleAction : badToggleList) {
            // The private field of the nested action is read directly instead of going through
            // isSelected(AnActionEvent).
            if(toggleAction.isSelected){
                selectedValues.add(toggleAction.getTemplatePresentation().getText());
            }
        }

        // Non-empty text adds the other title, and if nothing was chosen the other title is still
        // returned, so the list is never empty. For example, no toggles and no text give [other],
        // and one preset plus text gives [preset, other]. other cannot appear twice because the
        // second check runs only on an empty list.
        if(!inputPanel.isEmpty()) {
            selectedValues.add(otherTitle);
        }

        if(CollectionUtils.isEmpty(selectedValues)) {
            selectedValues.add(otherTitle);
        }

        return selectedValues;
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        final Object sourceObj = e.getSource();
        // 取消或提交
        if (sourceObj instanceof JButton) {
            // Only the two buttons close the popup, and hiding it triggers the invisibility
            // listener and with it the callback.
            setVisible(false);
        }
    }

    public void showPop(Component component) {
        try {
            PointerInfo pointerInfo = MouseInfo.getPointerInfo();
            if (pointerInfo != null) {
                Point p = pointerInfo.getLocation();
                // The pointer's screen location is converted into the component's coordinates,
                // which show(component, x, y) expects.
                SwingUtilities.convertPointFromScreen(p, component);

                // Places the popup's right edge at the pointer and its top 40 pixels above it; a
                // pointer at (300, 100) with a 250-wide popup gives (50, 60). When no pointer info
                // is available nothing is shown.
                this.show(component, p.x - getPreferredSize().width, p.y - 40);
                this.setVisible(true);
            }
        } catch (Exception e) {
            LogManager.warn(RatePopupMenu.class, "showPop:" + e.toString());
        }
    }

    public static class PopToggleAction extends ToggleAction {

        /**
         * Selection lives only in this field, which the platform sets through setSelected when the
         * button is toggled.
         */
        private boolean isSelected;

        public PopToggleAction(String text, String description, Icon icon) {
            super(text, description, icon);
        }

        @Override
        public boolean isSelected(@NotNull AnActionEvent e) {
            return isSelected;
        }

        @Override
        public void setSelected(@NotNull AnActionEvent e, boolean state) {
            this.isSelected = state;
        }

        @Override
        public @NotNull ActionUpdateThread getActionUpdateThread() {
            return ActionUpdateThread.EDT;
        }
    }

    public interface RateResultCallback{

        void onRateResult(String text, List<String> labels);
    }

}
