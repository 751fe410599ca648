/*
 * Builds the code-completion section of the settings panel as a vertical stack of checkbox rows,
 * each checkbox mirrored into a boolean field. The constructor seeds every field from
 * CopilotSettingsService before building the rows, and from then on change listeners copy each
 * checkbox state into its field. isModified compares those fields with the service, apply writes
 * them back, and reset pushes service values into the checkboxes, whose listeners then refresh the
 * fields. The inlay-tip checkbox is inverted, and the prefer-inline checkbox sits in the panel
 * only while side-by-side is on.
 */
package com.tencent.code.intel.settings;

import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.ui.JBColor;
import com.intellij.ui.TitledSeparator;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.JBTextArea;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.ui.pane.RoundLabel;
import com.tencent.code.intel.util.ColorUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.JTextPane;

public class CompletionSetting extends JBPanel implements IConfigurable {

    private static final JBColor TEXT_COLOR = new JBColor(0x6F737A, 0x6F737A);
    /**
     * 自动补全设置
     */
    private boolean autoCompletionEnabled;
    /**
     * Pending side-by-side value; it also decides whether the prefer-inline checkbox is present in
     * its row.
     */
    private boolean sideBySideEnable;
    /**
     * Holds whether tips are enabled, the opposite of what inlayTipCloseToggle shows: a checked
     * box means false here.
     */
    private boolean inlayTipsEnable;

    private boolean inlayToolEnable;

    /**
     * Kept and saved even while its checkbox is hidden because side-by-side is off.
     */
    private boolean preferInlineCompletionEnable;

    private boolean nextEditSuggestionEnable;

    /**
     * Seeded from the service and compared in isModified; its checkbox exists only once
     * initC2CComponent has run.
     */
    private boolean c2cEnable;

    /**
     * Same pattern as c2cEnable, with its checkbox created only by initSmartSpeedComponent.
     */
    private boolean isSmartAdaptiveSpeedEnable;

    /**
     * Each checkbox is bound one-way to its field through a change listener, so reset can update
     * the fields just by selecting the boxes.
     */
    private JBCheckBox autoCompletionToggle;


    private JBCheckBox sideBySideToggle;

    private JBCheckBox preferInlineCompletionToggle;

    private JBCheckBox inlayTipCloseToggle;

    private JBCheckBox inlayToolToggle;

    private JBCheckBox nextEditSuggestionToggle;

    private JBCheckBox c2cToggle;

    private JBCheckBox smartAdaptiveSpeedToggle;


    public CompletionSetting() {
        setLayout(new VerticalFlowLayout(0, 0));

        TitledSeparator titledSeparator = new TitledSeparator(LocaleManager.get("code.completion"));
        this.add(titledSeparator);
        // Fields are filled before any init call because each checkbox takes its starting state
        // from its field.
        autoCompletionEnabled = CopilotSettingsService.getInstance().isActivate();
        sideBySideEnable = CopilotSettingsService.getInstance().isSideBySideEnable();
        inlayTipsEnable = CopilotSettingsService.getInstance().isInlayTipEnable();
        inlayToolEnable = CopilotSettingsService.getInstance().isShowInlayTool();
        preferInlineCompletionEnable = CopilotSettingsService.getInstance().isPreferInlineCompletionEnable();
        nextEditSuggestionEnable = CopilotSettingsService.getInstance().isNextEditSuggestionEnable();
        c2cEnable = CopilotSettingsService.getInstance().isC2CEnable();
        isSmartAdaptiveSpeedEnable = CopilotSettingsService.getInstance().isSmartAdaptiveCompletionSpeed();
        // Rows appear top to bottom in call order: auto completion, side by side, inlay tips,
        // inlay tool.
        initCompletionComponent();

        initSideBySideComponent();
        initInlayComponent();
        initInlayToolComponent();

    }

