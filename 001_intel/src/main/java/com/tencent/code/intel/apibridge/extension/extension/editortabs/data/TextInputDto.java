/*
 * Tab input for a plain text editor; its constructor sets kind to TextInput and keeps the file's
 * uri as a string.
 */
package com.tencent.code.intel.apibridge.extension.extension.editortabs.data;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class TextInputDto extends BaseInputDto {
    private String uri;

    public TextInputDto(String uri) {
        this.kind = TabInputKind.TextInput;
        this.uri = uri;
    }
}
