/*
 * Read-only HTML pane that shows chat text with a highlighted agent/command prefix, highlighted
 * words and variables, and handles link clicks. updateText rebuilds the whole display from
 * originalText on every call: it escapes the text, inserts the prefix, wraps highlight words,
 * swaps variable hashes for styled symbols, then wraps the result with theme font and color.
 * addText appends to the same raw text but renders it as plain markdown without those steps. The
 * first render runs inside the two-argument constructor, before the five-argument constructor sets
 * the prefix, highlights and variables; the five-argument constructor then renders again once they
 * are set.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.message;

import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.project.Project;
import com.intellij.util.ui.JBUI;
import com.tencent.code.intel.bean.product.Links;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.ui.sidebar.CopilotToolWindowFactory;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatTriggerData;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.DynamicPanelType;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.EditorFileInfo;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.variable.Variable;
import com.tencent.code.intel.util.CollectionUtils;
import com.tencent.code.intel.util.ColorUtils;
import com.tencent.code.intel.util.CopilotEditorUtils;
import com.tencent.code.intel.util.DocumentUtils;
import com.tencent.code.intel.util.ThemeUtils;
import com.tencent.code.intel.util.URLUtils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Rectangle;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.DefaultCaret;

import org.apache.http.util.TextUtils;

/**
 * The type Html editor panel.
 */
public class HtmlEditorPanel extends JEditorPane implements DynamicEditorPanel, RefreshColorComponent {

    private Project project;

    /**
     * The raw, unescaped text; updateText and addText both rebuild the display from it instead of
     * from the pane's current HTML.
     */
    private String originalText;

    /**
     * The agent/command text shown highlighted in front of the message; it has an effect only when
     * it is not blank.
     */
    private String slashPrefixText;

    private List<String> highLightList;

    /**
     * Each variable's identifier hash found in the text is swapped for its highlighted symbol
     * form.
     */
    private List<Variable> variables;

    /**
     * Font and color are captured once here and passed to the theme loader on every updateText
     * call.
     */
    private Font originalFont;

    private Color originalColor;

