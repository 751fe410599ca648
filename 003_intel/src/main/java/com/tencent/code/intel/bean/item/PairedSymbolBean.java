/*
 * Data holder for a paired-symbol result: a completion string, a line-end string, an offset and a
 * list of RepairSymbol entries. Lombok's equals/hashCode include the BaseBean fields.
 */
package com.tencent.code.intel.bean.item;

import com.tencent.code.intel.bean.BaseBean;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
/**
 * PairedSymbolBean类用于表示配对符号相关的信息。
 * 它继承自BaseBean。
 */
public class PairedSymbolBean extends BaseBean {
    /**
     * 完成的配对符号字符串。
     */
    private String completion;
    /**
     * 行尾相关的字符串。
     */
    private String lineEnd;
    /**
     * 关注偏移量。
     */
    private int careOffset;
    /**
     * RepairSymbol对象的列表。
     */
    private List<RepairSymbol> repairSymbols;

}
