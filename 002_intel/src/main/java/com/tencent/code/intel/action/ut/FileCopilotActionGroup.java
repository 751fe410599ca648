/*
 * Action group that is enabled and visible only while unit test generation is enabled in the
 * product settings. It does nothing when invoked itself.
 */
package com.tencent.code.intel.action.ut;

import com.intellij.ide.actions.NonTrivialActionGroup;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.tencent.code.intel.product.ProductService;

import org.jetbrains.annotations.NotNull;

/**
 * Action group that is only shown while unit test generation is enabled.
 */
public class FileCopilotActionGroup extends NonTrivialActionGroup {

  @Override
  public void update(@NotNull AnActionEvent e) {
    e.getPresentation().setEnabledAndVisible(ProductService.getInstance().isUnitTestGenerateEnabled());
  }

  /**
   * Left empty on purpose: the group only holds child actions, so selecting it has no behaviour of
   * its own.
   */
  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
  }
  
}
