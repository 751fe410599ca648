/*
 * Tab input for an interactive editor; its constructor sets the inherited kind to
 * InteractiveEditorInput, and the type has no fields of its own.
 */
package com.tencent.code.intel.apibridge.extension.extension.editortabs.data;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class InteractiveEditorInputDto extends BaseInputDto {
    public InteractiveEditorInputDto() {
        this.kind = TabInputKind.InteractiveEditorInput;
    }
}
