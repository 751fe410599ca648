/*
 * Provides the plugin's webview tool window and helpers around it. The IDE calls
 * createToolWindowContent and init through the ToolWindowFactory contract. When isWebviewEnable
 * reports that the IDE build is older than 221 or that JCEF is unavailable, a centered notice
 * panel is placed in the window; its buttons switch the runtime or open a browser. Static helpers
 * look the window up by TOOL_WINDOW_ID and show it on the UI thread, so other code can open it
 * without holding a reference. DumbAware lets the window work while indexing runs.
 */
package com.tencent.code.intel.apibridge.toolwindow;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.playback.commands.ActionCommand;
import com.intellij.openapi.util.ActionCallback;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.JBUI;
import com.tencent.code.intel.apibridge.extension.mainthread.webview.ui.ButtonBuilder;
import com.tencent.code.intel.apibridge.nodeprocess.NodeRunner;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.util.ColorUtils;
import com.tencent.code.intel.util.PluginUtils;
import com.tencent.code.intel.util.URLUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NotNull;

public class ToolWindowHelper implements ToolWindowFactory, DumbAware {
    /**
     * getToolwindow finds the window only by this exact id, so it must match the id the tool
     * window is registered under.
     */
    public static final String TOOL_WINDOW_ID = "com.tencent.code.intel.extension.WebviewBrowser";

    /**
     * Looks the window up on the calling thread, then shows it on the UI thread. It shows only if
     * the window exists, is hidden and show is true. With show false nothing happens, and failures
     * are logged rather than thrown.
     */
    public static void openWindow(final Project project, final boolean show) {
        final ToolWindow toolwindow = getToolwindow(project);
        try {
            ThreadManager.getInstance().runUiThreadSave(() -> {
                if (toolwindow == null) {
                    return;
                }
                if (!toolwindow.isVisible() && show) {
                    toolwindow.show();
                }
            });
        } catch (Exception e) {
            LogManager.warn(NodeRunner.class, "openWindowAndHandle:" + e);
        }
    }

