/*
 * Wraps one chat answer's read-only code block in a rounded, outlined box with a toolbar header
 * above it. Two toolbar panels are built on the same editor. One sits inline in the header. The
 * other is kept detached and shown as a floating popup just under the chat header. That popup
 * appears when the pointer enters the code while the block's top has scrolled past its message
 * group. It closes when the pointer leaves without moving onto it, when a scroll event finds the
 * block no longer qualifies, or when any apply event is broadcast on the project bus.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.message;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.ui.JBEmptyBorder;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.components.BorderLayoutPanel;
import com.tencent.code.intel.ui.sidebar.CopilotToolWindowFactory;
import com.tencent.code.intel.ui.sidebar.conversation.chat.ChatPagePanel;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.DynamicPanelType;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Turn;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.ApplyNotifier;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.ScrollAdjustmentNotifier;
import com.tencent.code.intel.util.ColorUtils;
import com.tencent.code.intel.util.ComponentUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.util.TextUtils;

/**
 * 代码编辑器面板，外层包裹了一层面板，代码编辑器内容会框选的形式
 **/
public class CodeTextContainer extends BorderLayoutPanel implements DynamicEditorPanel, RefreshColorComponent,
    ScrollAdjustmentNotifier, Disposable, ApplyNotifier {

  private Project project;
  private CodeTextField codeTextField;

  private String language;

  private String filePath;

  private Turn turn;
  /**
   * Gates the floating toolbar and is also passed to both toolbar panels.
   */
  private boolean isShowActions;
  private BorderLayoutPanel titlePanel;
  /**
   * Arc width and height, in pixels, of the rounded box drawn in paintComponent.
   */
  private final int cornerRadius = 4;
  private JBColor background;

  /**
   * The bottom inset of 10 leaves a gap under the painted box, because painting stays inside the
   * insets.
   */
  private static final JBEmptyBorder EMPTY_BORDER = JBUI.Borders.empty(0, 0, 10, 0);

  /**
   * Floating toolbar popup; every path here that cancels it also resets it to null, so null or
   * invisible means none is showing.
   */
  private JBPopup popup;

  /**
   * Detached toolbar panel that is only ever used as popup content and is never added to this
   * container's layout.
   */
  private BorderLayoutPanel codeToolbar;

  /**
   * Project bus subscription, created with this panel as its parent disposable so it ends together
   * with the panel.
   */
  private MessageBusConnection messageBusConnection;


  public CodeTextContainer(String code, Project project, String language, Turn turn) {
    this(code, project, language, turn, true);
  }

  /**
   * The project must be non-null, because its message bus is used at once to subscribe.
   */
  public CodeTextContainer(String code, Project project, String language, Turn turn, boolean isShowActions) {
    this.project = project;
    this.language = language;
    this.turn = turn;
    this.isShowActions = isShowActions;
    background = ColorUtils.getEditorBackground();
    this.setBorder(JBUI.Borders.empty());
    setOpaque(false);
    setLayout(new VerticalFlowLayout());
    setBackground(background);
    // Replaces the empty border set above, so the effective insets are 0, 0, 10, 0.
    setBorder(EMPTY_BORDER);

    // A maxLine of 0 lets the editor keep its full preferred height instead of a fixed line count.
    codeTextField = new CodeTextField(code, project, language, 0);
    codeTextField.addMouseListener(createCodeTextFieldMouseListener());

    titlePanel = JBUI.Panels.simplePanel()
        .withBorder(JBUI.Borders.empty());

    titlePanel.setOpaque(false);

    titlePanel.add(new CodeBlockToolbarPanel(project, codeTextField, language, turn, isShowActions));

    codeToolbar = JBUI.Panels.simplePanel()
        .withBorder(JBUI.Borders.empty());
    codeToolbar.setOpaque(false);
    codeToolbar.add(new CodeBlockToolbarPanel(project, codeTextField, language, turn, isShowActions));


    addToTop(titlePanel);
    addToCenter(codeTextField.getComponent());

    messageBusConnection = project.getMessageBus().connect(this);
    // Scroll notifications let a showing popup be re-checked, and apply notifications close it
    // outright.
    messageBusConnection.subscribe(ScrollAdjustmentNotifier.TOPIC, this);
    messageBusConnection.subscribe(ApplyNotifier.TOPIC, this);
  }

  /**
   * The panel is non-opaque, so this rounded fill is the only background drawn. Example: a size of
   * 300x120 with insets 0,0,10,0 fills a 300x110 rounded rectangle and strokes its outline out to
   * 299,109.
   */
  @Override
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);

    Dimension arcs = new Dimension(cornerRadius, cornerRadius);
    Insets insets = getInsets();
    int width = getWidth() - insets.left - insets.right;
    int height = getHeight() - insets.top - insets.bottom;

    Graphics2D graphics = (Graphics2D) g;

    graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    graphics.translate(insets.left, insets.top);

    graphics.setColor(getBackground());
    graphics.fillRoundRect(0, 0, width, height, arcs.width, arcs.height);

    graphics.setColor(JBUI.CurrentTheme.CustomFrameDecorations.separatorForeground());
    // One pixel is taken off each size so the outline stroke lands inside the filled area rather
    // than being clipped at the edge.
    graphics.drawRoundRect(0, 0, width - 1, height - 1, arcs.width, arcs.height);


    // Restores the origin so the border painted after this method uses untranslated coordinates.
    graphics.translate(-insets.left, -insets.top);

  }

  @Override
  public void addText(String text) {
    codeTextField.addText(text);
  }

  @Override
  public void updateText(String text) {
    // Turns CRLF into LF before handing off; a lone CR is left for the editor's own conversion.
    codeTextField.updateText(text.replaceAll("\r?\n", "\n"));
  }

  /**
   * Adds a language label to the header only when the inline toolbar has no file type text of its
   * own. For example, "python" is shown as "Python", and a null or empty value gives an empty
   * label. The editor's stored language is updated in every case.
   */
  public void setLanguage(String language) {
    String displayLanguage = TextUtils.isEmpty(language) ? "" : StringUtils.capitalize(language);
    // Relies on the inline toolbar being the title panel's first child, as added in the
    // constructor.
    JBLabel fileTypeLabel = ((CodeBlockToolbarPanel) titlePanel.getComponent(0)).getFileTypeLabel();
    if (fileTypeLabel == null || StringUtils.isEmpty(fileTypeLabel.getText())) {
      fileTypeLabel = new JBLabel(displayLanguage);
      titlePanel.addToLeft(fileTypeLabel);
    }
    codeTextField.setLanguage(language);
  }

  @Override
  public void refreshColor(EditorColorsScheme editorColorsScheme) {
    // The scheme argument is not used; only the box background is re-read, and the editor keeps
    // its own refreshColor.
    setBackground(ColorUtils.getEditorBackground());
    revalidate();
    repaint();
  }

  private MouseAdapter createCodeTextFieldMouseListener() {
    return new MouseAdapter() {
      @Override
      public void mouseEntered(MouseEvent e) {
        showCodeToolbar(e.getComponent());
      }

      // Moving from the code onto the popup keeps it open, because the popup content then reports
      // a mouse position; leaving for anywhere else closes it.
      @Override
      public void mouseExited(MouseEvent e) {
        if (popup != null && popup.isVisible()) {
          if (popup.getContent().getMousePosition() != null) {
            return;
          }
          popup.cancel();
          popup = null;
        }
      }
    };
  }


  /**
   * Does nothing while a popup is visible, so entering the code again never stacks a second popup.
   */
  private void showCodeToolbar(Component target) {
    if (popup != null && popup.isVisible()) {
      return;
    }
    if (isShouldShowCodeToolbar(target)) {
      displayCodeToolbar(codeToolbar);
    }
  }

  /**
   * The popup is at least as wide as this container and as tall as the detached toolbar's current
   * height. It is placed at this container's x, just below the chat header. Example: a header at
   * screen 100,50 with height 40 and this box at x 120 put the popup at 120,90.
   */
  private void displayCodeToolbar(JComponent component) {

    Dimension popSize = codeToolbar.getSize();
    popSize.width = getSize().width;
    // Focus is not requested, so showing the popup leaves keyboard focus where it was.
    popup = JBPopupFactory.getInstance()
        .createComponentPopupBuilder(component, codeTextField)
        .setRequestFocus(false)
        .setMinSize(popSize)
        .setShowBorder(false)
        .createPopup();
    if (popup != null) {
      // Assumes the project's conversation component is a ChatPagePanel; the cast fails otherwise.
      ChatPagePanel chatPagePanel = (ChatPagePanel) CopilotToolWindowFactory.getConversation(project).getComponent(null);
      Point location = chatPagePanel.getChatHeaderPanel().getLocationOnScreen();
      location.x = this.getLocationOnScreen().x;
      location.y += chatPagePanel.getChatHeaderPanel().getSize().height;
      popup.showInScreenCoordinates(chatPagePanel.getChatHeaderPanel(), location);
    }
  }

  /**
   * Returns true only on the dispatch thread with actions enabled, when the target's top is at or
   * above the message group's top while its bottom is still at or below it. Example: a top of -50
   * and height of 200 give a bottom of 150, so true. A top of -250 gives a bottom of -50, so
   * false. A top of 20 is false because the block's top is still visible.
   */
  private boolean isShouldShowCodeToolbar(Component target) {
    MessageGroupPanel messageGroupPanel = ComponentUtils.findParent(target, MessageGroupPanel.class);
    Component component = target;
    try {
      if (!SwingUtilities.isEventDispatchThread()) {
        return false;
      }
      Point codeBlockToGroup = SwingUtilities.convertPoint(component, 0, 0, messageGroupPanel);
      if (isShowActions
          && codeBlockToGroup.y <= 0
          && codeBlockToGroup.y + component.getHeight() >= 0) {
        return true;
      }
      return false;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Acts only on the dispatch thread; a call from any other thread is passed on to it, and a visible
   * popup is cancelled once the block no longer qualifies.
   */
  @Override
  public void scroll(int value) {
    if (!ApplicationManager.getApplication().isDispatchThread()) {
      ApplicationManager.getApplication().invokeLater(() -> scroll(value));
      return;
    }

    if (codeTextField != null) {
      if (codeTextField != null && !isShouldShowCodeToolbar(codeTextField) && popup != null && popup.isVisible()) {
        popup.cancel();
        popup = null;
      }

    }
  }

  @Override
  public void dispose() {
    // Ends the subscription explicitly, although the connection was also tied to this disposable
    // when it was created.
    if (messageBusConnection != null) {
      messageBusConnection.dispose();
    }
  }

  @Override
  public void applyCode(JBPanel toolBarApplyPanel) {
    if (popup != null && popup.isVisible()) {
      popup.cancel();
      popup = null;
    }
  }

  @Override
  public DynamicPanelType getType() {
    return DynamicPanelType.CODE;
  }

  /**
   * Set only through setFilePath; nothing in this class derives the value.
   */
  public String getFilePath() {
    return filePath;
  }

  public void setFilePath(String filePath) {
    this.filePath = filePath;
  }

  public BorderLayoutPanel getTitlePanel() {
    return titlePanel;
  }

  public BorderLayoutPanel getCodeToolbar() {
    return codeToolbar;
  }
}
