/*
 * Gives the C, Go, Java, Js and Ts providers one shared preview text: the localized quick_sort
 * string placed after a "// " comment prefix.
 */
package com.tencent.code.intel.providers.language;

import com.intellij.openapi.components.BaseState;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.providers.CopilotInlayHintsProvider;

import org.jetbrains.annotations.Nullable;

public abstract class HashInlayHintsProvider<T extends BaseState> extends CopilotInlayHintsProvider<T> {
  @Override
  public @Nullable String getPreviewText() {
    return "// " + LocaleManager.get("quick_sort");
  }

}
