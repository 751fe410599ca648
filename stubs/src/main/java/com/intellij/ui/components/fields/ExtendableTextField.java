// Stand-in for the host API (com.intellij.ui.components.fields.ExtendableTextField): only what the plug-in uses.
package com.intellij.ui.components.fields;

import com.intellij.ui.components.JBTextField;

import javax.swing.Box;
import javax.swing.JButton;
import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

/** A text field with its extensions shown as small icon buttons at its right end. */
public class ExtendableTextField extends JBTextField implements ExtendableTextComponent {
    private final List<Extension> extensions = new ArrayList<>();
    private final Box buttons = Box.createHorizontalBox();

    public ExtendableTextField() {
        setLayout(new BorderLayout());
        add(buttons, BorderLayout.EAST);
    }

    public void setExtensions(Extension... extensions) {
        this.extensions.clear();
        buttons.removeAll();
        for (Extension extension : extensions) {
            this.extensions.add(extension);
            JButton button = new JButton(extension.getIcon(false));
            button.setToolTipText(extension.getTooltip());
            button.setBorderPainted(false);
            button.setContentAreaFilled(false);
            button.addActionListener(e -> extension.getActionOnClick().run());
            buttons.add(button);
        }
        revalidate();
    }

    public List<Extension> getExtensions() {
        return extensions;
    }
}
