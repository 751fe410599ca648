/*
 * Tab input for a merge editor, made of a base string and three UriComponents: input1, input2 and
 * result.
 */
package com.tencent.code.intel.apibridge.extension.extension.editortabs.data;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class TextMergeInputDto extends BaseInputDto {
    /**
     * Unlike the other three fields, base is a String rather than UriComponents.
     */
    private String base;
    private UriComponents input1;

    private UriComponents input2;

    private UriComponents result;

    /**
     * Sets kind to TextMergeInput and stores each argument unchanged. Argument order matters:
     * passing input1 and input2 the other way round swaps the fields without any error.
     */
    public TextMergeInputDto(String base, UriComponents input1, UriComponents input2, UriComponents result) {
        this.kind = TabInputKind.TextMergeInput;
        this.base = base;
        this.input1 = input1;
        this.input2 = input2;
        this.result = result;

    }

    public String getBase() {
        return base;
    }

    public UriComponents getInput1() {
        return input1;
    }

    public UriComponents getInput2() {
        return input2;
    }

    public UriComponents getResult() {
        return result;
    }

    public void setBase(String base) {
        this.base = base;
    }

    public void setInput1(UriComponents input1) {
        this.input1 = input1;
    }

    public void setInput2(UriComponents input2) {
        this.input2 = input2;
    }

    public void setResult(UriComponents result) {
        this.result = result;
    }
}
