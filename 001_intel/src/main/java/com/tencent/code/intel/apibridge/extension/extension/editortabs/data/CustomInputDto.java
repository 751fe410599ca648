/*
 * Tab input for a custom editor; its constructor sets the inherited kind to CustomEditorInput and
 * adds nothing else.
 */
package com.tencent.code.intel.apibridge.extension.extension.editortabs.data;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class CustomInputDto extends BaseInputDto {
    public CustomInputDto() {
        this.kind = TabInputKind.CustomEditorInput;
    }
}
