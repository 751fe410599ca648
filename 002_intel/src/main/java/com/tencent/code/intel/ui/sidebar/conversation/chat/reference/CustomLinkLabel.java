/*
 * Link label that passes its text, icon and listener to LinkLabel unchanged and overrides only the
 * normal-state color, returning gray.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.reference;

import com.intellij.ui.components.labels.LinkLabel;
import com.intellij.ui.components.labels.LinkListener;

import java.awt.Color;

import javax.swing.Icon;

public class CustomLinkLabel extends LinkLabel<String> {
    public CustomLinkLabel(String linkText, Icon icon, LinkListener<String> linkListener) {
        super(linkText, icon, linkListener);
    }
    @Override
    protected Color getNormal() {
        return Color.GRAY;
    }
}