    /**
     * Adds the smart adaptive speed row; until this runs smartAdaptiveSpeedToggle stays null,
     * which reset checks for.
     */
    private void initSmartSpeedComponent(){
        JBPanel panelSmart = new JBPanel(new BorderLayout());

        smartAdaptiveSpeedToggle = new JBCheckBox(LocaleManager.get("setting.completion.smart_adaptive_peed_title"), isSmartAdaptiveSpeedEnable);
        // A ChangeListener also fires on press and rollover, not only on selection, so the handler
        // just re-reads isSelected and repeated calls are harmless.
        smartAdaptiveSpeedToggle.addChangeListener(e -> {
            isSmartAdaptiveSpeedEnable = smartAdaptiveSpeedToggle.isSelected();
        });
        panelSmart.add(smartAdaptiveSpeedToggle, BorderLayout.NORTH);


        this.add(panelSmart);
    }

    /**
     * Adds the C2C row in the same checkbox-plus-field pattern as the other rows.
     */
    private void initC2CComponent(){
        JBPanel panelC2C = new JBPanel(new BorderLayout());

        c2cToggle = new JBCheckBox(LocaleManager.get("setting.completion.with.deepseek.title"), c2cEnable);
        c2cToggle.addChangeListener(e -> {
            c2cEnable = c2cToggle.isSelected();
        });
        panelC2C.add(c2cToggle, BorderLayout.NORTH);


        this.add(panelC2C);
    }


    private void initCompletionComponent() {
        JBPanel panelCompletion = new JBPanel(new BorderLayout());

        autoCompletionToggle = new JBCheckBox(LocaleManager.get("ui.settings.autoComplete.toggle.text"), autoCompletionEnabled);
        autoCompletionToggle.addChangeListener(e -> {
            autoCompletionEnabled = autoCompletionToggle.isSelected();
        });
        panelCompletion.add(autoCompletionToggle, BorderLayout.NORTH);

        // Read-only, wrapped grey hint text in the label font, inset 22 pixels at the sides so it
        // sits indented under the checkbox.
        JBTextArea textPane = new JBTextArea();
        textPane.setEditable(false);
        textPane.setForeground(Color.GRAY);
        textPane.setBackground(ColorUtils.getBackgroundColor());
        textPane.setBorder(JBUI.Borders.empty(5, 22));
        textPane.setLineWrap(true);
        textPane.setText(LocaleManager.get("ui.settings.autoComplete.toggle.desc"));
        textPane.setFont(UIUtil.getLabelFont());
        panelCompletion.add(textPane, BorderLayout.CENTER);

        this.add(panelCompletion);
    }

    private void initInlayComponent() {
        JBPanel panelInlayTips = new JBPanel(new BorderLayout());

        // Selected means tips off, so the start state is negated: with tips enabled (true) in the
        // service the box starts unchecked.
        inlayTipCloseToggle = new JBCheckBox(LocaleManager.get("inlay.accept.tips.close"), !inlayTipsEnable);
        inlayTipCloseToggle.addChangeListener(e -> {
            // Negated back, so checking the box stores false.
            inlayTipsEnable = !inlayTipCloseToggle.isSelected();
        });
        panelInlayTips.add(inlayTipCloseToggle, BorderLayout.NORTH);
        this.add(panelInlayTips);

    }

    private void initInlayToolComponent() {
        JBPanel panelInlayTool = new JBPanel(new BorderLayout());

        inlayToolToggle = new JBCheckBox(LocaleManager.get("inlay.tool.completion.tips"), inlayToolEnable);
        inlayToolToggle.addChangeListener(e -> {
            inlayToolEnable = inlayToolToggle.isSelected();
        });
        panelInlayTool.add(inlayToolToggle, BorderLayout.NORTH);
        this.add(panelInlayTool);

    }

