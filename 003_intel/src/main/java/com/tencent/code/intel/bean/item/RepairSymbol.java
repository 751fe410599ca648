/*
 * Data holder for one repair symbol: a target offset, render content, and a completion symbol and
 * a line-end symbol, each with its own index. The string fields start as empty strings when built
 * with the no-arg constructor, while the all-args constructor sets every field from its arguments.
 */
package com.tencent.code.intel.bean.item;

import com.tencent.code.intel.bean.BaseBean;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@EqualsAndHashCode(callSuper = true)
@Data
@NoArgsConstructor
@AllArgsConstructor
/**
 * RepairSymbol类用于表示修复符号相关的信息，继承自BaseBean。
 * 它包含了一些与修复符号位置、渲染内容以及完成和行尾符号相关的属性。
 */
public class RepairSymbol extends BaseBean {
    /**
     * 目标偏移量。
     */
    private int targetOffset;
    /**
     * 渲染内容。
     */
    private String renderContent = "";
    /**
     * 完成的符号。
     */
    private String completionSymbol = "";
    /**
     * 完成符号的索引。
     */
    private int completionSymbolIndex;
    /**
     * 行尾符号。
     */
    private String lineEndSymbol = "";
    /**
     * 行尾符号的索引。
     */
    private int lineEndSymbolIndex;
}
