/*
 * Builds the content of a guide popup for the apply action. It shows a bold title, a wrapping
 * read-only description, a button that dismisses the guide, and a link that opens the help
 * document. All visible text comes from LocaleManager keys. Pressing the button tells
 * UserGuideService to stop showing the guide, then cancels the popup held by the owning
 * MessageGroupPanel and clears it there.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.message;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.labels.LinkLabel;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;
import com.intellij.util.ui.components.BorderLayoutPanel;
import com.tencent.code.intel.bean.product.Links;
import com.tencent.code.intel.impl.userGuide.UserGuideService;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.ui.pane.GradientRoundedButton;
import com.tencent.code.intel.util.URLUtils;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

import org.apache.http.util.TextUtils;

public class ApplyActionGuide extends BorderLayoutPanel {
    private Project project;
    /**
     * Owner of the popup this guide is shown in. It may be null, in which case the button only
     * stores the status.
     */
    private MessageGroupPanel parent;

    public ApplyActionGuide(Project project, MessageGroupPanel parent) {
        this.project = project;
        this.parent = parent;
        init();
        // The 16px empty border pads the built content on all four sides.
        setBorder(new EmptyBorder(16, 16, 16, 16));
    }

    public void init() {
        JBPanel panInfo = new JBPanel();
            panInfo.setLayout(new BoxLayout(panInfo, BoxLayout.Y_AXIS));

            JBPanel panTitle = new JBPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
                JBLabel labTitle = new JBLabel(LocaleManager.get("ui.apply.to.help.title"));
                
                Font font = labTitle.getFont();
                // The title is bold at 14pt, derived from the label's default font. The same base
                // font is reused for the other texts at plain 13pt.
                labTitle.setFont(font.deriveFont(Font.BOLD, 14.f));
                panTitle.add(labTitle);
            panInfo.add(panTitle);

            panInfo.add(Box.createVerticalStrut(8));

            // A non-editable JTextArea with word wrap and no border or background is used so that
            // long descriptions wrap at word boundaries.
            JTextArea textDesc = new JTextArea(LocaleManager.get("ui.apply.to.help.desc"));
            textDesc.setFont(font.deriveFont(Font.PLAIN, 13.f));
            textDesc.setWrapStyleWord(true);
            textDesc.setLineWrap(true);
            textDesc.setEditable(false);
            textDesc.setBorder(JBUI.Borders.empty());
            textDesc.setBackground(null);
            // This replaces the 13pt font set above, so the description ends up in the IDE's
            // standard label font.
            textDesc.setFont(UIUtil.getLabelFont());

            panInfo.add(textDesc);

            panInfo.add(Box.createVerticalStrut(16));

            JBPanel panActions = new JBPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

            // Clicking does nothing when no links are configured or the help document URL is null
            // or empty.
            LinkLabel<String> labLink = new LinkLabel(LocaleManager.get("ui.apply.to.help.action.text"), null, (source, linkData) -> {
                Links links = ProductService.getInstance().getLinks();
                if(links != null) {
                    if((!TextUtils.isEmpty(links.getHelpDocument()))) {
                        URLUtils.browse(links.getHelpDocument());
                    }
                }
            });
            labLink.setFont(font.deriveFont(Font.PLAIN, 13.f));
            
            GradientRoundedButton closeApplyGuideButton = new GradientRoundedButton(LocaleManager.get("ui.apply.to.help.button.ok"), 4, 78, 30);
            closeApplyGuideButton.setFont(font.deriveFont(Font.PLAIN, 13.f));

            closeApplyGuideButton.addActionListener(e -> {
                // store the apply guide status
                ApplicationManager.getApplication().getService(UserGuideService.class).setShowApplyToGuideStatus(false);

                if(parent != null && parent.getApplyGuidePopup() != null) {
                    // The reference is cleared after cancel, so the parent no longer points at a
                    // closed popup.
                    parent.getApplyGuidePopup().cancel();
                    parent.setApplyGuidePopup(null);
                }
            });
            // Caps the row height at 30, so the vertical BoxLayout does not stretch the actions
            // row.
            panActions.setMaximumSize(new Dimension(Integer.MAX_VALUE, 30));
            panActions.add(closeApplyGuideButton);
            panActions.add(Box.createHorizontalStrut(16));
            panActions.add(labLink);

        panInfo.add(panActions);
        panInfo.add(Box.createVerticalStrut(2));
        
        addToCenter(panInfo);
    }
}
