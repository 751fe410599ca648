/*
 * Packs the context's knowledge references, grouped by key, into one knowledge base context
 * variable appended to the caller's list. Each map entry becomes one value holding the key and its
 * reference list. Nothing is added when the project is missing or disposed, or when the map is
 * null or empty.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.request.provider;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.bean.item.contextvariable.ContextVariable;
import com.tencent.code.intel.bean.item.contextvariable.KnowledgeBaseContextVariable;
import com.tencent.code.intel.bean.item.contextvariable.KnowledgeBaseContextVariableValue;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentContext;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.variable.KnowledgeReference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KnowledgeBaseContextProvider implements ContextProvider<KnowledgeBaseContextVariable> {
    @Override
    public void provide(ChatAgentContext context, List<ContextVariable> contextVariables) {
        Project project = context.getProject();
        if (project == null || project.isDisposed()) {
            return;
        }
        try {
            List<KnowledgeBaseContextVariableValue> knowledgeBaseContextVariableValues = new ArrayList<>();
            Map<String, List<KnowledgeReference>> knowledgeReferencesMap = context.getKnowledgeReferenceMaps();
            // Values follow the map's iteration order, e.g. a map with two keys yields one
            // variable holding two values.
            if (knowledgeReferencesMap != null && !knowledgeReferencesMap.isEmpty()) {
                for (Map.Entry<String, List<KnowledgeReference>> entry : knowledgeReferencesMap.entrySet()) {
                    knowledgeBaseContextVariableValues.add(new KnowledgeBaseContextVariableValue(entry.getKey(), entry.getValue()));
                }
                contextVariables.add(new KnowledgeBaseContextVariable(knowledgeBaseContextVariableValues));
            }
        } catch (Exception e) {
            // The add comes after the loop, so a failure while building the values leaves the list
            // unchanged.
            LogManager.warn(KnowledgeBaseContextProvider.class, "knowledge base context provide failed: " + e);
        }
    }
}
