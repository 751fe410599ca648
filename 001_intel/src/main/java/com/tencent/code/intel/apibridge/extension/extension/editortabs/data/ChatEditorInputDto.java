/*
 * Tab input for the chat editor; its constructor only sets the inherited kind to ChatEditorInput,
 * and it adds no fields.
 */
package com.tencent.code.intel.apibridge.extension.extension.editortabs.data;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ChatEditorInputDto extends BaseInputDto {
    public ChatEditorInputDto() {
        this.kind = TabInputKind.ChatEditorInput;
    }
}
