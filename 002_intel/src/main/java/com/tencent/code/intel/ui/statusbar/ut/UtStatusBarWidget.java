/*
 * Draws the unit-test status bar entry as a custom horizontal panel: a clickable activate icon, an
 * animated loading label, and counts of tests awaiting adoption and of failures, all read from
 * UtStatusBarService for this project. The constructor builds the labels and applies the current
 * state; later refreshes come through updateStatus, which reapplies the state and asks the status
 * bar to redraw the widget. A left click opens the to-be-adopted unit test panel and reports a
 * status-bar show event. The panel is hidden when unit test generation is disabled, or when
 * nothing is loading and both counts are zero.
 */
package com.tencent.code.intel.ui.statusbar.ut;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.StatusBarWidget;
import com.intellij.openapi.wm.impl.status.EditorBasedStatusBarPopup;
import com.intellij.ui.AnimatedIcon;
import com.intellij.ui.JBColor;
import com.intellij.util.IconUtil;
import com.tencent.code.intel.bean.request.Rpc.ut.UnitTestReportEvents;
import com.tencent.code.intel.bean.request.Rpc.ut.UnitTestReportRpcRequest;
import com.tencent.code.intel.bean.request.Rpc.ut.UnitTestShowEntry;
import com.tencent.code.intel.common.LspMethods;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.impl.UtStatusBarService;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.UnitTestReportManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.ui.sidebar.ut.UnitTestService;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UtStatusBarWidget extends EditorBasedStatusBarPopup {
    private static final String WIDGET_ID = "com.tencent.code.copilotWidget.ut";
    /**
     * Root component returned by getComponent. Every label below is created in initStatusBarPanel,
     * which must run before updateStatusBarContent touches them.
     */
    private JPanel statusBarPanel;
    private JLabel loadingLabel;
    private JLabel activateLabel;
    private JLabel actionSuccessCount;
    private JLabel actionFailCount;

    public UtStatusBarWidget(@NotNull Project project) {
        super(project, false);
        initStatusBarPanel();
        updateStatusBarContent();

        // This runs after updateStatusBarContent, so at construction the product switch has the
        // last word; a later refresh with a status bar attached can set the panel visible again.
        if (!ProductService.getInstance().isUnitTestGenerateEnabled()) {
            this.getComponent().setVisible(false);
        }
    }

    private void initStatusBarPanel() {
        statusBarPanel = new JPanel();
        statusBarPanel.setLayout(new BoxLayout(statusBarPanel, BoxLayout.X_AXIS));
        loadingLabel = new JLabel(
                LocaleManager.get("status_bar.ut.generating_tips"),
                AnimatedIcon.Default.INSTANCE,
                SwingConstants.CENTER);

        activateLabel = new JLabel(SdkIcons.COPILOT_ACTIVATE);
        // One listener is shared by the activate icon, the success count and the panel itself, so
        // clicking or hovering any of them behaves the same; the fail count label gets no
        // listener.
        MouseAdapter mouseAdapter = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only the primary button opens the panel. The report request is passed as a
                // lambda, so when it is built is left to UnitTestReportManager.
                if (e.getButton() == MouseEvent.BUTTON1) {
                    UnitTestService.openUnitTestToBeAdoptedPanel(myProject);
                    // 上报点击事件
                    UnitTestReportManager.report(()-> {
                        var payload = new HashMap<String, String>();
                        payload.put("entry", UnitTestShowEntry.STATUS_BAR.toString());
                        return UnitTestReportRpcRequest.buildRequest(
                                new UnitTestReportRpcRequest.Params(UnitTestReportEvents.GF_COPILOT_UNIT_TEST_SHOW, payload),
                                myProject,
                                LspMethods.GFUnitTestReport);
                    });
                }
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                statusBarPanel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                activateLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                actionSuccessCount.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                // JBColor takes a light-theme and a dark-theme value; mouseExited restores the
                // default panel background.
                statusBarPanel.setBackground(new JBColor(0xEBECF0, 0x393b40));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                statusBarPanel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                activateLabel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                actionSuccessCount.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                statusBarPanel.setBackground(JBColor.PanelBackground);
            }
        };
        activateLabel.addMouseListener(mouseAdapter);
        actionSuccessCount = new JLabel();
        actionFailCount = new JLabel();
        // These counts are read once only to seed the text and tooltips; updateStatusBarContent
        // rereads them on every refresh.
        int count = UtStatusBarService.getInstance().tobeAdoptedCount(myProject);
        int failCount = UtStatusBarService.getInstance().failCount(myProject);

        // The stock success and warning icons are tinted with the same color in both themes and
        // scaled to 18 by 18 pixels, so the two count labels match.
        Icon resizedIcon = new ImageIcon(IconUtil.toBufferedImage(IconUtil.colorize(AllIcons.General.SuccessDialog, new JBColor(0xCED0D6, 0xCED0D6))).getScaledInstance(18, 18,  Image.SCALE_SMOOTH));
        actionSuccessCount.setIcon(resizedIcon);
        Icon failResizedIcon = new ImageIcon(IconUtil.toBufferedImage(IconUtil.colorize(AllIcons.General.WarningDialog, new JBColor(0xCED0D6, 0xCED0D6))).getScaledInstance(18, 18,  Image.SCALE_SMOOTH));
        actionFailCount.setIcon(failResizedIcon);
        actionSuccessCount.addMouseListener(mouseAdapter);
        actionSuccessCount.setText(String.valueOf(count));
        String toolTips = "";
        // The tooltip joins only the non-zero parts: with 3 tests to adopt and 0 failures it holds
        // just the adopted message plus a trailing space; with both counts zero it stays empty.
        if (count != 0) {
            toolTips += (String.format(LocaleManager.get("status_bar.ut.to_be_adopted_count_tooltips"), count) + " ");
        }
        if (failCount != 0) {
            toolTips += String.format(LocaleManager.get("status_bar.ut.fail_count_tooltips"), failCount);
        }
        activateLabel.setToolTipText(toolTips);
        actionSuccessCount.setToolTipText(toolTips);
        actionFailCount.setToolTipText(toolTips);
        statusBarPanel.setToolTipText(toolTips);

        statusBarPanel.add(activateLabel);
        statusBarPanel.add(loadingLabel);
        // Fixed 10-pixel gaps separate the icon and loading label from the counts, and the two
        // counts from each other.
        statusBarPanel.add(Box.createRigidArea(new Dimension(10, 0)));

        statusBarPanel.add(actionSuccessCount);
        statusBarPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        statusBarPanel.add(actionFailCount);
        statusBarPanel.addMouseListener(mouseAdapter);
    }

    @Override
    protected @NotNull WidgetState getWidgetState(@Nullable VirtualFile file) {
        // Only the tooltip depends on the loading flag; the widget text is empty because the
        // visible content lives in statusBarPanel.
        return new WidgetState(
                UtStatusBarService.getInstance().isLoading(myProject) ? "toolTip loading" : "toolTip ACTIVATE",
                "",
                true
        );
    }

    @Override
    protected @Nullable ListPopup createPopup(DataContext context) {
        // No popup is built; clicks are handled by the mouse listener added in initStatusBarPanel.
        return null;
    }

    @Override
    protected @NotNull StatusBarWidget createInstance(@NotNull Project project) {
        return new UtStatusBarWidget(project);
    }

    @Override
    public @NonNls @NotNull String ID() {
        return WIDGET_ID;
    }

    @Override
    public @Nullable JComponent getComponent() {
        return statusBarPanel;
    }

    public void updateStatus() {
        // Before the widget is installed in a status bar there is nothing to redraw, so the whole
        // refresh is skipped.
        if (this.myStatusBar == null) {
            return;
        }
        updateStatusBarContent();
        // myStatusBar is checked again inside the callback because it may have been cleared by the
        // time the callback runs.
        update(() -> {
            if (myStatusBar != null) {
                myStatusBar.updateWidget(WIDGET_ID);
            }
        });
    }

    private void updateStatusBarContent() {
        boolean isLoading = UtStatusBarService.getInstance().isLoading(myProject);
        int count = UtStatusBarService.getInstance().tobeAdoptedCount(myProject);
        int failCount = UtStatusBarService.getInstance().failCount(myProject);
        if (myStatusBar != null) {
            // When idle with nothing to show, the whole widget is hidden: not loading with 0 to
            // adopt and 0 failures hides it, while loading with 0 and 0 keeps it visible for the
            // loading label. Visibility only changes once a status bar is attached.
            if (!isLoading && count + failCount == 0) {
                getComponent().setVisible(false);
            } else {
                getComponent().setVisible(true);
            }
        }
        String toolTips = "";
        if (count != 0) {
            toolTips += (String.format(LocaleManager.get("status_bar.ut.to_be_adopted_count_tooltips"), count) + " ");
        }
        if (failCount != 0) {
            toolTips += String.format(LocaleManager.get("status_bar.ut.fail_count_tooltips"), failCount);
        }
        // Each count label is shown only when its count is non-zero.
        if (count == 0) {
            actionSuccessCount.setVisible(false);
        } else {
            actionSuccessCount.setVisible(true);
        }
        if (failCount == 0) {
            actionFailCount.setVisible(false);
        } else {
            actionFailCount.setVisible(true);
        }
        actionSuccessCount.setToolTipText(toolTips);
        actionFailCount.setToolTipText(toolTips);
        activateLabel.setToolTipText(toolTips);
        statusBarPanel.setToolTipText(toolTips);

        actionSuccessCount.setText(String.valueOf(count));
        actionFailCount.setText(String.valueOf(failCount));
        // While loading, the animated label takes the place of the success count, which is hidden
        // whatever its value.
        loadingLabel.setVisible(isLoading);
        actionSuccessCount.setVisible(!isLoading && count != 0);
    }
}
