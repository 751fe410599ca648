// Stand-in for the host API (com.intellij.ui.components.fields.ExtendableTextComponent): only what the plug-in uses.
package com.intellij.ui.components.fields;

import javax.swing.Icon;

public interface ExtendableTextComponent {
    /** An icon shown inside the text field that runs an action when clicked. */
    public interface Extension {
        Icon getIcon(boolean hovered);

        String getTooltip();

        Runnable getActionOnClick();

        static Extension create(Icon icon, String tooltip, Runnable action) {
            return new Extension() {
                @Override
                public Icon getIcon(boolean hovered) {
                    return icon;
                }

                @Override
                public String getTooltip() {
                    return tooltip;
                }

                @Override
                public Runnable getActionOnClick() {
                    return action;
                }
            };
        }
    }
}
