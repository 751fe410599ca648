/*
 * Shows one user question in the chat as a header with the user icon and name, the question body,
 * and an optional collapsible list of code references. The constructor adds these in that order,
 * which sets their vertical order. getContent builds the agent/command prefix, replaces variables
 * with identifier hashes, and hands everything to onShow. onShow splits the text into markdown
 * segments and fills mainContentPanel with HTML or code panels. refreshColor reapplies theme
 * colors, and it reads them fresh instead of using the colors captured at construction.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.message;

import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.JBUI;
import com.tencent.code.intel.bean.item.CodeReferencesBean;
import com.tencent.code.intel.bean.item.MarkdownBean;
import com.tencent.code.intel.bean.item.ReferenceBean;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatTriggerData;
import com.tencent.code.intel.ui.sidebar.conversation.chat.constant.ChatActionConstant;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.variable.AbstractVariable;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.variable.Variable;
import com.tencent.code.intel.ui.sidebar.conversation.chat.reference.CollapsiblePanel;
import com.tencent.code.intel.ui.sidebar.conversation.chat.reference.ReferencesListPanel;
import com.tencent.code.intel.util.CollectionUtils;
import com.tencent.code.intel.util.ColorUtils;
import com.tencent.code.intel.util.CredentialUtils;
import com.tencent.code.intel.util.MarkdownUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.border.Border;

import org.apache.http.util.TextUtils;

/**
 * 提问组件
 */
public class QuestionComponent extends MessageComponent implements RefreshColorComponent {
    /**
     * Captured once when the component is built; refreshColor reads the current colors again
     * instead of using these.
     */
    private final JBColor bgColor = ColorUtils.getChatQuestionBackgroundColor();
    private final JBColor borderColor = ColorUtils.getChatQuestionBorderColor();
    private ChatTriggerData data;
    private DynamicEditorPanel dynamicEditorPanel;
    /**
     * Body panels by segment index; onShow reuses an existing panel at an index instead of
     * creating a new one.
     */
    private List<DynamicEditorPanel> dynamicEditorPanels = new ArrayList<>();
    /**
     * Index of the most recently created segment; onShow sends text only to segments at or after
     * this index.
     */
    private int lastIndex = 0;
    private Project project;
    /**
     * Created in getContent; it must exist before onShow adds panels to it, and refreshColor
     * recolors it.
     */
    JBPanel mainContentPanel;

    /**
     * Instantiates a new Question component.
     *
     * @param project the project
     * @param data    the data
     */
    public QuestionComponent(Project project, ChatTriggerData data) {
        super();
        this.project = project;
        this.data = data;
        setBackground(bgColor);
        // A 1-pixel line above and below, inside which 24 pixels of top and bottom padding and 12
        // pixels of side padding wrap the content.
        Border lineBorder = BorderFactory.createMatteBorder(1, 0, 1, 0, borderColor);
        Border emptyBorder = JBUI.Borders.empty(24, 12);
        setBorder(BorderFactory.createCompoundBorder(lineBorder, emptyBorder));
        setOpaque(true);
        setFont(JBUI.Fonts.label());
        add(getHeader());
        JComponent markdown = getContent();
        add(markdown);
        addCodeReferenceCollapsiblePanel(data);
    }

    private ChatRoleComponent getHeader() {
        Icon icon = SdkIcons.COPILOT_CHAT_ROLE_USER;
        String userName = CredentialUtils.getName();
        ChatRoleComponent header = new ChatRoleComponent(icon, userName);
        header.setOpaque(false);
        return header;
    }

    private void onShow(String slashPrefixText, List<String> highLightList, String data, List<Variable> variables) {
        // An empty question still gets one HTML panel. updateText("") then shows the highlighted
        // prefix alone, for example only the agent name, but this panel is not added to
        // dynamicEditorPanels.
        if (TextUtils.isEmpty(data)) {
            dynamicEditorPanel = addHtmlEditPanel("", slashPrefixText, highLightList, variables);
            dynamicEditorPanel.updateText("");
            return;
        }

        try {
            List<MarkdownBean> markdownList = MarkdownUtils.getMarkdownList(data, false);
            for (int i = 0; i < markdownList.size(); i++) {
                MarkdownBean markdownBean = markdownList.get(i);
                String text = markdownBean.getText();
                // Segments with empty text get no panel, but they still use up their index i.
                if (TextUtils.isEmpty(text)) {
                    continue;
                }
                String language = markdownBean.getLanguage();
                // An index past the existing panels creates a code or HTML panel, chosen by the
                // segment type.
                if (i > dynamicEditorPanels.size() - 1) {
                    dynamicEditorPanel = markdownBean.isCode()
                            ? addCodeEditPanel(text, language)
                            : addHtmlEditPanel(text, slashPrefixText, highLightList, variables);
                    dynamicEditorPanels.add(dynamicEditorPanel);
                    lastIndex = i;
                } else {
                    dynamicEditorPanel = dynamicEditorPanels.get(i);
                }
                // Updates the text of the panel from this block on.
                if (i >= lastIndex) {
                    dynamicEditorPanel.updateText(text);
                    if (dynamicEditorPanel instanceof CodeTextContainer) {
                        ((CodeTextContainer) dynamicEditorPanel).setLanguage(language);
                    }
                }
            }
        } catch (Throwable e) {
            // The error is logged and rethrown, so building the component fails instead of leaving
            // the body half filled.
            LogManager.warn(QuestionComponent.class, "onMessage failed, error: " + e.toString());
            throw e;
        }
    }

