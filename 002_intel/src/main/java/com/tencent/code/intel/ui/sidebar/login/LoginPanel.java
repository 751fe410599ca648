/*
 * Shows exactly one login panel, chosen once in the constructor from product settings. Multiple
 * auth takes precedence over custom hostname, and the default panel is the fallback. The two
 * unchosen fields stay null, and dispose forwards only to the panel that was created.
 */
package com.tencent.code.intel.ui.sidebar.login;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBPanel;
import com.tencent.code.intel.product.ProductService;

import java.awt.BorderLayout;

public class LoginPanel extends JBPanel implements Disposable {

    private Project project;
    private MultiLoginPanel multiLoginPanel;
    private DefaultLoginPanel defaultLoginPanel;
    private DomainLoginPanel domainLoginPanel;

    public LoginPanel(Project project) {
        this.project = project;
        setLayout(new BorderLayout());
        // The checks run in order, so a product that reports both flags gets the multi-login
        // panel.
        if (ProductService.getInstance().isMultipleAuth()) {
            multiLoginPanel = new MultiLoginPanel(project);
            add(multiLoginPanel);
        } else if (ProductService.getInstance().isCustomHostname()) {
            domainLoginPanel = new DomainLoginPanel(project);
            add(domainLoginPanel);
        } else {
            defaultLoginPanel = new DefaultLoginPanel(project);
            add(defaultLoginPanel);
        }
    }

    @Override
    public void dispose() {
        if (multiLoginPanel != null) {
            multiLoginPanel.dispose();
        }
        if (defaultLoginPanel != null) {
            defaultLoginPanel.dispose();
        }
        if (domainLoginPanel != null) {
            domainLoginPanel.dispose();
        }
    }

    /**
     * Returns null unless the product uses multiple auth.
     */
    public MultiLoginPanel getMultiLoginPanel() {
        return multiLoginPanel;
    }
}
