/*
 * Contract for chat panels that take streamed text, either appended or replaced whole, and report
 * their panel type.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.message;

import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.DynamicPanelType;

public interface DynamicEditorPanel {

  void addText(String text);
  void updateText(String text);

  DynamicPanelType getType();

}
