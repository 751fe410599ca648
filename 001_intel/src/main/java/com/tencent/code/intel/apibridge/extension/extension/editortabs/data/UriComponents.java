/*
 * Bean for a uri split into scheme, authority, path, query and fragment, plus fsPath for the local
 * file-system path; MainThreadWorkspace reads fsPath first and falls back to path when it picks a
 * search root.
 */
package com.tencent.code.intel.apibridge.extension.extension.editortabs.data;

import com.alibaba.fastjson2.annotation.JSONField;
import com.tencent.code.intel.bean.BaseBean;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * The parts of a uri as the extension host passes them
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class UriComponents extends BaseBean {
    private String scheme;
    private String authority;
    private String path;
    private String query;
    private String fragment;
    private String fsPath;
    @JSONField(name = "_sep")
    private boolean sep;
}
