/*
 * Fills the domain field of a new domain sign-in panel with spaces and clicks its button on the
 * Swing event thread. It then checks that the saved custom endpoint has not changed.
 */
package com.tencent.code.intel.ui.sidebar.login;

import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBTextField;
import com.tencent.code.intel.LspJobs;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.ui.pane.GradientRoundedButton;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class DomainLoginPanelTest {

    /** Sign-in by domain: a domain of spaces only is refused, so no endpoint built from the suffix alone is saved. */
    @Test
    void blankDomainIsRefused() {
        Project project = LspJobs.project();
        // The endpoint is read before the click, so the assertion compares against whatever was
        // set earlier rather than a fixed value.
        String endpoint = CopilotSettingsService.getInstance().getCustomEndpoint();
        LspJobs.onEdt(() -> {
            DomainLoginPanel panel = new DomainLoginPanel(project);
            LspJobs.<JBTextField>find(panel, c -> c instanceof JBTextField).setText("   ");
            LspJobs.<GradientRoundedButton>find(panel, c -> c instanceof GradientRoundedButton).doClick();
        });
        assertEquals(endpoint, CopilotSettingsService.getInstance().getCustomEndpoint());
    }
}
