/*
 * Icon button of a chat code block's toolbar that runs the given action when clicked.
 */
package com.tencent.code.intel.action;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.Presentation;

import java.awt.Dimension;

public class CopilotActionButton extends com.tencent.code.intel.ui.pane.CopilotActionButton {

    public CopilotActionButton(AnAction action, Presentation presentation, Dimension minimumSize) {
        super(action, presentation, "unknown", minimumSize);
        setPresentation(presentation);
    }
}
