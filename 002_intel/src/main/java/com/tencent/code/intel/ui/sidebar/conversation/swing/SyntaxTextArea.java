/*
 * The code area of a chat answer: the code with syntax highlighting for the style given as
 * "text/<language>", links that can be clicked, and a block caret where asked for.
 */
package com.tencent.code.intel.ui.sidebar.conversation.swing;

import java.awt.Cursor;

import javax.swing.Icon;
import javax.swing.JButton;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.CaretStyle;
import org.fife.ui.rtextarea.RTextArea;

public class SyntaxTextArea extends RSyntaxTextArea {

    public SyntaxTextArea(boolean readOnly, boolean withBlockCaret, String syntax) {
        setEditable(!readOnly);
        setSyntaxEditingStyle(syntax);
        setHyperlinksEnabled(true);
        setHighlightCurrentLine(false);
        setLineWrap(true);
        if (withBlockCaret) {
            setCaretStyle(RTextArea.INSERT_MODE, CaretStyle.BLOCK_STYLE);
        }
    }

    /**
     * A flat button showing only the icon, as the code header's buttons look.
     */
    public static JButton createIconButton(Icon icon) {
        JButton button = new JButton(icon);
        button.setBorderPainted(false);
        button.setContentAreaFilled(false);
        button.setFocusPainted(false);
        button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        return button;
    }
}
