/*
 * Renders one block of a chat answer as a Swing panel: a rounded header with a language label and
 * copy, insert and fold buttons, above a SyntaxTextArea. The constructor builds and wires every
 * component, and setMarkdownBean must then be called to fill in the text, show the header only for
 * code and choose the highlighting. Callers embed getRootPanel(), not this panel itself. Copy and
 * insert pass their data to callbacks set through the Lombok setters, and each click first checks
 * whether that callback is set.
 */
package com.tencent.code.intel.ui.sidebar.conversation.swing;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;
import com.tencent.code.intel.bean.item.MarkdownBean;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.ui.pane.CopilotActionButton;
import com.tencent.code.intel.ui.pane.RoundPanel;
import com.tencent.code.intel.ui.sidebar.conversation.bean.CopyBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.InsertBean;
import com.tencent.code.intel.util.LanguageUtils;
import com.tencent.code.intel.util.URLUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;

import lombok.Setter;
import org.apache.http.util.TextUtils;

public class MarkdownPanel extends JPanel {
    private JPanel rootPanel;
    private RoundPanel header;
    private SyntaxTextArea textArea;
    private JLabel languageLb;
    private CopilotActionButton copyBt;
    private CopilotActionButton foldBt;
    private CopilotActionButton insertBt;
    private JButton replaceBt;
    private JBPanel<?> rightPanel;
    private JBPanel<?> leftPanel;
    private final Project project;
    /**
     * Receives the button position, code and language text when insert is clicked; while null, an
     * insert click only logs.
     */
    @Setter
    private InsertCodeCallback insertCodeCallback;
    /**
     * Receives the block text on copy; while null, delivery is skipped but the success icon still
     * flashes.
     */
    @Setter
    private CopyCallback copyCallback;


    /**
     * isFold starts the text area hidden and picks the matching fold icon; isReadOnly,
     * withBlockCaret and syntax go straight to SyntaxTextArea. The button lambdas read textArea,
     * which is assigned further down, and they work because they run only on click, after
     * construction ends.
     */
    public MarkdownPanel(Project project, boolean isFold, boolean isReadOnly, boolean withBlockCaret, String syntax) {
        this.project = project;
        this.rootPanel = new JPanel(new BorderLayout());

        this.header = new RoundPanel(new BorderLayout(), true);
        this.header.setBackground(new Color(65, 92, 145));
        this.languageLb = new JBLabel();
        this.languageLb.setForeground(new Color(0xffffff));

        Icon copyHover = SdkIcons.COPILOT_COPY_CODE;
        // Each header button gets a white icon for the dark header plus a separate hover icon.
        this.copyBt = CopilotActionButton.getCopilotActionButton(header, SdkIcons.COPILOT_COPY_CODE_WHITE, copyHover, LocaleManager.get("copy"), () -> {
            if (copyCallback != null) {
                copyCallback.copy(new CopyBean(textArea.getText()));
            }
            // After copying, both icons switch to the success mark and the header is repainted so
            // the change shows at once; a task delayed by 2000 ms later restores the white icon
            // and copyHover.
            copyBt.getPresentation().setIcon(SdkIcons.COPILOT_SUCCESS);
            copyBt.getPresentation().setHoveredIcon(SdkIcons.COPILOT_SUCCESS);
            header.repaint();
            ThreadManager.getInstance().executeDelay(2000, () -> {
                // The delayed task runs off the UI thread, so the icon reset and repaint are
                // posted back to it.
                ThreadManager.getInstance().runUiThreadSave(() -> {
                    copyBt.getPresentation().setIcon(SdkIcons.COPILOT_COPY_CODE_WHITE);
                    copyBt.getPresentation().setHoveredIcon(copyHover);
                    header.repaint();
                });
                return null;
            });
        });

        Icon expandIcon = SdkIcons.COPILOT_EXPAND_CODE;
        Icon foldIcon = SdkIcons.COPILOT_FOLD_CODE;
        Icon expandIconWhite = SdkIcons.COPILOT_EXPAND_CODE_WHITE;
        Icon foldIconWhite = SdkIcons.COPILOT_FOLD_CODE_WHITE;
        // The starting icon follows isFold, so the toggle below begins in step with the text
        // area's visibility.
        this.foldBt = CopilotActionButton.getCopilotActionButton(header, isFold ? foldIconWhite : expandIconWhite, isFold ? foldIcon : expandIcon, LocaleManager.get("expand"), () -> {
            // Toggles the code body: hiding it shows the fold icon pair, showing it shows the
            // expand pair, the same pairing used for the starting icon.
            if (textArea.isVisible()) {
                textArea.setVisible(false);
                foldBt.getPresentation().setIcon(foldIconWhite);
                foldBt.getPresentation().setHoveredIcon(foldIcon);
            } else {
                textArea.setVisible(true);
                foldBt.getPresentation().setIcon(expandIconWhite);
                foldBt.getPresentation().setHoveredIcon(expandIcon);
            }
        });

        this.insertBt = CopilotActionButton.getCopilotActionButton(header, SdkIcons.COPILOT_INSERT_CODE_WHITE, SdkIcons.COPILOT_INSERT_CODE, LocaleManager.get("insert"), () -> {
            LogManager.warn(MarkdownPanel.class, "insertBt");
            if (insertCodeCallback != null) {
                String code = textArea.getText();
                String language = languageLb.getText();
                // The button's x and y, relative to its parent panel, travel in the InsertBean
                // together with the code and the label's language text.
                int x = insertBt.getX();
                int y = insertBt.getY();

                LogManager.warn(MarkdownPanel.class, "insertBt" + "-" + "code:" + code + ",language:" + language);
                insertCodeCallback.showInsert(new InsertBean(x, y, code, language));
            }
        });
        this.replaceBt = SyntaxTextArea.createIconButton(SdkIcons.COPILOT_REPLACE_CODE);
        this.replaceBt.setBackground(header.getBackground());
        this.replaceBt.setToolTipText(LocaleManager.get("replace"));
        // Replaces the selection in the focused text editor with this block's text. invokeLater
        // defers the edit to the UI thread, and WriteCommandAction makes it a single undoable
        // command; with no editor or no selection nothing changes.
        this.replaceBt.addActionListener(e -> {
            Application application = ApplicationManager.getApplication();
            application.invokeLater(() -> application.runWriteAction(() -> WriteCommandAction.runWriteCommandAction(project, () -> {
                Editor editor = FileEditorManager.getInstance(project).getSelectedTextEditor();
                if (editor != null) {
                    SelectionModel selectionModel = editor.getSelectionModel();
                    if (selectionModel.hasSelection()) {
                        editor.getDocument().replaceString(selectionModel.getSelectionStart(), selectionModel.getSelectionEnd(), textArea.getText());
                        editor.getContentComponent().requestFocus();
                    }
                }
            })));
            // Runs straight away, before the deferred replacement takes place.
            header.updateUI();
        });


        // A fully transparent background lets the header colour show through; FlowLayout leaves 5
        // px between buttons.
        this.rightPanel = new JBPanel(new FlowLayout(FlowLayout.CENTER, 5, 0)).withBackground(new Color(0, 0, 0, 0));
        this.rightPanel.setBorder(JBUI.Borders.empty(8, 8, 8, 0));
        this.rightPanel.add(copyBt);
        this.rightPanel.add(insertBt);
        this.rightPanel.add(foldBt);

        this.leftPanel = new JBPanel(new FlowLayout(FlowLayout.CENTER, 5, 0)).withBackground(new Color(0, 0, 0, 0));
        this.leftPanel.setBorder(JBUI.Borders.empty(8, 0, 8, 8));
        // A Swing component has one parent, so adding foldBt here takes it out of rightPanel; it
        // appears at the left, before the language label.
        this.leftPanel.add(foldBt);
        this.leftPanel.add(languageLb);

        this.header.add(leftPanel, BorderLayout.WEST);
        this.header.add(rightPanel, BorderLayout.EAST);

        this.textArea = new SyntaxTextArea(isReadOnly, withBlockCaret, syntax);
        // A folded block starts with only the header showing.
        this.textArea.setVisible(!isFold);

        this.textArea.addHyperlinkListener(e -> {
            // Only a click (ACTIVATED) opens the link in the browser; hover enter and exit events
            // are ignored.
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                URLUtils.browse(e.getURL().toString());
            }
        });

