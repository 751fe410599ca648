/*
 * Holds the configuration of one slash command as a plain mutable bean: prompt texts, per-locale
 * descriptions and sample questions, feature flags, and nested types for message templates,
 * context query types and how editor content is referenced. Lombok's @Data generates accessors,
 * equals, hashCode and toString, so there is no logic of its own and no required call order.
 */
package com.tencent.code.intel.bean.product;

import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Templates;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.snippets.SnippetContext;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.snippets.SnippetMessage;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;

import java.util.List;

@Data
public class SlashCommand {

    private String id;

    private String name;

    /**
     * Most flags are boxed Boolean, so an unset flag stays null and readers must treat null apart
     * from false.
     */
    private Boolean virtual;

    private String description;

    private String descriptionEN;

    private String descriptionZHCN;

    private String systemPrompt;

    private String additionalSystemPrompt;

    private String prompt;

    private ContentReference contentReference;

    private List<SlashCommandFollowup> followup;

    private Boolean showMainLanguage;

    private Boolean partialWorkspaceStructure;

    private Boolean diagnostics;

    private Boolean history;

    private String sampleQuestion;

    private String sampleQuestionEN;

    private String sampleQuestionZHCN;

    private Boolean shouldRepopulate;

    private String followupPlaceholder;

    private Boolean isDefault;

    private Boolean disabled;

    private Boolean useTinyModel;

    private String model;

    private Boolean disableLocaleInstruction;

    private Templates templates;

    private Integer maxHistoryMessageCount;

    private ContextQueryCondition contextQueryCondition;

    private List<MessageTemplate> messageTemplates;

    private ContextVariableCollectionStrategy contextVariableCollectionStrategy;

    /**
     * Primitive, unlike the neighbouring boxed flags, so it is never null and defaults to false.
     */
    private boolean autoSuggestSelector;

    private Boolean isLocalResponse;

    private boolean disableQuestionRecommendation;


    @Data
    public static class MessageTemplate {
        private String role;
        private List<String> when;
        private String template;
    }

    @Data
    public static class ContextQueryCondition {
        private List<String> types;
    }

    @Data
    public static class ContentReference {
        /**
         * Both booleans are primitive and default to false on a new instance.
         */
        private boolean expandSelection;
        private boolean show;
        private String defaultTemplate;
        private String selectionTemplate;
        private String patchTemplate;
        private EmptySelectionStrategy emptySelectionStrategy;
        private SnippetContext snippetContext;
        private List<SnippetMessage> snippetMessages;

        @Getter
        @AllArgsConstructor
        public enum EmptySelectionStrategy {
            VisibleRanges("visibleRanges"),
            All("all"),
            None("none");
            private final String value;
        }
    }

}
