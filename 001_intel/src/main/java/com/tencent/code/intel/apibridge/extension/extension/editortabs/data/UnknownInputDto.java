/*
 * Tab input for a tab of unknown type; its constructor sets the inherited kind to UnknownInput and
 * adds nothing else.
 */
package com.tencent.code.intel.apibridge.extension.extension.editortabs.data;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class UnknownInputDto extends BaseInputDto {
    public UnknownInputDto() {
        this.kind = TabInputKind.UnknownInput;
    }
}
