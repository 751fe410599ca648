/*
 * Builds the right-aligned row of buttons shown under a chat answer. It holds an optional resend
 * button, a copy button, and a helpful/unhelpful rating pair. Each action is wrapped in an
 * ActionButton styled by createActionButton. The rating actions write their choice into the shared
 * Turn and report it to the conversation. A selected-listener keeps at most one rating selected. A
 * Float stored as a client property fades the panel and its buttons when they are painted.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.message;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.impl.ActionButton;
import com.intellij.openapi.project.Project;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.JBUI;
import com.tencent.code.intel.action.chat.answer.CopyAction;
import com.tencent.code.intel.action.chat.answer.ResendAction;
import com.tencent.code.intel.action.chat.answer.rating.HelpfulAction;
import com.tencent.code.intel.action.chat.answer.rating.MutuallyExclusiveToggleAction;
import com.tencent.code.intel.action.chat.answer.rating.UnhelpfulAction;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.ui.pane.RatePopupMenu;
import com.tencent.code.intel.ui.sidebar.CopilotToolWindowFactory;
import com.tencent.code.intel.ui.sidebar.conversation.bean.RatingBean;
import com.tencent.code.intel.ui.sidebar.conversation.chat.ConversationClient;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatRating;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Turn;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.TextUtils;

public class AnswerToolBar extends JBPanel {
    private Project project;
    private Turn turn;
    /**
     * Maps each rating action to its button, so that selecting one action can find the other
     * selected action and click its button.
     */
    private Map<MutuallyExclusiveToggleAction, ActionButton> actionToButton = new HashMap<>();
    /**
     * JBUI.size scales the 28x28 size for the current UI scale, so buttons keep their visual size
     * on HiDPI screens.
     */
    private final Dimension BUTTON_SIZE = JBUI.size(28, 28);
    private AnswerComponent answerComponent;
    private ActionButton btnResend;
    private ActionButton btnCopy;
    /**
     * Client property key read by both paint methods; while it is absent, painting is fully
     * opaque.
     */
    private static final String ALPHA_KEY = "alpha";

    /**
     * <pre>
     * 构造函数
     * 初始化AnswerToolBar，设置项目、AnswerComponent和Turn
     * </pre>
     * @param project 当前项目
     * @param answerComponent AnswerComponent对象
     * @param turn Turn对象
     * @param isNeedResend 是否需要重新发送按钮
     */
    public AnswerToolBar(Project project, AnswerComponent answerComponent, Turn turn, boolean isNeedResend) {
        this.project = project;
        this.turn = turn;
        this.answerComponent = answerComponent;
        // The row is aligned to the right edge with 8px gaps, and buttons keep the order they are
        // added in: resend, copy, helpful, unhelpful.
        setLayout(new FlowLayout(FlowLayout.RIGHT, 8, 0));
        if(isNeedResend) initResendButton();
        // The copy button is skipped when the turn's answer is null or empty by TextUtils.isEmpty.
        if (!TextUtils.isEmpty(turn.getAnswer())) initCopyButton();
        initRatingButtons();
    }

    /**
     * <pre>
     * 初始化重新发送 button
     * </pre>
     */
    private void initResendButton() {
        AnAction action = new ResendAction(project, answerComponent, turn);
        // The presentation is cloned from the template, so the button's own state changes do not
        // touch the action's template presentation.
        btnResend = createActionButton(action, action.getTemplatePresentation().clone(), "resend");

        add(btnResend);
    }

    /**
     * <pre>
     * 初始化复制 button
     * </pre>
     */
    private void initCopyButton() {
        boolean isChatSimpleUILayoutOperationEnabled = ProductService.getInstance().isChatSimpleUILayoutOperationEnabled();
        // When the simple UI layout operation flag is on, no copy button is created and btnCopy
        // stays null.
        if(isChatSimpleUILayoutOperationEnabled) {
            return;
        }
        AnAction action = new CopyAction(project, turn);
        btnCopy = createActionButton(action, action.getTemplatePresentation().clone(), "copy");
        add(btnCopy);
    }

    /**
     * <pre>
     * 初始化评分 button
     * </pre>
     */
    private void initRatingButtons() {
        // The initial selected state comes from the rating already stored in the turn. The
        // callback records HELPFUL and sends a rating of 5.0 with empty feedback, using the turn's
        // conversation id.
        HelpfulAction helpfulAction = new HelpfulAction(project, this, turn.getRating() == ChatRating.HELPFUL, result -> {
            turn.setRating(ChatRating.HELPFUL);
            RatingBean ratingBean = new RatingBean(turn.getMessageId(), 5.0F, "", turn.getConversationId());
            CopilotToolWindowFactory.getConversation(project).onRating(ratingBean);
        });

        UnhelpfulAction unhelpfulAction = new UnhelpfulAction(project, this, turn.getRating() == ChatRating.UNHELPFUL, result -> {
            // Unlike the helpful case, the conversation id is read from the current conversation
            // at the moment the action fires.
            String convId = ConversationClient.getInstance(project).getCurrConversation().getId();
            // The turn's rating is set before the popup is shown, independent of whether the popup
            // callback ever runs.
            turn.setRating(ChatRating.UNHELPFUL);
            RatePopupMenu ratePopupMenu = new RatePopupMenu(project);

            ratePopupMenu.show(false, this, (feedback, labels) -> {
                // The rating of 1.0 is sent from the popup callback, with the feedback passed both
                // as the comment and as the separate feedback argument.
                RatingBean ratingBean = new RatingBean(turn.getMessageId(), 1.0F, feedback, convId, feedback, labels);
                CopilotToolWindowFactory.getConversation(project).onRating(ratingBean);
            });
        });

        // Helpful is added before unhelpful, which fixes their left-to-right order in the toolbar.
        List<MutuallyExclusiveToggleAction> actionList = new ArrayList<>();
        actionList.add(helpfulAction);
        actionList.add(unhelpfulAction);
        for (MutuallyExclusiveToggleAction action : actionList) {
            ActionButton button = createActionButton(action, action.getTemplatePresentation().clone(), "rating");
            button.setEnabled(true);
            add(button);
            actionToButton.put(action, button);
        }

        // 选中一个评分按钮时，点击其他已选中的评分按钮以取消选中
        for (MutuallyExclusiveToggleAction action : actionList) {
            action.addSelectedListener(ae -> {
                // Example: with HELPFUL selected, selecting UNHELPFUL fires this listener. The
                // listener finds HELPFUL still selected and clicks its button to toggle it off.
                // The listener returns null because its callback type requires a return value.
                actionToButton.entrySet().stream().filter(entry -> entry.getKey() != action).forEach(entry -> {
                    if (entry.getKey().isSelected(ae)) entry.getValue().click();
                });
                return null;
            });
        }
    }

    /**
     * <pre>
     * 创建一个按钮
     * </pre>
     */
    private ActionButton createActionButton(AnAction action, Presentation presentation, String place) {
        ActionButton button = new ActionButton(action, presentation, place, BUTTON_SIZE);
        // JBColor uses the first colour under a light theme and the second under a dark theme.
        button.setBackground(new JBColor(0xFFFFFF, 0x393B40));
        button.setOpaque(false);
        button.setBorder(null);
        button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        return button;
    }

    /**
     * 移除重新发送按钮
     */
    public void disableResendBtn() {
        // Removes the resend button from the panel rather than disabling it.
        remove(btnResend);
    }

    /**
     * 设置alpha属性
     */
    public void setAlpha(float alpha) {
        // The value is stored as a Float and cast back in the paint methods.
        // AlphaComposite.getInstance rejects values outside 0 to 1, so callers must stay in that
        // range.
        putClientProperty(ALPHA_KEY, alpha);
        repaint();  
    }

    @Override
    protected void paintComponent(Graphics g) {  
        // Graphics contexts that are not Graphics2D paint normally, with no fading.
        if (g instanceof Graphics2D) {  
            Graphics2D g2d = (Graphics2D) g;  
            Object alphaObj = getClientProperty(ALPHA_KEY);
            // Defaults to 1.0, fully opaque, until setAlpha has been called.
            float alpha = (alphaObj != null) ? (Float) alphaObj : 1.0f;  
            Composite oldComposite = g2d.getComposite();  
            // SRC_OVER with the stored alpha blends the panel background at that opacity. The
            // previous composite is restored afterwards, so later painting on the same Graphics is
            // not faded twice.
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));  
  
            super.paintComponent(g);  
  
            g2d.setComposite(oldComposite);  
        } else {  
            super.paintComponent(g);  
        }  
    }  
  
    @Override  
    protected void paintChildren(Graphics g) {  
        // Applies the same alpha to the child buttons, so setAlpha fades the whole toolbar and not
        // just its background.
        if (g instanceof Graphics2D) {  
            Graphics2D g2d = (Graphics2D) g;  
            Object alphaObj = getClientProperty(ALPHA_KEY);
            float alpha =  (alphaObj != null) ? (Float) alphaObj : 1.0f;  
            Composite oldComposite = g2d.getComposite();  
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));  
  
            // 调用父类的 paintChildren 方法，确保所有子组件都被绘制  
            super.paintChildren(g);  
  
            g2d.setComposite(oldComposite);  
        } else {  
            super.paintChildren(g);  
        }  
    }
    
}