    /**
     * Instantiates a new Html editor panel.
     *
     * @param project      the project
     * @param originalText the original text
     */
    public HtmlEditorPanel(Project project, String originalText) {
        this.project = project;
        this.originalText = originalText;
        // The pane's font is taken before the HTML kit and the text are set, and it is applied
        // again after the first render.
        originalFont = getFont();
        originalColor = ColorUtils.getTextPaneForegroundColor();
        setEditable(false);
        setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        setEditorKit(new CustomHTMLEditorKit());
        setBorder(JBUI.Borders.empty());
        setOpaque(false);
        setCaret(new DefaultCaret() {
            /**
             * Disables auto-scrolling when we change the text on the fly. So that when
             * scrolling to the top with current response and then scrolling up again the
             * panel will not jump to the current response when the response updates.
             *
             * @param bounds the bounding box of the cursor.
             */
            @Override
            protected void adjustVisibility(final Rectangle bounds) {
            }
        });


        // A throwaway JBUI panel supplies the default panel foreground color for the current
        // theme.
        JPanel examplePanel = JBUI.Panels.simplePanel();
        Color foreground = examplePanel.getForeground();
        setForeground(foreground);

        // Makes the pane render unstyled text with the component's own font and foreground.
        putClientProperty("JEditorPane.honorDisplayProperties", true);
        // The first render: at this point slashPrefixText, highLightList and variables are still
        // null.
        updateText(originalText);
        setFont(originalFont);
        // Attached only when no HyperlinkListener is registered yet. The listener consumes every
        // hyperlink input event but acts only on ACTIVATED ones.
        addHyperLinkListenerOnce(() -> this.addHyperlinkListener(e -> {
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                handleLink(e);
            }
            if (e.getInputEvent() != null) {
                e.getInputEvent().consume();
            }
        }));
    }

    /**
     * Instantiates a new Html editor panel.
     *
     * @param project        the project
     * @param originalText   the original text
     * @param slashPrefixText  the agent text
     * @param highLightList the high light list
     * @param variables     the variables
     */
    public HtmlEditorPanel(Project project, String originalText, String slashPrefixText, List<String> highLightList, List<Variable> variables) {
        this(project, originalText);
        this.slashPrefixText = slashPrefixText;
        this.highLightList = highLightList;
        this.variables = variables;
        updateText(this.originalText);
    }


    private void addHyperLinkListenerOnce(Runnable runnable) {
        // Any existing HyperlinkListener of any kind stops the runnable from running.
        if (!isHyperLinkListenerAdded()) {
            runnable.run();
        }
    }

    private boolean isHyperLinkListenerAdded() {
        return getListeners(HyperlinkListener.class).length > 0;
    }

    @Override
    public void addText(String text) {
        // The appended text is rendered as markdown from the full raw text, with none of the
        // prefix, highlight or variable handling that updateText does.
        originalText = originalText + text;
        setText(URLUtils.convertMarkdownToHtml(originalText));
        repaint();
    }

    /**
     * Remove workspace at symbols string.
     *
     * @param agentText the text
     * @return the string
     */
    public static String removeWorkspaceAtSymbols(String agentText) {
        // Example: "@workspace /fix x" gives "/fix x". "@workspacefoo" is returned unchanged
        // because the prefix includes the trailing space, and null is returned as null.
        String prefix = "@workspace ";
        if (agentText != null && agentText.startsWith(prefix)) {
            return agentText.substring(prefix.length());
        }
        return agentText;
    }

    @Override
    public void updateText(String text) {
        originalText = text;
        // Everything below works on the escaped HTML of the raw text.
        String displayText = URLUtils.convertToEscapeHtml(originalText);
        if (!TextUtils.isBlank(slashPrefixText)) {
            String slashPrefixTextWithoutAgentName = removeWorkspaceAtSymbols(slashPrefixText);

            String highlightSlashText = highlightText(slashPrefixTextWithoutAgentName);
            String highlightSlashTextHtml = "<p>" + highlightSlashText + "</p>";
            // When the message is empty, the highlighted prefix becomes the whole paragraph.
            if (TextUtils.isEmpty(displayText)) {
                displayText = highlightSlashTextHtml;
            } else {
                // The prefix is inserted only if the text does not already contain it. It goes at
                // the first "<p>" tag, and if the escaped text has no such tag it is left
                // unchanged.
                if (!displayText.contains(slashPrefixTextWithoutAgentName)) {
                    displayText = displayText.replaceFirst("<p>", "<p>" + highlightSlashText);
                }
            }

        }

        if (CollectionUtils.isNotEmpty(highLightList)) {
            for (String varText : highLightList) {
                // A literal, non-regex replacement of every occurrence of the entry.
                displayText = displayText.replace(varText, highlightText(varText));
            }
        }
        displayText = highlightVariables(displayText);
        String htmlText = ThemeUtils.loadMarkdownText(originalColor, originalFont, displayText);
        setText(htmlText);
        repaint();
    }

    private String highlightVariables(String displayText) {
        if (CollectionUtils.isEmpty(variables)) {
            return displayText;
        }
        for (Variable variable : variables) {
            // A literal, non-regex replacement, applied to every occurrence of the hash.
            displayText = displayText.replace(variable.getIdentifierHash(), highlightText(variable.getIdentifierWithSymbol()));
        }
        return displayText;
    }

    private String highlightText(String text) {
        // Example: a highlight color of RGB (12, 5, 255) becomes "#0c05ff".
        Color selectionBackground = ColorUtils.getTextHighlightColor();
        int red = selectionBackground.getRed();
        int green = selectionBackground.getGreen();
        int blue = selectionBackground.getBlue();
        // 使用 String.format 确保每个颜色值都占两个字符
        String hexColor = String.format("#%02x%02x%02x", red, green, blue);
        // The trailing span holding a space keeps the highlighted token apart from the text that
        // follows it.
        return "<span  style='color:" + hexColor + ";margin-right:5px;'>" + text + "</span><span> </span>";
    }

    @Override
    public void refreshColor(EditorColorsScheme editorColorsScheme) {

    }

    private void handleLink(HyperlinkEvent event) {
        // Read before the try block so the warning below can name the link even when URI parsing
        // fails.
        String description = event.getDescription();
        try {
            URI uri = new URI(event.getDescription());
            Map<String, String> queryPairs = URLUtils.parseQuery(uri.getQuery());
            Links links = ProductService.getInstance().getLinks();
            // Any exception in this routing, including one from a link with no scheme or no host,
            // ends in the warning log below.
            if (uri.getScheme().equals("copilot")) {
                if (uri.getHost().equals("chat") && !queryPairs.isEmpty()) {
                    handleChatAction(queryPairs);
                    return;
                }
                if (uri.getHost().equals("open-settings")) {
                    CopilotToolWindowFactory.openSetting(project);
                    return;
                }
                // The help and feedback links act only when the product links are set; otherwise
                // the click does nothing.
                if (uri.getHost().equals("open-help") && links != null && !TextUtils.isBlank(links.getHelpDocument())) {
                    // 打开帮助
                    URLUtils.browse(links.getHelpDocument());
                    return;
                }
                if (uri.getHost().equals("open-feedback") && links != null
                        && !TextUtils.isBlank(links.getIssueFeedback())) {
                    // 打开反馈
                    URLUtils.browse(links.getIssueFeedback());
                    return;
                }
            } else {
                // Links with any other scheme open in the browser when Swing could build a URL for
                // them.
                if (event.getURL() != null) {
                    URLUtils.browse(event.getURL().toString());
                }
            }
        } catch (Exception e) {
            LogManager.warn(HtmlEditorPanel.class, "HyperlinkEvent-error:" + description + " " + e);
        }
    }

    private boolean handleChatAction(Map<String, String> queryPairs) {
        // The appended space lets a bare "@agent" still meet the \s that the pattern needs after
        // the name. Example: "@workspace /explain foo" gives agent "workspace", command "explain"
        // and text "foo " with its trailing space. A missing prompt becomes "null ", which does
        // not match, so false is returned.
        String prompt = queryPairs.get("prompt") + " ";
        String regex = "@(\\w+)\\s(?:/(\\w+))?\\s?(.+)?";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(prompt);
        boolean find = matcher.find();
        if (!find) {
            return false;
        }
        String agentName = matcher.group(1);
        String command = matcher.group(2) != null ? matcher.group(2) : "";
        String text = matcher.group(3) != null ? matcher.group(3) : "";
        // The trigger is built and sent later on the UI thread, where the selected editor is read,
        // so true is returned before the chat starts.
        ThreadManager.getInstance().runUiThread(() -> {
            EditorFileInfo editorFileInfo = DocumentUtils.getFileInfo(project, CopilotEditorUtils.getSelectEditor(project));

            ChatTriggerData chatTriggerData = new ChatTriggerData(command, text, agentName, editorFileInfo, "codeAction", "");
            CopilotToolWindowFactory.chatIntention(project, chatTriggerData);
        });

        return true;
    }


    @Override
    public DynamicPanelType getType() {
        return DynamicPanelType.HTML;
    }

    /**
     * Sets slash prefix text.
     *
     * @param slashPrefixText the slash prefix text
     */
    public void setSlashPrefixText(String slashPrefixText) {
        this.slashPrefixText = slashPrefixText;
    }


}
