/*
 * Status bar widget whose icon, text and tooltip come from a title string pushed in from outside;
 * a click runs a bound command. associateToData stores the command, title and tooltip.
 * updateStatus then has the base class rebuild the state through getWidgetState, which picks an
 * icon from a marker found in the title. updateComponent applies that state to a card-layout panel
 * that swaps between a static label and a spinning LoadingPanel. The last state built is cached,
 * so updateStatusImmediately can redraw without a full update cycle.
 */
package com.tencent.code.intel.ui.statusbar;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.StatusBarWidget;
import com.intellij.openapi.wm.impl.status.EditorBasedStatusBarPopup;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBLabel;
import com.tencent.code.intel.apibridge.extension.extension.command.ExtHostCommands;
import com.tencent.code.intel.apibridge.extension.mainthread.quickopen.TransferQuickPickItem;
import com.tencent.code.intel.apibridge.util.FusionTextUtils;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.util.ColorUtils;

import groovy.lang.Tuple2;

import java.awt.CardLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import javax.swing.Icon;
import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CopilotStatusBarWidget extends EditorBasedStatusBarPopup {
    private static final String WIDGET_ID = "com.tencent.code.copilotWidget";

    private StatusBarPanel panel;


    /**
     * Last state built by getWidgetState. It stays null until the first update, and until then
     * updateStatusImmediately does nothing.
     */
    private CopilotWidgetState copilotWidgetState;

    public CopilotStatusBarWidget(@NotNull Project project) {
        super(project, false);

    }

    /**
     * Set only through associateToData and null before that. getWidgetState treats a null title as
     * the disabled state, and createPopup treats a null command as nothing to run.
     */
    private String fusionCmd;
    private String fusionTitle;
    private String fusionToolTips;


    /**
     * Only stores the values. Nothing is redrawn until updateStatus or updateStatusImmediately is
     * called.
     */
    public void associateToData(String command, String title, String toolTips) {
        this.fusionCmd = command;
        this.fusionTitle = title;
        this.fusionToolTips = toolTips;
    }

    @NotNull
    @Override
    protected WidgetState getWidgetState(@Nullable VirtualFile file) {
        if (fusionTitle != null) {
            Tuple2<List<String>, String> tuple2 = FusionTextUtils.extractIconAndText(fusionTitle);

            // Only the text half of the split title is shown. The list in V1 is not used; the icon
            // comes from the marker checks below.
            String widgetText = tuple2.getV2();

            // Markers are tested in a fixed order and the first hit wins, so a title holding both
            // the error and loading markers gets the error icon. A title with no known marker
            // falls back to the warning icon.
            if (fusionTitle.contains(FusionTextUtils.ERROR_ICON)) {
                copilotWidgetState = new CopilotWidgetState(fusionToolTips, widgetText, true, SdkIcons.COPILOT_ERROR);
            } else if (fusionTitle.contains(FusionTextUtils.LOADING_ICON)) {
                copilotWidgetState = new CopilotWidgetState(fusionToolTips, widgetText, true, SdkIcons.COPILOT_LOADING);
            } else if (fusionTitle.contains(FusionTextUtils.ACTIVE_ICON)) {
                copilotWidgetState = new CopilotWidgetState(fusionToolTips, widgetText, true, SdkIcons.COPILOT_ACTIVATE);
            } else if (fusionTitle.contains(FusionTextUtils.DISABLE_ICON)) {
                copilotWidgetState = new CopilotWidgetState(fusionToolTips, widgetText, true, SdkIcons.COPILOT_CLOSED);
            } else if (fusionTitle.contains(FusionTextUtils.WARNING_ICON)) {
                copilotWidgetState = new CopilotWidgetState(fusionToolTips, widgetText, true, SdkIcons.COPILOT_WARNING);
            } else {
                copilotWidgetState = new CopilotWidgetState(fusionToolTips, widgetText, true, SdkIcons.COPILOT_WARNING);
            }
        } else {
            // Without a title the widget shows empty text, a localized disabled tooltip and the
            // warning icon. actionEnabled is true in every branch.
            copilotWidgetState = new CopilotWidgetState(LocaleManager.get("disable"), "", true, SdkIcons.COPILOT_WARNING);
        }

        return copilotWidgetState;
    }


    @Nullable
    @Override
    protected ListPopup createPopup(DataContext context) {
        // A click runs the bound command with no arguments and ignores its result. Returning null
        // means no popup list is shown.
        if (fusionCmd != null) {
            ExtHostCommands.executeCommand(getProject(), fusionCmd, Collections.emptyList(), res -> {
            });
        }
        return null;
    }

    @NotNull
    @Override
    protected StatusBarWidget createInstance(@NotNull Project project) {
        return new CopilotStatusBarWidget(project);
    }

    @NonNls
    @NotNull
    @Override
    public String ID() {
        return WIDGET_ID;
    }

    @Override
    protected JPanel createComponent() {
        // The panel is kept in a field because updateComponentStatus writes into it on every later
        // update.
        panel = new StatusBarPanel();
        return this.panel;
    }

    @Override
    protected void updateComponent(@NotNull WidgetState state) {
        // Only this widget's own state type carries the icon meant for the custom panel. The base
        // class update still runs for every state.
        if (state instanceof CopilotWidgetState) {
            updateComponentStatus(state);
        }
        super.updateComponent(state);

    }

    /**
     * 根据状态刷新面板的提示、图标、文本和加载动画
     */
    private void updateComponentStatus(@NotNull WidgetState state) {
        CopilotWidgetState copilotWidgetState = (CopilotWidgetState) state;
        panel.setToolTipText(copilotWidgetState.getToolTip());
        panel.getIconLabel().setIcon(copilotWidgetState.getIcon());
        panel.getIconLabel().setText(state.getText());
        // The spinner card is shown when the title is null or carries the loading marker; any
        // other title shows the icon label card. For example, a title with the loading marker
        // calls loading(true), which restarts the spinner's timer.
        if (fusionTitle != null && !fusionTitle.contains(FusionTextUtils.LOADING_ICON)) {
            panel.loading(false);
        } else {
            panel.loading(true);
        }
        // Swapping cards and changing the label text can change the preferred size, so layout is
        // redone before repainting.
        panel.revalidate();
        panel.repaint();
    }

    /**
     * Reapplies the cached state without recomputing it. A title changed since the last update
     * therefore affects only the spinner choice, not the icon, text or tooltip.
     */
    public void updateStatusImmediately() {
        if (copilotWidgetState != null) {
            updateComponentStatus(copilotWidgetState);
        }
    }


    public void updateStatus() {
        // myStatusBar is null until the widget is installed in a status bar, so calls made before
        // that are dropped.
        if (myStatusBar == null) return;

        // update recomputes the state in the base class. The callback then asks the status bar to
        // refresh this widget by its ID.
        update(() -> {
            myStatusBar.updateWidget(ID());
        });
    }

    private CompletableFuture<Map.Entry<Integer, List<TransferQuickPickItem>>> pendingFuture;

    public CompletableFuture<Map.Entry<Integer, List<TransferQuickPickItem>>> getPendingFuture() {
        return pendingFuture;
    }


    /**
     * Two cards share one slot: the icon label for normal status and a LoadingPanel spinner.
     * loading(boolean) decides which card is visible.
     */
    public static class StatusBarPanel extends JPanel {
        private JBLabel iconLabel;
        private final String CARD_LOADING = "CARD_LOADING";
        private final String CARD_COPILOT_STATUS = "CARD_COPILOT_STATUS";
        private final LoadingPanel loadingPanel;
        private final CardLayout cardLayout = new CardLayout();

        public StatusBarPanel() {
            setLayout(cardLayout);
            final String text = getStatusDisplayText();
            iconLabel = new JBLabel(text);
            iconLabel.setForeground(ColorUtils.getTextColor());
            iconLabel.setIcon(SdkIcons.COPILOT_WARNING);
            add(iconLabel, CARD_COPILOT_STATUS);

            // Uses a 50 ms timer tick. The LoadingPanel constructor already starts its timer, and
            // the loading(false) call below stops it.
            loadingPanel = new LoadingPanel(50);
            loadingPanel.setOpaque(false);
            loadingPanel.setPgColor(JBColor.GRAY);
            loadingPanel.getIconLabel().setIcon(SdkIcons.COPILOT_ACTIVATE_10);
            add(loadingPanel, CARD_LOADING);
            // Resets the background to the default colour when the pointer leaves the panel.
            addMouseListener(new MouseAdapter() {
                @Override
                public void mouseExited(MouseEvent e) {
                    setBackground(JBColor.background());
                }
            });
            loading(false);
        }

        private String getStatusDisplayText() {
            return "";
        }

        /**
         * Showing the spinner restarts its timer. Hiding it stops the timer, so no repaint ticks
         * run while the label card is visible.
         */
        public void loading(boolean loading) {
            if (loading) {
                loadingPanel.getIconLabel().setIcon(SdkIcons.COPILOT_ACTIVATE_10);
                cardLayout.show(this, CARD_LOADING);
                loadingPanel.start();
            } else {
                cardLayout.show(this, CARD_COPILOT_STATUS);
                loadingPanel.stop();
            }
        }

        public JBLabel getIconLabel() {
            return iconLabel;
        }
    }

    /**
     * Adds only an icon to the base state. updateComponentStatus reads it back through getIcon.
     */
    private static class CopilotWidgetState extends WidgetState {

        public CopilotWidgetState(String toolTip, String text, boolean actionEnabled, Icon statusIcon) {
            super(toolTip, text, actionEnabled);
            setIcon(statusIcon);
        }
    }
}
