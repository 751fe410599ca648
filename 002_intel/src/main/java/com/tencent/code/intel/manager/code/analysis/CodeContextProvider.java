/*
 * Declares the lookups that turn a file URI and a cursor position into context items for the
 * definitions, references or implementations of the symbol there.
 */
package com.tencent.code.intel.manager.code.analysis;

import com.tencent.code.intel.bean.item.ContextDocuItem;
import com.tencent.code.intel.bean.item.Position;

import java.util.List;

public interface CodeContextProvider {

    List<ContextDocuItem> getDefinitions(String currentFileUri, Position position);
    List<ContextDocuItem> getReferences(String currentFileUri, Position position);
    List<ContextDocuItem> getImplementations(String currentFileUri, Position position);
}
