/*
 * Turns the product's slash command definitions into chat agent commands, keeps only those not
 * disabled, and serves them as a list or by exact name. The list is built once in the constructor,
 * where the code-review command is also flagged for automatic selector suggestion. Later calls all
 * see that same list.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.request.provider;

import com.tencent.code.intel.bean.product.SlashCommand;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentSlashCommand;

import java.util.List;
import java.util.stream.Collectors;

public class DefaultSlashProvider implements SlashCommandProvider {

    private List<ChatAgentSlashCommand> chatSlashCommands;

    public DefaultSlashProvider(List<SlashCommand> slashCommands) {
        // A null disabled flag counts as enabled, because the conversion turns null Boolean flags
        // into false before the filter runs.
        chatSlashCommands = slashCommands.stream()
                .map(this::toChatAgentSlashCommand)
                .filter(slash -> !slash.isDisable())
                .collect(Collectors.toList());
        for (ChatAgentSlashCommand slash : chatSlashCommands) {
            if (slash.getName().equals(ChatAgentSlashCommand.SLASH_COMMAND_CODE_REVIEW)) {
                // Set after conversion, this overrides whatever autoSuggestSelector value was
                // copied from the source command.
                slash.setAutoSuggestSelector(true);
            }
        }
    }

    @Override
    public List<ChatAgentSlashCommand> provideSlashCommands() {
        // Returns the internal list itself, so changes made by a caller affect later matches.
        return chatSlashCommands;
    }

    @Override
    public ChatAgentSlashCommand matchSlashCommand(String command) {
        // Exact, case-sensitive name match; the first match wins, and null is returned when none
        // matches.
        for (ChatAgentSlashCommand slash : chatSlashCommands) {
            if (slash.getName().equals(command)) {
                return slash;
            }
        }
        return null;
    }

    /**
     * Nullable Boolean flags such as disabled and useTinyModel collapse to false, and getPrompt
     * fills two argument positions.
     */
    private ChatAgentSlashCommand toChatAgentSlashCommand(SlashCommand command){
        return new ChatAgentSlashCommand(
                command.getId(),
                command.getName(),
                command.getVirtual(),
                command.getSystemPrompt(),
                command.getAdditionalSystemPrompt(),
                command.getPrompt(),
                command.getDiagnostics(),
                command.getHistory(),
                command.getDescriptionZHCN(),
                command.getShouldRepopulate(),
                command.getFollowupPlaceholder(),
                command.getMaxHistoryMessageCount(),
                command.getContentReference(),
                command.getContextQueryCondition(),
                command.getMessageTemplates(),
                command.getDisabled() != null && command.getDisabled(),
                command.getShowMainLanguage() != null && command.getShowMainLanguage(),
                command.getUseTinyModel() != null && command.getUseTinyModel(),
                command.getDisableLocaleInstruction() != null &&command.getDisableLocaleInstruction(),
                command.getModel(),
                command.getTemplates(),
                command.getPrompt(),
                command.isAutoSuggestSelector(),
                command.getIsLocalResponse(),
                command.isDisableQuestionRecommendation()
        );
    }
}