    private HtmlEditorPanel addHtmlEditPanel(String text, String slashPrefixText, List<String> highLightList, List<Variable> variables) {
        HtmlEditorPanel contentPanel = new HtmlEditorPanel(project, text, slashPrefixText, highLightList, variables);
        mainContentPanel.add(contentPanel);
        return contentPanel;
    }

    private CodeTextContainer addCodeEditPanel(String text, String language) {
        CodeTextContainer codeTextContainer = new CodeTextContainer(text, project, language, null, false);
        codeTextContainer.setName("ChatMessageComponent.containerForCopyAndCodeComponent");
        mainContentPanel.add(codeTextContainer);
        return codeTextContainer;
    }

    private JComponent getContent() {
        mainContentPanel = new JBPanel<>(new VerticalFlowLayout(0, 0));
        mainContentPanel.setBorder(JBUI.Borders.emptyTop(4));
        String content = data.getInput();
        StringBuilder highlightPrefixText = new StringBuilder();
        // Always empty here, so HtmlEditorPanel's highlight-word step does nothing for questions.
        List<String> highlightTextList = new ArrayList<>();
        // A prefix is built when the agent is non-empty and is either not "default", or is
        // "default" with agents enabled. Example: agent "foo" gives AGENT_PREFIX + "foo". Agent
        // "default" with agents disabled gives no prefix.
        if (!TextUtils.isEmpty(data.getAgent()) && (!"default".equals(data.getAgent()) || (
                ProductService.getInstance().isAgentEnabled() && "default".equals(data.getAgent())))) {
            if (!"default".equals(data.getAgent())) {
                highlightPrefixText = new StringBuilder(ChatActionConstant.AGENT_PREFIX + data.getAgent());
            }
            // The command is appended unless it is "normal" or empty, giving " " + COMMAND_PREFIX
            // + command + " ". For "default" this is the whole prefix.
            if (!Objects.equals(data.getCommand(), "normal") && !TextUtils.isEmpty(data.getCommand())) {
                highlightPrefixText
                        .append(" ")
                        .append(ChatActionConstant.COMMAND_PREFIX)
                        .append(data.getCommand())
                        .append(" ");

            }
        }


        // Variables become identifier hashes here, and HtmlEditorPanel swaps them back for
        // highlighted symbols. The prefix builder is passed in as well.
        content = AbstractVariable.replaceVariableToIdentifierHash(data.getVariables(), highlightPrefixText, content);
        onShow(highlightPrefixText.toString(), highlightTextList, content, data.getVariables());
        mainContentPanel.setBackground(bgColor);
        return mainContentPanel;
    }


    private void addCodeReferenceCollapsiblePanel(ChatTriggerData data) {
        if (CollectionUtils.isEmpty(data.getCodeReferences())) {
            return;
        }
        // Questions for the "QTA" agent never show code references.
        if ("QTA".equals(data.getAgent())) {
            return;
        }

        String title = LocaleManager.get("ui.chat.reference.code.title",
                data.getCodeReferences().size());
        List<CodeReferencesBean> codeReferences = data.getCodeReferences();
        // A single reference starts expanded; two or more start collapsed.
        boolean isExpand = codeReferences.size() <= 1;
        CollapsiblePanel referencePanel = new CollapsiblePanel(project, title, bgColor, codeReferences.size() > 1, isExpand);
        List<ReferenceBean> referenceBeans = codeReferences.stream()
                .map(item -> {
                    ReferenceBean referenceBean = new ReferenceBean();
                    referenceBean.setText(item.getFilename());
                    // Example: url "a.java" with start 3:0 and end 5:2 gives "a.java#L3:0-5:2". If
                    // the range is flagged not to display, the link stays "a.java#".
                    String link = item.getUrl() + "#";
                    if (!item.getRange().isDontDisplayRange()) {
                        link = link + "L" + item.getRange().getStart().getLine() + ":" + item.getRange().getStart()
                                .getCharacter() + "-" + item.getRange().getEnd().getLine() + ":" + item.getRange()
                                .getEnd().getCharacter();
                    }
                    referenceBean.setIgnoreRange(item.getRange().isDontDisplayRange());
                    referenceBean.setLink(link);
                    return referenceBean;
                }).collect(Collectors.toList());
        ReferencesListPanel referenceListPanel = new ReferencesListPanel(project, referenceBeans, bgColor);
        referencePanel.addContent(referenceListPanel);
        add(referencePanel);
    }

    @Override
    public void refreshColor(EditorColorsScheme editorColorsScheme) {
        // Colors are read again from ColorUtils, so a theme change takes effect even though
        // bgColor and borderColor keep their old values.
        this.setBackground(ColorUtils.getChatQuestionBackgroundColor());
        mainContentPanel.setBackground(ColorUtils.getChatQuestionBackgroundColor());
        Border lineBorder = BorderFactory.createMatteBorder(1, 0, 1, 0,
                ColorUtils.getChatQuestionBorderColor());
        Border emptyBorder = JBUI.Borders.empty(24, 12);
        this.setBorder(BorderFactory.createCompoundBorder(lineBorder, emptyBorder));
    }
}
