/*
 * Asks the product's server whether a chat input should be treated as inline chat, sending the
 * current editor selection and, optionally, the whole file. checkChatInput gathers file info and
 * selection bounds from the editor, uses normalizeIndex to convert the offsets to UTF-8 byte
 * positions in LF-only text, builds the request beans and posts them as JSON. It returns the
 * negation of the server's inline-chat flag, and it returns true whenever the call or the response
 * fails.
 */
package com.tencent.code.intel.util;

import com.alibaba.fastjson.JSON;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.tencent.code.intel.action.chat.inline.ChatSession;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.EditorFileInfo;

import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CodeContentUtils {

    /**
     * 2 MiB, that is 2,097,152 bytes. It is compared against the file's UTF-8 length, not its
     * character count.
     */
    private static final long MAX_FILE_SIZE = 2 * 1024 * 1024;

    private static String normalizeText(String text){

        return text.replace("\r\n", "\n").replace("\r", "\n");
    }

    /**
     * Converts a character offset in the raw text into a byte offset in the normalized text. For
     * "a\r\nb" and offset 4, the prefix becomes "a\nb", which gives 3. When the file text has been
     * emptied, every offset gives 0.
     */
    private static int normalizeIndex(String originFile, int originIndex){
        if (originFile.isEmpty()){
            return 0;
        }
        String normalizedText = normalizeText(originFile.substring(0, originIndex));
        byte[] bytes = normalizedText.getBytes(StandardCharsets.UTF_8);

        return bytes.length;
    }

    public static Boolean checkChatInput(Project project, Editor editor, String input){

        String url = ProductService.getInstance().getEndPoint() + "/api/chat/input_check";

        EditorFileInfo editorFileInfo = DocumentUtils.getFileInfo(project, editor);

        String fileName = editorFileInfo.getFileName();

        String language = editorFileInfo.getLanguage();

        String originFile = editorFileInfo.getDocument().getText();

        String fileAbsPath = editorFileInfo.getFilePath();

        int selectedStart = 0;
        int selectedEnd = 0;
        int startLineNumber = 1;
        // These defaults are overwritten just below. The document's getLineNumber is zero-based,
        // so the line numbers sent start at 0.
        int endLineNumber = editor.getDocument().getLineCount();

        selectedStart = editor.getSelectionModel().getSelectionStart();
        selectedEnd = editor.getSelectionModel().getSelectionEnd();
        // 获取选中文本在文档中的起始行号
        startLineNumber = editor.getDocument().getLineNumber(selectedStart);
        // 获取选中文本在文档中的结束行号
        endLineNumber = editor.getDocument().getLineNumber(selectedEnd);
        String chatExtraContent = editor.getSelectionModel().getSelectedText();
        if (chatExtraContent == null) {
            chatExtraContent = "";
        }
        long fileSizeInBytes = originFile.getBytes(StandardCharsets.UTF_8).length;
        // The file text is dropped when the expand-selection feature is off or the file exceeds
        // the limit. The offsets computed next then collapse to 0, while the selected text is
        // still sent.
        if (!ProductService.getInstance().isExpandSelectionInChatExtraEnabled() || fileSizeInBytes > MAX_FILE_SIZE) {
            LogManager.warn(ChatSession.class, "file size over  MAX_FILE_SIZE");
            originFile = "";
        }

        int normalizedEnd = normalizeIndex(originFile, selectedEnd);
        int normalizedStart = normalizeIndex(originFile, selectedStart);

        ChatInputCheckRequesActiveSelection selection = new ChatInputCheckRequesActiveSelection(fileName, language, normalizeText(chatExtraContent),
                normalizeText(originFile), normalizedStart, normalizedEnd, startLineNumber, endLineNumber, fileAbsPath);
        List<ChatInputCheckRequesActiveSelection> selections = new ArrayList<>();
        selections.add(selection);
        // The request source is always the empty string here.
        ChatInputCheckRequest req = new ChatInputCheckRequest(selections, input,"");

        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json;charset=UTF-8");
        String reqJsonStr = JSON.toJSONString(req.toMap());
        try {
            HttpResponse<String> response = HttpClientUtils.doPost(url, headers, null, reqJsonStr);

            ChatInputCheckResponse chatInputCheckResponse = JSON.parseObject(response.body(), ChatInputCheckResponse.class);
            // A null parse result, a non-zero code or missing data is logged along with the raw
            // body and answered with true, the same as an exception caught below.
            if (chatInputCheckResponse == null || chatInputCheckResponse.getCode() != 0 ||  chatInputCheckResponse.getData() == null) {
                LogManager.error(ChatSession.class, "call /api/chat/input_check faild, rsp :" + response.body());
                return true;
            }
            Boolean isInlineChat = chatInputCheckResponse.getData().getIsInlineChat();

            LogManager.info(ChatSession.class, "call /api/chat/input_check success, isInlineChat:  " + isInlineChat);

            return !isInlineChat;
        } catch (Exception e) {
            LogManager.error(ChatSession.class, "call /api/chat/input_check faild" + e);
            return true;
        }

    }
}
