/*
 * Both strings are set together through the all-args constructor. Lombok supplies accessors and
 * equality.
 */
package com.tencent.code.intel.bean.item;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 用于存储原始代码与生成diff生成的代码
 */
@Data
@AllArgsConstructor
public class CodePatched {

    private String original;

    private String patched;


}
