/*
 * Builds the JSON-RPC request for inline code completion. The static factory takes the caret
 * position, indentation, language and prompt text from its caller. It adds the code style and the
 * disabled-language map from CopilotSettingsService and the last caret change time from
 * CopilotEditorCaretListener, then wraps everything in a Params bean. One generated token is
 * shared by the request and its params. The isStream flag chosen at construction decides in
 * getMethod whether the streaming or the plain completion method is called.
 */
package com.tencent.code.intel.bean.request.Rpc;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.tencent.code.intel.bean.BaseBean;
import com.tencent.code.intel.bean.item.CompletionExtOptions;
import com.tencent.code.intel.bean.item.Position;
import com.tencent.code.intel.bean.item.SelectedCompletionInfo;
import com.tencent.code.intel.bean.request.BaseRequest;
import com.tencent.code.intel.common.CodeStyle;
import com.tencent.code.intel.common.LspMethods;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.listener.CopilotEditorCaretListener;
import com.tencent.code.intel.util.JsonRpcUtils;
import com.tencent.code.intel.util.UUIDUtils;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

import java.util.HashMap;

@Data
@EqualsAndHashCode(callSuper = true)
@Setter
@Getter
public class CompletionRpcRequest extends BaseRequest {

    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class Params extends BaseBean {
        /**
         * 当前文件的uri
         */
        private String uri;

        /**
         * 当前光标位置
         */
        private Position position;

        /**
         * 是否采用空格
         */
        private boolean insertSpaces;

        /**
         * 对应缩进长度
         */
        private int indentSize;

        /**
         * file language
         */
        private String languageId;

        /**
         * 换行符类型
         */
        private int eol;

        /**
         * 用户前缀
         */
        private String prompt;

        /**
         * 前缀之后的语法
         */
        private String trace;

        /**
         * 推荐结果token
         */
        private String partialResultToken;

        /**
         * 快捷键还是自动触发
         */
        private String triggerSource;

        /**
         * 上一次光标移动时间
         */
        private long caretTimestamp;

        /**
         * 是否选择，如果选择，则对应需要选择对象
         */
        private SelectedCompletionInfo selectedCompletion;

        /**
         * Extra options built in the factory: a line-style flag, the disabled-language map and a
         * null third argument.
         */
        private CompletionExtOptions extOptions;

        public Params() {

        }

        public Params(String uri, Position position, boolean insertSpaces, int indentSize,
                      String languageId, int eol, String prompt, String trace, String partialResultToken,
                      String triggerSource, long caretTimestamp, SelectedCompletionInfo selectedCompletion,
                      CompletionExtOptions extOptions) {
            this.uri = uri;
            this.position = position;
            this.insertSpaces = insertSpaces;
            this.indentSize = indentSize;
            this.languageId = languageId;
            this.eol = eol;
            this.prompt = prompt;
            this.trace = trace;
            this.partialResultToken = partialResultToken;
            this.triggerSource = triggerSource;
            this.caretTimestamp = caretTimestamp;
            this.selectedCompletion = selectedCompletion;
            this.extOptions = extOptions;
        }
    }

    private Params params;

    /**
     * Set by the constructor and read by getMethod to pick the RPC method.
     */
    private boolean isStream;

    public CompletionRpcRequest(Editor editor, Project project, boolean isStream) {
        super(editor, project);
        this.isStream = isStream;
    }

    public static CompletionRpcRequest getCompletionRpcRequest(boolean isStream, boolean isTrigger, Editor editor, Project project,
                                                               String path, int line, int column, int indentSize, String languageId,
                                                               int eol, String prompt, String trace, SelectedCompletionInfo selectedCompletionInfo) {
        // isTrigger true sends triggerSource "shortcut"; false sends "auto".
        String triggerSource = isTrigger ? "shortcut" : "auto";
        // One dash-free UUID serves both as the request token and as partialResultToken in Params,
        // so the request and its params carry the same value.
        String partialResultToken = UUIDUtils.getUUIDWithoutDash();
        Position position = new Position(line, column);
        final String codeStyle = CopilotSettingsService.getInstance().getCodeStyle();
        HashMap<String, Boolean> languageDisabled = CopilotSettingsService.getInstance().getDisabledLanguages();
        // The line-style flag is true only when the stored code style equals CodeStyle.LINE's
        // name. Any other style, including null, gives false, because equals is called on the
        // constant's name.
        final CompletionExtOptions extOptions = new CompletionExtOptions(CodeStyle.LINE.getName().equals(codeStyle), languageDisabled, null);
        // insertSpaces is the negation of this editor setting: with tab characters on, Params gets
        // insertSpaces false.
        boolean isUseTabCharacter = editor.getSettings().isUseTabCharacter(project);
        // The caret timestamp is read once here, so later caret moves do not change a request that
        // is already built.
        Params param = new Params(path, position, !isUseTabCharacter, indentSize, languageId, eol, prompt, trace, partialResultToken, triggerSource, CopilotEditorCaretListener.lastChangeTime.get(), selectedCompletionInfo, extOptions);
        CompletionRpcRequest request = new CompletionRpcRequest(editor, project, isStream);
        request.setToken(partialResultToken);
        request.setParams(param);
        // Completion requests get a 31000 timeout, much shorter than the retrieval request's.
        request.setTimeout(31000);
        // Records the build time as the request's begin value.
        request.setBegin(System.currentTimeMillis());
        request.setId(JsonRpcUtils.getUniqueId());
        return request;
    }

    @Override
    public String getMethod() {
        // isStream true calls GFStreamCompletions; false calls GFCompletions.
        return isStream ? LspMethods.GFStreamCompletions.toString() : LspMethods.GFCompletions.toString();
    }

}