        this.rootPanel.add(this.header, BorderLayout.NORTH);
        this.rootPanel.add(this.textArea, BorderLayout.CENTER);
    }

    /**
     * Fills the panel from one markdown segment. Non-code segments hide the header and take the
     * caller's codeBackground; code segments get a fixed background, 0x1e1e1e under Darcula and
     * white otherwise.
     */
    public void setMarkdownBean(MarkdownBean markdownBean, Color codeBackground) {
        this.languageLb.setText(markdownBean.getLanguage());

        this.header.setVisible(markdownBean.isCode());

        // Trims edge newlines, e.g. "\nint a;\n" becomes "int a;". The ^ anchor matches only at
        // input start, so only one leading newline is removed.
        this.textArea.setText(markdownBean.getText().replaceAll("\\n$", "").replaceAll("^\\n", ""));

        if (markdownBean.isCode()) {
            this.textArea.setBackground(UIUtil.isUnderDarcula() ? new Color(0x1e1e1e) : JBColor.WHITE);
        } else {
            this.textArea.setBackground(codeBackground);
        }
        // Highlighting is set only for code that has a language; the style is "text/" plus the id,
        // e.g. "java" gives "text/java", while the C# and Go ids are first renamed to cs and
        // golang.
        if (markdownBean.isCode() && !TextUtils.isEmpty(markdownBean.getLanguage())) {
            String language = markdownBean.getLanguage();
            if (language.equals(LanguageUtils.GF_SP_LANGUAGES.CSHARP.getLangId())) {
                language = "cs";
            } else if (language.equals(LanguageUtils.GF_SP_LANGUAGES.GO.getLangId())) {
                language = "golang";
            }
            this.textArea.setSyntaxEditingStyle("text/" + language);
        }
    }

    /**
     * The header and text area live in rootPanel, so that is what callers add to their layout;
     * this panel itself holds no children.
     */
    public JPanel getRootPanel() {
        return this.rootPanel;
    }


    public interface InsertCodeCallback {

        public void showInsert(InsertBean insertBean);
    }

    public interface CopyCallback {

        public void copy(CopyBean markdownBean);
    }
}
