/*
 * Gives the Python provider its preview text: the localized quick_sort string after a "# " prefix,
 * so the sample reads as a Python comment.
 */
package com.tencent.code.intel.providers.language;

import com.intellij.openapi.components.BaseState;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.providers.CopilotInlayHintsProvider;

import org.jetbrains.annotations.Nullable;

public abstract class SlashInlayHintsProvider<T extends BaseState> extends CopilotInlayHintsProvider<T> {
  @Override
  public @Nullable String getPreviewText() {
    return "# " + LocaleManager.get("quick_sort");
  }
}
