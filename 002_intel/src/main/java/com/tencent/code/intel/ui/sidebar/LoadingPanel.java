/*
 * Placeholder panel shown while the language server starts up, with a title icon and an
 * initializing message. A one-shot Swing timer checks after 10 seconds whether the server is
 * running; if it is not, a reload button is added that restarts the server and resets the restart
 * counter. The timer stops itself on its first tick, and dispose stops it early if the panel is
 * discarded before then.
 */
package com.tencent.code.intel.ui.sidebar;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.JBUI;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.impl.LspService;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LspManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.util.ColorUtils;

import java.awt.FlowLayout;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.Timer;

import org.jdesktop.swingx.VerticalLayout;

/**
 * 等待面板
 */
public class LoadingPanel extends JBPanel implements Disposable {

    /**
     * Set to null once the timer has fired or been disposed, so the timer callback and dispose
     * each stop it at most once.
     */
    private Timer timer;

    public LoadingPanel(Project project) {
        setLayout(new FlowLayout(FlowLayout.CENTER));
        setBackground(ColorUtils.getBackgroundColor());
        setBorder(JBUI.Borders.empty(60, 5, 5, 5));

        JBPanel<?> loadingContent = new JBPanel().withBackground(ColorUtils.getBackgroundColor());
        loadingContent.setLayout(new VerticalLayout());

        loadingContent.add(new JBLabel(SdkIcons.COPILOT_LOADING_TITLE));
        loadingContent.add(Box.createVerticalStrut(10));
        loadingContent.add(new JBLabel(LocaleManager.get("gf_copilot") + LocaleManager.get("initializing")));
        loadingContent.add(Box.createVerticalStrut(20));

        JButton btnRefresh = new JButton(LocaleManager.get("reload"));
        // Reload restarts the language server for this project and then resets the restart count.
        btnRefresh.addActionListener((e) -> {
            LspManager.getLsp().startupLanguageServer(project, true);
            LspManager.getInstance().resetLspRestartCount();
        });
        loadingContent.remove(btnRefresh); //先暂时不显示

        // 10秒钟后，如果没有启动, 显示按钮
        timer = new Timer(10 * 1000, e -> {
            ThreadManager.getInstance().runUiThread(() -> {
                if (timer != null) {
                    timer.stop();
                    timer = null;
                }

                // The button appears only if the server has still not started. If it starts within
                // 10 seconds, the button never shows.
                if (!LspService.getInstance().isLanguageServerStarted()) {
                    loadingContent.add(btnRefresh);
                    loadingContent.revalidate();
                    loadingContent.repaint();
                }
            });
        });
        timer.start();

        add(loadingContent);
    }

    @Override
    public void dispose() {
        if (timer != null) {
            timer.stop();
            timer = null;
        }
    }
}
