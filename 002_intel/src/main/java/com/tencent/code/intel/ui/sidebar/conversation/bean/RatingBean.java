/*
 * The user's rating of an answer: a score (5 helpful, 1 unhelpful, or the stars given), a comment
 * and, for an unhelpful answer, the feedback text and the labels chosen.
 */
package com.tencent.code.intel.ui.sidebar.conversation.bean;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.util.List;

@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@Data
public class RatingBean extends Message<RatingBean.Rating> {
    public static final String COMMAND = "gongfeng/chat-rating";

    public RatingBean(String messageId, float score, String comment, String conversationId) {
        this(messageId, score, comment, conversationId, null, null);
    }

    public RatingBean(String messageId, float score, String comment, String conversationId, String feedback,
                      List<String> labels) {
        super(new Rating(messageId, Math.round(score), comment, conversationId, feedback, labels));
    }

    @Override
    public String getCommand() {
        return COMMAND;
    }

    @NoArgsConstructor
    @AllArgsConstructor
    @Data
    public static class Rating {
        private String messageId;
        private Integer score;
        private String comment;
        private String conversationId;
        private String feedback;
        private List<String> labels;
    }
}
