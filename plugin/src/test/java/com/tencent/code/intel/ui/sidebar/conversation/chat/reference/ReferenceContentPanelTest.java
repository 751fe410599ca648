package com.tencent.code.intel.ui.sidebar.conversation.chat.reference;

import com.tencent.code.intel.LspJobs;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class ReferenceContentPanelTest {

    /** The card of a knowledge-base chunk asks the chat for a width that fits its code, as its header stretches over the card. */
    @Test
    void chunkCardAsksForAWidthThatFits() {
        int[] width = new int[1];
        LspJobs.onEdt(() -> width[0] = new ReferenceContentPanel(LspJobs.project(), "Calc.java", LspJobs.CALC).getPreferredSize().width);
        assertTrue(width[0] > 0 && width[0] < 2_000, "preferred width " + width[0]);
    }
}
