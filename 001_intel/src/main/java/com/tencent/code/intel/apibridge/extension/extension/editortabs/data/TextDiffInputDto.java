/*
 * Tab input for a diff view with kind TextDiffInput, holding both sides as UriComponents; the only
 * constructor takes both sides, so there is no no-arguments constructor.
 */
package com.tencent.code.intel.apibridge.extension.extension.editortabs.data;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class TextDiffInputDto extends BaseInputDto {
    private UriComponents original;
    private UriComponents modified;

    public TextDiffInputDto(UriComponents original, UriComponents modified) {
        this.kind = TabInputKind.TextDiffInput;
        this.original = original;
        this.modified = modified;
    }
}
