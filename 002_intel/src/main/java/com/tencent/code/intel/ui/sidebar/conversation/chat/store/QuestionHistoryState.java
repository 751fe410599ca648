/*
 * Keeps up to 50 past questions with the oldest first as application-persisted state. add moves a
 * repeated question to the end, and getList returns the stored list.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.store;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.tencent.code.intel.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Service
@State(name = "tencent-copilot-question-history",
    storages = {@Storage("tencent-copilot-question-history.xml")})

public class QuestionHistoryState implements PersistentStateComponent<QuestionHistoryState.QuestionHistory> {

    private final int MAX_QUESTION_COUNT = 50;

    private QuestionHistory questionHistory;

    @Nullable
    @Override
    public QuestionHistory getState() {
        return questionHistory;
    }

    @Override
    public void loadState(@NotNull QuestionHistory state) {
        this.questionHistory = state;
    }

    public void noStateLoaded() {
        this.questionHistory = new QuestionHistory();
    }

    public void add(String question) {
        // A question is dropped without notice until loadState or noStateLoaded has supplied a
        // history.
        if (questionHistory == null || questionHistory.questions == null) {
            return;
        }

        List<String> questions = questionHistory.questions;

        // 移除掉已存在的问题
        questions.stream().filter(s -> s.equals(question)).findFirst().ifPresent(questions::remove);

        // 历史问题最大数量
        if (CollectionUtils.isNotEmpty(questions) && questions.size() >= MAX_QUESTION_COUNT) {
            questions.remove(0);
        }
        questions.add(question);
        loadState(questionHistory);
    }

    public boolean hasValue(String question) {
        if (questionHistory == null || questionHistory.questions == null) {
            return false;
        }
        List<String> questions = questionHistory.questions;
        return questions.stream().anyMatch(s -> s.equals(question));
    }

    public List<String> getList() {
        // Returns the live stored list, so changes made by the caller become part of the saved
        // history.
        return (questionHistory == null || questionHistory.questions == null) ? new ArrayList<>() : questionHistory.questions;
    }

    @Data
    @AllArgsConstructor
    public static class QuestionHistory {
        /**
         * Is null only if something sets it that way. The no-argument constructor always starts
         * with an empty list.
         */
        private List<String> questions;

        public QuestionHistory() {
            this(new ArrayList<>());
        }
    }
}
