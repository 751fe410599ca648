/*
 * A chat message with the extra context its prompt is built from.
 */
package com.tencent.code.intel.bean.item;

import com.tencent.code.intel.bean.BaseBean;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
@Data
public class ChatMessageV3 extends BaseBean {
    private String role;
    private String content;
    /**
     * deletable is a Boolean, so it can be null as well as true or false.
     */
    private Boolean deletable;
    private Extra extra;

    /**
     * Extra is a plain Lombok bean, not a BaseBean: its equals compares all nine fields and its
     * toString is Lombok's, not JSON.
     */
    @NoArgsConstructor
    @AllArgsConstructor
    @Data
    public static class Extra {
        private String agent;
        private String cmd;
        private java.util.Map<String, String> context;
        private String code;
        private String language;
        private String path;
        private java.util.Map<String, String> relatedFile;
        private String commentLang;
        private String responseLang;
    }
}