    private void initSideBySideComponent() {

        JBPanel panelSideBySide = new JBPanel(new BorderLayout());

        sideBySideToggle = new JBCheckBox(LocaleManager.get("ui.settings.sideBySide.toggle.text"), sideBySideEnable);
        // Shows or hides the prefer-inline checkbox in the SOUTH slot as side-by-side is toggled;
        // re-adding it when already present is harmless because Container.add detaches a component
        // from its parent first.
        sideBySideToggle.addChangeListener(e -> {
            sideBySideEnable = sideBySideToggle.isSelected();
            if (sideBySideEnable){
                panelSideBySide.add(preferInlineCompletionToggle, BorderLayout.SOUTH);
            }else{
                panelSideBySide.remove(preferInlineCompletionToggle);
            }
            // The layout is not redone by add or remove alone, so revalidate lays the row out
            // again and repaint clears the area the removed checkbox used.
            panelSideBySide.revalidate();
            panelSideBySide.repaint();
        });
        panelSideBySide.add(sideBySideToggle, BorderLayout.NORTH);


        JTextPane textSideBySidePane = new JTextPane();
        textSideBySidePane.setEditable(false);
        textSideBySidePane.setForeground(Color.GRAY);
        textSideBySidePane.setBackground(ColorUtils.getBackgroundColor());
        textSideBySidePane.setBorder(JBUI.Borders.empty(5, 22));

        textSideBySidePane.setText(LocaleManager.get("ui.settings.sideBySide.toggle.desc"));
        panelSideBySide.add(textSideBySidePane, BorderLayout.CENTER);

        // Created after the listener above is registered; that works because the listener reads
        // this field only when it fires, after the method has finished.
        preferInlineCompletionToggle = new JBCheckBox(LocaleManager.get("ui.settings.sideBySide.acceptCopilot.toggle.text"), preferInlineCompletionEnable);
        preferInlineCompletionToggle.addChangeListener(e -> preferInlineCompletionEnable = preferInlineCompletionToggle.isSelected());
        preferInlineCompletionToggle.setBorder(JBUI.Borders.empty(5,22));
        // Initial presence follows the side-by-side value loaded in the constructor.
        if (sideBySideEnable){
            panelSideBySide.add(preferInlineCompletionToggle, BorderLayout.SOUTH);
        }

        this.add(panelSideBySide);
    }

    private void initNextEditComponent() {
        // Left-aligned flow with no gaps so the badge label sits directly after the checkbox text.
        JBPanel nextEditPanel = new JBPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

        nextEditSuggestionToggle = new JBCheckBox(LocaleManager.get("next.edit.suggestion.tips"), nextEditSuggestionEnable);
        nextEditSuggestionToggle.addChangeListener(e -> nextEditSuggestionEnable = nextEditSuggestionToggle.isSelected());
        nextEditPanel.add(nextEditSuggestionToggle);

        RoundLabel roundLabel = new RoundLabel(5);
        // Shrinks the badge text to 10 points and pads it by 3 pixels on each side.
        roundLabel.setFont(roundLabel.getFont().deriveFont((float) 10));
        roundLabel.setText(LocaleManager.get("pre"));
        roundLabel.setBorder(JBUI.Borders.empty(3));
        roundLabel.setBackground(JBColor.GRAY);
        roundLabel.setForeground(ColorUtils.getWhiteColor());
        nextEditPanel.add(roundLabel);

        this.add(nextEditPanel);
    }


    /**
     * Writes the pending fields to the service; the inlay-tip value is written only when it
     * differs from the stored one, the others every time.
     */
    @Override
    public void apply() throws ConfigurationException {
        CopilotSettingsService.getInstance().setActivate(autoCompletionEnabled);
        CopilotSettingsService.getInstance().setSideBySideEnable(sideBySideEnable);
        if (inlayTipsEnable != CopilotSettingsService.getInstance().isInlayTipEnable()) {
            CopilotSettingsService.getInstance().setInlayTipEnable(inlayTipsEnable);
        }
        CopilotSettingsService.getInstance().setShowInlayTool(inlayToolEnable);
        CopilotSettingsService.getInstance().setPreferInlineCompletionEnable(preferInlineCompletionEnable);
        CopilotSettingsService.getInstance().setNextEditSuggestionEnable(nextEditSuggestionEnable);
    }

