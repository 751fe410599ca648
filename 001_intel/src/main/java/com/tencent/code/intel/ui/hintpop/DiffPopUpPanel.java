/*
 * Builds a one-row toolbar with a logo and five localized text buttons: explain, completion,
 * optimization, unit testing and defect inspection. The whole row sits in a vertical box wrapper
 * at the top of a border layout. Each click is forwarded to the single ActionListener set through
 * setActionListener. Until a listener is set, clicks do nothing.
 */
package com.tencent.code.intel.ui.hintpop;

import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.components.BorderLayoutPanel;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.ui.pane.HoverButton;
import com.tencent.code.intel.util.ColorUtils;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.SwingConstants;

public class DiffPopUpPanel extends BorderLayoutPanel {

    /**
     * Vertical box holding the button row; it gets the background color so the padding matches the
     * buttons.
     */
    private JBPanel<?> totalPanel;
    /**
     * Padding in pixels: 5 on the left and right of the row, 2 above and below it and to the right
     * of the logo.
     */
    private static final int TEXT_AREA_GAP = 5;
    private static final int TEXT_AREA_GAP_SHORT = 2;
    /**
     * Gap value passed to each HoverButton.
     */
    private static final int BUTTON_GAP = 16;
    private ActionListener actionListener;

    public DiffPopUpPanel(Project project) {
        initPanel(project);
    }



    private void initPanel(Project project) {
        // === Wrap Panel ===
        totalPanel = new JBPanel();
        totalPanel.setBackground(ColorUtils.getBackgroundColor());
        totalPanel.setLayout(new BoxLayout(totalPanel, BoxLayout.PAGE_AXIS));
        totalPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        // === Diff Panel ===
        JBPanel<?> diffPanel = new JBPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        diffPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        diffPanel.setBackground(ColorUtils.getBackgroundColor());
        // The row uses a left-aligned FlowLayout with zero gaps, so the border supplies all the
        // spacing around the buttons.
        diffPanel.setBorder(BorderFactory.createEmptyBorder(TEXT_AREA_GAP_SHORT, TEXT_AREA_GAP, TEXT_AREA_GAP_SHORT, TEXT_AREA_GAP));

        // Each lambda reads actionListener at click time, so the listener can be set or replaced
        // after construction.
        HoverButton codeExplainBt = new HoverButton(LocaleManager.get("code_explain"), null, BUTTON_GAP, e -> {
            if(actionListener != null) {
                actionListener.explain();
            }
        });
        HoverButton codeCompletionBt = new HoverButton(LocaleManager.get("code_completion"), null, BUTTON_GAP, e -> {
            if(actionListener != null) {
                actionListener.completion();
            }
        });
        HoverButton codeOptimizationBt = new HoverButton(LocaleManager.get("code_optimization"), null, BUTTON_GAP, e -> {
            if(actionListener != null) {
                actionListener.optimization();
            }
        });
        HoverButton unitTestingBt = new HoverButton(LocaleManager.get("unit_testing"), null, BUTTON_GAP, e -> {
            if(actionListener != null) {
                actionListener.test();
            }
        });
        HoverButton defectInspectionBt = new HoverButton(LocaleManager.get("defect_inspection"), null, BUTTON_GAP, e -> {
            if(actionListener != null) {
                actionListener.inspection();
            }
        });

        JBLabel logoLb = new JBLabel("", SdkIcons.COPILOT_ACTIVATE, SwingConstants.LEFT);
        logoLb.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, TEXT_AREA_GAP_SHORT));
        diffPanel.add(logoLb);

        diffPanel.add(codeExplainBt);
        diffPanel.add(codeCompletionBt);
        diffPanel.add(codeOptimizationBt);
        diffPanel.add(unitTestingBt);
        diffPanel.add(defectInspectionBt);

        totalPanel.add(diffPanel);

        // Placed at the top of the border layout so the row keeps its preferred height instead of
        // stretching.
        addToTop(totalPanel);
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * One no-argument callback per toolbar button, called on the Swing event thread when that
     * button is clicked.
     */
    public interface ActionListener {
        void explain();
        void completion();
        void optimization();
        void test();
        void inspection();
    }
}