    /**
     * Builds the notice shown when the webview cannot run: a vertical stack of a title,
     * description lines and a button row, separated by 16px struts. The stack is placed in a
     * GridBagLayout wrapper so it stays centered in the tool window at its preferred size.
     */
    private JBPanel<?> createFeedbackPanel() {
        JBPanel<?> panel = new JBPanel().withBackground(ColorUtils.getBackgroundColor());
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        // 设置边距
        panel.setBorder(JBUI.Borders.empty(20));

        JBLabel titleLabel = new JBLabel("Missing JCEF Runtime");
        titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, 18f));
        // An unbounded maximum width lets BoxLayout stretch the label across the panel while
        // keeping its own height. With centered text and centered alignment, the title stays in
        // the middle.
        titleLabel.setMaximumSize(new Dimension(Integer.MAX_VALUE, titleLabel.getPreferredSize().height));
        titleLabel.setAlignmentX(Component.CENTER_ALIGNMENT);

        String[] descriptions = {
                "CodeBuddy relies on JCEF (Java Chromium Embedded Framework) to function.",
                "Please switch to a runtime that includes JCEF."
        };

        JBPanel<?> descPanel = new JBPanel();
        descPanel.setLayout(new BoxLayout(descPanel, BoxLayout.Y_AXIS));
        descPanel.setBackground(ColorUtils.getBackgroundColor());

        for (String desc : descriptions) {
            JBLabel descLabel = new JBLabel(desc);
            descLabel.setHorizontalAlignment(SwingConstants.CENTER);
            descLabel.setFont(descLabel.getFont().deriveFont(14f));
            descLabel.setMaximumSize(new Dimension(Integer.MAX_VALUE, descLabel.getPreferredSize().height));
            descLabel.setAlignmentX(Component.CENTER_ALIGNMENT); // 居中对齐
            descLabel.setLayout(new java.awt.FlowLayout()); // 使用流布局
            descPanel.add(descLabel);
            // 每个 JBLabel 下方添加 16px 的空隙
            descPanel.add(Box.createVerticalStrut(16));
        }

        JBPanel<?> buttonPanel = new JBPanel(new FlowLayout(FlowLayout.CENTER, 10, 10));
        buttonPanel.setBackground(ColorUtils.getBackgroundColor());

        Color bgColorAdd = new Color(0x4A79F6);
        JButton switchRuntimeButton = ButtonBuilder.createRadCustomColorButton(Color.white, 8, bgColorAdd, null, null,
                bgColorAdd);
        switchRuntimeButton.setText("Switch Runtime");
        // Preferred and minimum size are both fixed at 148x48 so FlowLayout keeps the two buttons
        // the same size.
        switchRuntimeButton.setPreferredSize(new Dimension(148, 48));
        switchRuntimeButton.setMinimumSize(new Dimension(148, 48));

        switchRuntimeButton.addActionListener(e -> {
            String actionId = "ChooseRuntime";
            AnAction action = ActionManager.getInstance().getAction(actionId);
            // Runs the IDE's runtime-chooser action. The restart action runs only when that
            // callback reports done, so the IDE restarts after a completed runtime choice and not
            // when the first action fails or is rejected.
            ActionCallback callback = ActionManager.getInstance().tryToExecute(action,
                    ActionCommand.getInputEvent(actionId), null, "unknown", true);

            callback.doWhenDone(() -> {
                String restartActionId = "RestartIde";
                AnAction action2 = ActionManager.getInstance().getAction(restartActionId);
                ActionManager.getInstance().tryToExecute(action2, ActionCommand.getInputEvent(restartActionId),
                        null, "unknown", true);
            });
        });

        Color revertButtonColor = new Color(0x43454A);
        JButton revertButton = ButtonBuilder.createRadCustomColorButton(Color.WHITE, 8, revertButtonColor, null, null,
                revertButtonColor);
        revertButton.setText("Install Legacy Version");
        revertButton.setPreferredSize(new Dimension(148, 48));
        revertButton.setMinimumSize(new Dimension(148, 48));

        revertButton.addActionListener(e -> {
            // Opens the plugin's version list in the browser so an older release can be installed
            // by hand.
            String url = "https://plugins.jetbrains.com/plugin/24379-tencent-cloud-codebuddy/versions";
            URLUtils.browse(url);
        });

        buttonPanel.add(switchRuntimeButton);
        buttonPanel.add(revertButton);
        buttonPanel.setAlignmentX(Component.CENTER_ALIGNMENT);

        panel.add(titleLabel);
        panel.add(Box.createVerticalStrut(16));
        panel.add(descPanel);
        panel.add(Box.createVerticalStrut(16));
        panel.add(buttonPanel);

        // GridBagLayout with a single child and default constraints centers that child both ways
        // without stretching it.
        JBPanel<?> wrapper = new JBPanel(new GridBagLayout());
        wrapper.setBackground(ColorUtils.getBackgroundColor());
        wrapper.add(panel);

        return wrapper;
    }

    /**
     * Returns null both when no window is registered under TOOL_WINDOW_ID and when the lookup
     * throws, logging either case; callers must check for null.
     */
    public static ToolWindow getToolwindow(Project project) {
        try {
            final ToolWindow toolWindow = ToolWindowManager.getInstance(project)
                    .getToolWindow(TOOL_WINDOW_ID);
            if (toolWindow == null) {
                LogManager.warn(NodeRunner.class, "getToolwindow: toolWindow is null");
            }
            return toolWindow;
        } catch (Exception e) {
            LogManager.warn(NodeRunner.class, "getToolwindow: " + e);
        }
        return null;
    }

    public static boolean isWebviewEnable() {
        // Requires IDE build 221 or later and an enabled JCEF runtime. The result decides, in
        // createToolWindowContent, whether the fallback notice is shown.
        boolean enable = PluginUtils.getBuildVersion() >= 221 && PluginUtils.isJCEFEnable();
        if (!enable) {
            LogManager.warn(NodeRunner.class, "Use Webview has some error>>>"
                    + PluginUtils.getBuildVersion() + "JCEF Enabled: " + (PluginUtils.isJCEFEnable() ? "true" : "false"));
        }
        return enable;
    }

    public void createToolWindowContent(@NotNull Project project, @NotNull ToolWindow toolWindow) {
        // When the webview can run, this method adds nothing to the window.
        if (!isWebviewEnable()) {
            // 增加提示
            toolWindow.getComponent().add(createFeedbackPanel());
        }
    }

    @Override
    public void init(@NotNull ToolWindow toolWindow) {
        // The stripe title is read from LocaleManager under the key gf_copilot.
        toolWindow.setStripeTitle(LocaleManager.get("gf_copilot"));
    }
}