    /**
     * setSelected fires each checkbox's change listener, which copies the service value back into
     * the matching field; fields whose checkbox is null keep their current value.
     */
    @Override
    public void reset() {
        autoCompletionToggle.setSelected(CopilotSettingsService.getInstance().isActivate());
        sideBySideToggle.setSelected(CopilotSettingsService.getInstance().isSideBySideEnable());
        // Negated for the same inverted meaning as in initInlayComponent.
        inlayTipCloseToggle.setSelected(!CopilotSettingsService.getInstance().isInlayTipEnable());
        inlayToolToggle.setSelected(CopilotSettingsService.getInstance().isShowInlayTool());
        preferInlineCompletionToggle.setSelected(CopilotSettingsService.getInstance().isPreferInlineCompletionEnable());
        // These two checkboxes are created only by initNextEditComponent and
        // initSmartSpeedComponent, so they may be null here.
        if (nextEditSuggestionToggle != null) {
            nextEditSuggestionToggle.setSelected(CopilotSettingsService.getInstance().isNextEditSuggestionEnable());
        }
        if (smartAdaptiveSpeedToggle !=null){
            smartAdaptiveSpeedToggle.setSelected(CopilotSettingsService.getInstance().isSmartAdaptiveCompletionSpeed());
        }
    }

    /**
     * True when any of the eight pending fields differs from the service value; all comparisons
     * are computed before the OR.
     */
    @Override
    public boolean isModified() {
        boolean isCompletionModified = autoCompletionEnabled != CopilotSettingsService.getInstance().isActivate();
        boolean isSideBySideModified = sideBySideEnable != CopilotSettingsService.getInstance().isSideBySideEnable();
        boolean isInlayTipsModified = inlayTipsEnable != CopilotSettingsService.getInstance().isInlayTipEnable();
        boolean isInlayToolModified = inlayToolEnable != CopilotSettingsService.getInstance().isShowInlayTool();
        boolean isSideBySideAcceptCopilotModified = preferInlineCompletionEnable != CopilotSettingsService.getInstance().isPreferInlineCompletionEnable();
        boolean isNextEditModified = nextEditSuggestionEnable != CopilotSettingsService.getInstance().isNextEditSuggestionEnable();
        boolean isC2CEnableModified = c2cEnable != CopilotSettingsService.getInstance().isC2CEnable();
        boolean isSmartAdaptiveSpeedModified = isSmartAdaptiveSpeedEnable != CopilotSettingsService.getInstance().isSmartAdaptiveCompletionSpeed();
        return isCompletionModified || isSideBySideModified || isInlayTipsModified || isInlayToolModified || isSideBySideAcceptCopilotModified || isNextEditModified || isC2CEnableModified || isSmartAdaptiveSpeedModified ;
    }

    /**
     * Getters return pending values, which may not yet be saved in the service.
     */
    public boolean isAutoCompletionEnabled() {
        return autoCompletionEnabled;
    }

    public boolean isSideBySideEnable() {
        return sideBySideEnable;
    }

    public boolean isInlayTipsEnable() {
        return inlayTipsEnable;
    }

    public boolean isInlayToolEnable() {
        return inlayToolEnable;
    }

    public boolean isPreferInlineCompletionEnable() {
        return preferInlineCompletionEnable;
    }

    public boolean isNextEditSuggestionEnable() {
        return nextEditSuggestionEnable;
    }

    public boolean isC2cEnable(){ return c2cEnable; }

    public boolean isSmartAdaptiveSpeedEnable(){return isSmartAdaptiveSpeedEnable;}
}
