/*
 * Shows a code chunk as a bordered card: a fixed-height header with the file extension as its
 * title and a copy icon, above a ReferenceEditor holding the chunk. The extension from
 * getFileExtension both titles the header and is passed to LanguageUtils to pick the editor's file
 * type. Clicking the copy icon puts the whole chunk text on the system clipboard.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.reference;

import com.intellij.openapi.project.Project;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.JBUI;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.util.LanguageUtils;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

public class ReferenceContentPanel extends JBPanel {

    private Project project;
    private String fileName;
    private String content;

    /**
     * JBColor pairs use the first value in light themes and the second in dark ones.
     */
    private JBColor lineColor = new JBColor(0xEBECF0, 0x43454A);
    private JBColor headerBgColor = new JBColor(0xFFFFFF, 0x43454A);

    public ReferenceContentPanel(Project project, String fileName, String content) {
        this.project = project;
        this.fileName = fileName;
        this.content = content;

        setLayout(new BorderLayout());
        setBorder(JBUI.Borders.empty(4, 0, 0, 0));
        setBackground(null);
        setOpaque(false);

        add(initContent());
    }

    private JBPanel initContent() {
        JBPanel panel = new JBPanel(new BorderLayout());
        // Rounded one-pixel outline drawn around both header and body.
        panel.setBorder(BorderFactory.createLineBorder(lineColor, 1, true));
        panel.add(crateHeader(), BorderLayout.NORTH);
        panel.add(createBody(), BorderLayout.CENTER);
        return panel;
    }

    private JBPanel crateHeader() {
        JBPanel panHeader = new JBPanel();
        panHeader.setLayout(new BoxLayout(panHeader, BoxLayout.X_AXIS));
        panHeader.setBackground(headerBgColor);
        panHeader.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, lineColor));
        // Fixing the preferred, minimum and maximum height at 36 keeps the BoxLayout header one
        // row tall while it stretches across the card; the preferred width asks for nothing extra.
        panHeader.setPreferredSize(new Dimension(0, 36));
        panHeader.setMinimumSize(new Dimension(Integer.MAX_VALUE, 36));
        panHeader.setMaximumSize(new Dimension(Integer.MAX_VALUE, 36));

        JBLabel lbTitle = new JBLabel(getFileExtension(fileName));
        JBLabel lbCopy = new JBLabel(SdkIcons.COPILOT_CHAT_CODE_COPY);
        lbCopy.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        lbCopy.addMouseListener(createCopyMouseAdapter());

        panHeader.add(Box.createHorizontalStrut(8));
        panHeader.add(lbTitle);
        // The glue takes the spare width, pushing the copy icon to the right edge, with an 8-pixel
        // strut on each side.
        panHeader.add(Box.createHorizontalGlue());
        panHeader.add(lbCopy);
        panHeader.add(Box.createHorizontalStrut(8));

        return panHeader;
    }

    private JBPanel createBody() {
        JBPanel panBody = new JBPanel(new BorderLayout());
        panBody.setOpaque(false);

        ReferenceEditor referenceEditor = new ReferenceEditor(project, content,
                LanguageUtils.getFileTypeByLanguage(getFileExtension(fileName)));

        panBody.add(referenceEditor);

        return panBody;
    }

    /**
     * The greedy prefix makes the group hold the text after the last dot, upper-cased:
     * "a.test.java" gives "JAVA", a name with no dot gives "TEXT", and a trailing dot gives an
     * empty string.
     */
    public static String getFileExtension(String filePath) {
        Pattern pattern = Pattern.compile(".*\\.(.*)$");
        Matcher matcher = pattern.matcher(filePath);
        if(matcher.find()) {
            return matcher.group(1).toUpperCase();
        }
        return "TEXT";
    }

    private MouseAdapter createCopyMouseAdapter() {
        return new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                StringSelection stringSelection = new StringSelection(content);
                // No clipboard owner is passed, so nothing is notified when the copied content is
                // later replaced.
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(stringSelection, null);
            }
        };
    }
}
