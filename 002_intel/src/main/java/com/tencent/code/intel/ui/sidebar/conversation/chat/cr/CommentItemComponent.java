/*
 * Builds a sidebar row for one review comment: a label showing the comment text with an icon
 * chosen by severity. The row highlights while hovered and, when clicked, opens the comment's file
 * at its start line through CodeReviewUtil.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.cr;

import com.intellij.openapi.project.Project;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.IconUtil;
import com.intellij.util.ui.JBUI;
import com.tencent.code.intel.bean.item.CodeReviewComment;
import com.tencent.code.intel.bean.item.CodeReviewTaskResultLevelEnum;
import com.tencent.code.intel.common.SdkIcons;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;

public class CommentItemComponent extends JBPanel<CommentItemComponent> {

  /**
   * Both icons are scaled to 0.618 of their source size.
   */
  private static final Icon CODE_REVIEW_COMMENT_ERROR =
      IconUtil.scale(SdkIcons.COPILOT_CODE_REVIEW_COMMENT_ERROR, null, 0.618f);
  private static final Icon CODE_REVIEW_COMMENT_WARNING =
      IconUtil.scale(SdkIcons.COPILOT_CODE_REVIEW_COMMENT_WARNING, null, 0.618f);

  public CommentItemComponent(Project project, CodeReviewComment commentBean) {
    super();
    this.setLayout(new BorderLayout());
    this.setBorder(JBUI.Borders.emptyLeft(5));

    JBLabel commentLabel = new JBLabel();
    // HTML rendering is turned off, so review text that starts with <html> is shown literally
    // instead of being interpreted by the label.
    commentLabel.putClientProperty("html.disable", Boolean.TRUE);
    commentLabel.setText(commentBean.getResult().getContent());
    // SERIOUS gets the error icon; every other level gets the warning icon.
    if (CodeReviewTaskResultLevelEnum.SERIOUS.getCode().equals(commentBean.getResult().getLevel())) {
      commentLabel.setIcon(CODE_REVIEW_COMMENT_ERROR);
    } else {
      commentLabel.setIcon(CODE_REVIEW_COMMENT_WARNING);
    }
    commentLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    this.add(commentLabel);

    MouseAdapter hoverMouseAdapter = new MouseAdapter() {
      @Override
      public void mouseEntered(MouseEvent e) {
        // Hover uses a light or dark tint depending on the theme. mouseExited sets the background
        // back to null, which restores the inherited background.
        CommentItemComponent.this.setBackground(new JBColor(0xF9FAFB, 0x424548));
        CommentItemComponent.this.repaint();
      }

      @Override
      public void mouseExited(MouseEvent e) {
        CommentItemComponent.this.setBackground(null);
        CommentItemComponent.this.repaint();
      }

      @Override
      public void mouseClicked(MouseEvent e) {
        CodeReviewUtil.navigateToLine(project, commentBean.getFunction().getFilePath(),
            commentBean.getResult().getStartLine(),
            commentBean.getResult().getEndLine());
      }
    };

    // The same listener is attached to the label and the panel, so hover and click work over the
    // text and over the padding. The label receives its own mouse events, so the panel alone would
    // miss them.
    commentLabel.addMouseListener(hoverMouseAdapter);
    this.addMouseListener(hoverMouseAdapter);
    // This replaces the left-only border set earlier, leaving a one-pixel inset on every side.
    this.setBorder(JBUI.Borders.empty(1));
  }
}
