/*
 * Reply to a completion request. The result holds the completions the language server proposes
 * (id, text, range, model) under a trace; the response also keeps the request's document, prompt
 * and language and the time it arrived, for the completion history. Each completion becomes a
 * solution: its text as lines, the text still to insert and the caret the insertion reached. index
 * is the solution shown.
 */
package com.tencent.code.intel.bean.response.Rpc;

import com.alibaba.fastjson2.JSONObject;
import com.intellij.openapi.editor.Editor;
import com.tencent.code.intel.bean.BaseBean;
import com.tencent.code.intel.bean.item.NetworkErrorBean;
import com.tencent.code.intel.bean.item.PairedSymbolBean;
import com.tencent.code.intel.bean.item.Position;
import com.tencent.code.intel.bean.item.Range;
import com.tencent.code.intel.bean.request.BaseRequest;
import com.tencent.code.intel.bean.request.Rpc.CompletionRpcRequest;
import com.tencent.code.intel.bean.response.BaseResponse;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.util.CopilotEditorUtils;
import com.tencent.code.intel.util.RegexUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.apache.http.util.TextUtils;

@SuppressWarnings("unused")
public class CompletionRpcResponse extends BaseResponse {

    private transient CompletionRpcRequest request;
    private Completion completion;
    private transient NetworkErrorBean errorData;

    public CompletionRpcResponse(BaseRequest baseRequest, BaseResponse baseResponse) {
        super(baseResponse);
        if (baseRequest instanceof CompletionRpcRequest) {
            this.request = (CompletionRpcRequest) baseRequest;
        }
        try {
            if (getResult() != null) {
                completion = ((JSONObject) getResult()).toJavaObject(Completion.class);
            }
        } catch (Exception e) {
            LogManager.warn(CompletionRpcResponse.class, e.toString());
        }
        if (completion != null) {
            if (request != null && request.getParams() != null) {
                completion.setUri(request.getParams().getUri());
                completion.setPrompt(request.getParams().getPrompt());
                completion.setLanguageId(request.getParams().getLanguageId());
            }
            completion.setTimestamp(System.currentTimeMillis());
            updateSolution();
        }
    }

    public CompletionRpcRequest getRequest() {
        return request;
    }

    public Completion getCompletion() {
        return completion;
    }

    public NetworkErrorBean getErrorData() {
        if (errorData == null && getError() != null && getError().getData() != null) {
            try {
                errorData = ((JSONObject) getError().getData()).toJavaObject(NetworkErrorBean.class);
            } catch (Exception ignored) {
            }
        }
        return errorData;
    }

    /**
     * Adds a solution for each completion that has none yet, so completions merged in from later
     * stream replies can be shown too. Solutions already made keep what was accepted of them.
     */
    public void updateSolution() {
        if (completion == null || completion.getCompletions() == null) {
            return;
        }
        if (completion.getSolutions() == null) {
            completion.setSolutions(new ArrayList<>());
        }
        for (Completion.Completions item : completion.getCompletions()) {
            boolean exist = completion.getSolutions().stream().anyMatch(s -> s.getId() != null && s.getId().equals(item.getId()));
            if (exist || TextUtils.isEmpty(item.getInsertText())) {
                continue;
            }
            Completion.Solution solution = new Completion.Solution();
            solution.setId(item.getId());
            solution.setInsertText(item.getInsertText());
            solution.setRemainText(item.getInsertText());
            solution.setContent(new ArrayList<>(Arrays.asList(item.getInsertText().split("\n"))));
            Position start = item.getRange() != null ? item.getRange().getStart() : null;
            if (start == null && request != null && request.getParams() != null) {
                start = request.getParams().getPosition();
            }
            solution.setStart(start);
            completion.getSolutions().add(solution);
        }
    }

    /**
     * Prepares the solutions for display at offset: where the caret line goes on after the caret,
     * the closing symbols of that rest that the first completion line also holds are recorded, so
     * only the missing ones are drawn and inserted.
     */
    public void handleResponse(Editor editor, int offset) {
        if (completion == null || completion.getSolutions() == null) {
            return;
        }
        String lineEnd = CopilotEditorUtils.getLineTextAfterCaret(editor, offset);
        if (TextUtils.isBlank(lineEnd)) {
            return;
        }
        for (Completion.Solution solution : completion.getSolutions()) {
            if (solution.getContent() != null && !solution.getContent().isEmpty()) {
                solution.setPairedSymbolBean(RegexUtils.getRePairedSymbols(solution.getContent().get(0), lineEnd, offset));
            }
        }
    }

    @Override
    public CompletionRpcResponse deepCopy() {
        CompletionRpcResponse copy = (CompletionRpcResponse) super.deepCopy();
        // The request keeps the editor the completion was asked in.
        copy.request = this.request;
        return copy;
    }

    @EqualsAndHashCode(callSuper = true)
    @Data
    public static class Completion extends BaseBean {
        private String trace;
        private String enterpriseId;
        private List<Completions> completions;
        private List<Solution> solutions;
        private int index;
        private String uri;
        private String prompt;
        private String languageId;
        private long timestamp;
        private String prefixShort;
        private String suffixShort;

        @EqualsAndHashCode(callSuper = true)
        @Data
        public static class Completions extends BaseBean {
            private String id;
            private String insertText;
            private Range range;
            private String modelId;
        }

        @EqualsAndHashCode(callSuper = true)
        @Data
        public static class Solution extends BaseBean {
            private String id;
            private Position start;
            private String insertText;
            private List<String> content;
            private String remainText;
            private int remainCaret;
            private boolean fixIndent;
            private String suffixSymbol;
            private PairedSymbolBean pairedSymbolBean;
        }
    }
}
