/*
 * One chat session, made of an id, a title, an ordered list of turns, and creation and update
 * times in milliseconds. The no-args constructor gives a dash-free UUID, an empty list and a
 * time-stamped default title. add then appends turns, refreshes the update time and takes the
 * title from the first turn only. toString returns the title, so lists can show it directly.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.bean;

import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.ui.sidebar.conversation.chat.constant.ChatActionConstant;
import com.tencent.code.intel.ui.sidebar.conversation.chat.constant.ConversationConstant;
import com.tencent.code.intel.util.CollectionUtils;
import com.tencent.code.intel.util.StringEncryptUtils;
import com.tencent.code.intel.util.UUIDUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.apache.http.util.TextUtils;

@Data
@AllArgsConstructor
public class Conversation {
    private String id;
    private String title;
    private List<Turn> turns;
    private long createTime;
    private long updateTime;

    /**
     * The Lombok all-args constructor sets none of these defaults; it stores whatever it is given.
     */
    public Conversation() {
        this.id = UUIDUtils.getUUIDWithoutDash();
        this.turns = new ArrayList<>();
        this.createTime = System.currentTimeMillis();
        this.updateTime = createTime;
        this.title = genDefaultTitle();
    }

    /**
     * genTitle has to run before the append, because it spots the first turn by the list still
     * being empty; later turns keep the current title.
     */
    public void add(Turn turn) {
        this.updateTime = System.currentTimeMillis();
        this.title = genTitle(turn);
        turns.add(turn);
    }

    @Override
    public String toString() {
        return title;
    }

    private String genDefaultTitle() {
        // M prints the month without padding, while dd pads the day to two digits.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月dd日 HH:mm:ss");
        return LocaleManager.get("chat.title.text") + " " + sdf.format(getCreateTime());
    }

    private String genTitle(Turn turn) {
        String computedTitle = title;

        if (CollectionUtils.isEmpty(turns)) {
            String decryptedQuestion = StringEncryptUtils.replaceDecrypt(turn.getQuestion());
            computedTitle = decryptedQuestion;

            // An agent that is neither empty nor "default" swaps the title for agent prefix +
            // agent + space, then command prefix + command + space when the command is not normal,
            // then the decrypted question.
            if (!TextUtils.isEmpty(turn.getAgent()) && !turn.getAgent().equals("default")) {
                computedTitle = ChatActionConstant.AGENT_PREFIX + turn.getAgent() + " ";
                if (!TextUtils.isEmpty(turn.getCommand())
                        && !Commands.NORMAL.equals(turn.getCommand())) {
                    computedTitle = computedTitle + ChatActionConstant.COMMAND_PREFIX + turn.getCommand() + " ";
                }
                computedTitle = computedTitle + (TextUtils.isEmpty(turn.getQuestion()) ? "" : decryptedQuestion);
            }
        }

        // Caps the title at 50 characters: an 80-character question keeps its first 50, and a
        // shorter one is kept whole.
        return computedTitle.substring(0, Math.min(computedTitle.length(), ConversationConstant.MAX_CONVERSATION_TITLE_LEN));
    }

}
