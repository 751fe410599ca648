/*
 * Builds the panel shown for a failed request, which renders the error message as HTML in an
 * HtmlEditorPanel.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.message;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Consumer;

import javax.swing.JComponent;

public class CommandRequestAnswerComponentUtil {


  public static JComponent createRequestErrorPanel(Project project, Consumer.Error error) {
    String content = "<html><body'>" + error.getMsg() + "</body></html>";
    // Messages of an HtmlStringError are already markup and are used as given; any other error's
    // text is wrapped in a body.
    if (error instanceof Consumer.HtmlStringError) {
      content = error.getMsg();
    }

    HtmlEditorPanel htmlEditorPanel = new HtmlEditorPanel(project, "");
    htmlEditorPanel.addText(content);
    return htmlEditorPanel;
  }


}
