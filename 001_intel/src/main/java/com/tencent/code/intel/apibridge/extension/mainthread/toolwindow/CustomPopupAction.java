package com.tencent.code.intel.apibridge.extension.mainthread.toolwindow;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.ui.awt.RelativePoint;
import com.tencent.code.intel.manager.LocaleManager;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Action that shows the given actions in a popup menu.
 */
public class CustomPopupAction extends AnAction {
  private final List<AnAction> actions;

  public CustomPopupAction(List<AnAction> actions) {
    super(LocaleManager.get("ui.login.more.options"), null, AllIcons.General.User);
    this.actions = actions;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    DefaultActionGroup popupGroup = new DefaultActionGroup();
    for (AnAction action : actions) {
      popupGroup.add(action);
    }

    JBPopup popup = JBPopupFactory.getInstance()
      .createActionGroupPopup(null, popupGroup, e.getDataContext(), JBPopupFactory.ActionSelectionAid.SPEEDSEARCH, true);

    // Try to get mouse event information, show popup at mouse position
    InputEvent inputEvent = e.getInputEvent();
    if (inputEvent instanceof MouseEvent mouseEvent) {
      Component component = mouseEvent.getComponent();
      if (component != null) {
        popup.show(new RelativePoint(component, mouseEvent.getPoint()));
        return;
      }
    }

    // If no mouse event, show popup at the best position for the data context
    popup.showInBestPositionFor(e.getDataContext());
  }
}
