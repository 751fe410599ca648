/*
 * One message of a chat: its role and content.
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
public class ChatMessage extends BaseBean {
    private String role;
    private String content;
    /**
     * 是否可被删除
     */
    private Boolean deletable;

    /**
     * Leaves deletable null, which only the all-args constructor sets; Lombok's equals still
     * compares it along with role and content.
     */
    public ChatMessage(String role, String content) {
        this.role = role;
        this.content = content;
    }
}
