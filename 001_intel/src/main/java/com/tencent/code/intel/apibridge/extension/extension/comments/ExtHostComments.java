/*
 * Turns a vote on a code review comment into one RPC request to the node side. setCommentScore
 * reads the comment's start and end line and column and its function's file path, and wraps them
 * in a one-item CommentParams. It then sends the score and those params as "$setCommentScore" over
 * the RPC channel given to the constructor. The reply callback does nothing, so any result from
 * the node side is dropped.
 */
package com.tencent.code.intel.apibridge.extension.extension.comments;

import com.tencent.code.intel.apibridge.extension.extension.comments.CommentParams.CommentItem;
import com.tencent.code.intel.apibridge.extension.extension.comments.CommentParams.CommentParams;
import com.tencent.code.intel.apibridge.extension.extension.comments.CommentParams.Position;
import com.tencent.code.intel.apibridge.extension.extension.comments.CommentParams.Range;
import com.tencent.code.intel.apibridge.rpcprotocol.RPCProtocol;
import com.tencent.code.intel.bean.item.CodeReviewComment;

import java.util.List;

public class ExtHostComments {
    private final RPCProtocol rpcChannel;
    public ExtHostComments(RPCProtocol rpcChannel) {
        this.rpcChannel = rpcChannel;
    }

    public void setCommentScore(String type, CodeReviewComment comment) {
        Position start = new Position(comment.getResult().getStartLine(), comment.getResult().getStartColumn());
        Position end = new Position(comment.getResult().getEndLine(), comment.getResult().getEndColumn());
        String filePath = comment.getFunction().getFilePath();
        Range range = new Range(start, end);
        // Only the exact string "up" gives 5; "down", "Up" or any other value gives 1, and a null
        // type throws NullPointerException.
        int score = type.equals("up") ? 5 : 1;
        CommentItem commentItem = new CommentItem(comment.getId(), filePath, range, score);
        // The item array always holds exactly one entry, and the file path appears both on the
        // item and on the wrapper.
        CommentParams commentParams = new CommentParams(filePath, List.of(commentItem).toArray(CommentItem[]::new));
        List<Object> params = List.of(score, commentParams);

        this.rpcChannel.sendReq(ExtHostComments.class.getSimpleName(), "$setCommentScore", params, (result) -> {
        });
    }

}
