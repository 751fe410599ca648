/*
 * Base type for the payload that describes what an editor tab shows. When deserializing, fastjson2
 * reads the JSON property named by typeKey, "kind", to choose among the listed subclasses, and
 * each subclass constructor shown here presets kind to its own TabInputKind.
 */
package com.tencent.code.intel.apibridge.extension.extension.editortabs.data;

import com.alibaba.fastjson2.annotation.JSONType;
import com.tencent.code.intel.bean.BaseBean;

import lombok.Data;

@Data
@JSONType(
        typeKey = "kind",
        seeAlso = {
                UnknownInputDto.class,
                TextInputDto.class,
                TextDiffInputDto.class,
                TextMergeInputDto.class,
                NotebookInputDto.class,
                NotebookDiffInputDto.class,
                CustomInputDto.class,
                WebviewInputDto.class,
                InteractiveEditorInputDto.class,
                ChatEditorInputDto.class,
                MultiDiffEditorInputDto.class,
                TabInputDto.class
        }
)
public class BaseInputDto extends BaseBean {
    // Protected so that subclass constructors can assign it directly, without calling the setter.
    protected TabInputKind kind;

    public void setKind(TabInputKind kind) {
        this.kind = kind;
    }

    public TabInputKind getKind() {
        return kind;
    }

}
