/*
 * Shows a scrollable list of completed bounties for the client. m_7856_ centres the panel, works
 * out how many rows fit and reads the list from ClientBountyData.getHistory(). m_88315_ draws one
 * card per visible row starting at scrollOffset, and m_6050_ moves scrollOffset one row per call.
 * Each reward is drawn either as coin icons through renderCompactCoins or as a plain number,
 * depending on LightmansCoinDisplay.shouldDisplayCoins(). The Back button returns to the screen
 * passed to the constructor.
 */
package com.qualalor.client.gui;

import com.qualalor.client.ClientBountyData;
import com.qualalor.currency.CoinColorUtil;
import com.qualalor.currency.LightmansCoinDisplay;
import com.qualalor.data.BountyData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class BountyHistoryScreen extends Screen {
    private static final int GUI_WIDTH = 320;
    private static final int GUI_HEIGHT = 240;

    private int leftPos;
    private int topPos;

    /**
     * Assigned only in m_7856_, so m_88315_ and m_6050_ depend on that having run first; it is
     * re-read each time m_7856_ runs.
     */
    private List<BountyData.CompletedBounty> history;
    /**
     * Index of the first row drawn. m_6050_ keeps it between 0 and history.size() - maxVisible,
     * but m_7856_ does not reset it.
     */
    private int scrollOffset = 0;
    /**
     * Vertical pitch of one row: a 36-pixel card plus a 2-pixel gap.
     */
    private static final int ENTRY_HEIGHT = 38;
    /**
     * The content band spans these offsets from topPos, so it is 155 pixels tall.
     */
    private static final int CONTENT_START_Y = 45;
    private static final int CONTENT_END_Y = 200;
    private int maxVisible;

    private final Screen parent;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, HH:mm");

    public BountyHistoryScreen(Screen parent) {
        super(Component.m_237113_("Bounty History"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // Centres the panel, for example (480 - 320) / 2 = 80 when f_96543_ is 480. A value
        // smaller than GUI_WIDTH gives a negative offset.
        leftPos = (this.f_96543_ - GUI_WIDTH) / 2;
        topPos = (this.f_96544_ - GUI_HEIGHT) / 2;

        // Calculate how many entries fit in the available space
        int availableHeight = CONTENT_END_Y - CONTENT_START_Y;
        // Integer division gives 155 / 38 = 4 rows; Math.max keeps at least one row if the
        // constants are ever changed so that none fit.
        maxVisible = Math.max(1, availableHeight / ENTRY_HEIGHT);

        history = ClientBountyData.getHistory();

        // Sits at the bottom-left corner of the panel, 30 pixels above its lower edge.
        this.m_142416_(Button.m_253074_(Component.m_237113_("← Back"),
                        button -> f_96541_.m_91152_(parent))
                .m_252987_(leftPos + 10, topPos + GUI_HEIGHT - 30, 60, 20)
                .m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        // The dark panel comes first, then a 35-pixel title band over it, then the title text; the
        // content box drawn next starts 5 pixels above CONTENT_START_Y.
        graphics.m_280509_(leftPos, topPos, leftPos + GUI_WIDTH, topPos + GUI_HEIGHT, 0xE0000000);
        graphics.m_280509_(leftPos, topPos, leftPos + GUI_WIDTH, topPos + 35, 0xFF1A1A2E);

        graphics.m_280137_(f_96547_, "§6§lBOUNTY HISTORY", leftPos + GUI_WIDTH / 2, topPos + 14, 0xFFFFFF);

        graphics.m_280509_(leftPos + 10, topPos + CONTENT_START_Y - 5, leftPos + GUI_WIDTH - 10,
                topPos + CONTENT_END_Y, 0xFF0F0F1E);

        // The widgets are drawn over the panel, below the content area.
        super.m_88315_(graphics, mouseX, mouseY, partialTicks);

        // With no history, only the centred message is drawn and the method returns, so no scroll
        // arrows appear.
        if (history.isEmpty()) {
            graphics.m_280137_(f_96547_, "§7No bounty history yet",
                    leftPos + GUI_WIDTH / 2, topPos + GUI_HEIGHT / 2, 0xAAAAAA);
            return;
        }

        int yOffset = topPos + CONTENT_START_Y;
        // If history is shorter than scrollOffset, this count is negative and the loop body never
        // runs.
        int displayCount = Math.min(maxVisible, history.size() - scrollOffset);

        for (int i = scrollOffset; i < scrollOffset + displayCount && i < history.size(); i++) {
            BountyData.CompletedBounty entry = history.get(i);

            // Make sure we don't overflow the content area
            if (yOffset + ENTRY_HEIGHT > topPos + CONTENT_END_Y) {
                break;
            }

            // The card is inset 15 pixels on each side; the 16-pixel red square holds the skull
            // glyph.
            graphics.m_280509_(leftPos + 15, yOffset, leftPos + GUI_WIDTH - 15, yOffset + 36, 0xFF1A1A2E);
            graphics.m_280509_(leftPos + 20, yOffset + 5, leftPos + 36, yOffset + 21, 0xFFAA0000);
            graphics.m_280488_(f_96547_, "§f☠", leftPos + 24, yOffset + 9, 0xFFFFFF);

            String mainText = "§f" + entry.hunterName + " §7killed §f" + entry.targetName;
            graphics.m_280488_(f_96547_, mainText, leftPos + 40, yOffset + 5, 0xFFFFFF);

            // Render coin stack display if enabled
            if (LightmansCoinDisplay.shouldDisplayCoins()) {
                renderCompactCoins(graphics, entry.reward, leftPos + 40, yOffset + 16);
            } else {
                String rewardText = "§6" + entry.reward + " ◆";
                graphics.m_280488_(f_96547_, rewardText, leftPos + 40, yOffset + 16, 0xFFFFFF);
            }

            // completedTime is treated as epoch milliseconds by Date, then formatted with the
            // month/day/time pattern.
            String dateText = "§8" + dateFormat.format(new Date(entry.completedTime));
            int dateWidth = f_96547_.m_92895_(dateText);
            // Right-aligns the date 20 pixels inside the panel edge by subtracting its measured
            // width.
            graphics.m_280488_(f_96547_, dateText, leftPos + GUI_WIDTH - 20 - dateWidth, yOffset + 16, 0xFFFFFF);

            String difficultyText = "§7" + entry.difficulty.getDisplayName();
            graphics.m_280488_(f_96547_, difficultyText, leftPos + 40, yOffset + 26, 0xFFFFFF);

            yOffset += ENTRY_HEIGHT;
        }

        // Draw scroll arrows if needed
        if (scrollOffset > 0) {
            graphics.m_280137_(f_96547_, "§7▲", leftPos + GUI_WIDTH / 2, topPos + CONTENT_START_Y - 3, 0xFFFFFF);
        }
        // The down arrow shows only while rows remain below the visible window.
        if (scrollOffset + maxVisible < history.size()) {
            graphics.m_280137_(f_96547_, "§7▼", leftPos + GUI_WIDTH / 2, topPos + GUI_HEIGHT - 45, 0xFFFFFF);
        }
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Example: with 10 entries and 4 visible, maxScroll is 6. A positive delta moves up one
        // row, and any other value, including zero, moves down one. Returning true reports the
        // scroll as handled.
        int maxScroll = Math.max(0, history.size() - maxVisible);
        if (delta > 0) {
            scrollOffset = Math.max(0, scrollOffset - 1);
        } else {
            scrollOffset = Math.min(maxScroll, scrollOffset + 1);
        }
        return true;
    }

    /**
     * Falls back to the plain number when the breakdown is empty. Otherwise it lays out each coin
     * stack left to right as a scaled icon followed by its coloured count.
     */
    private void renderCompactCoins(GuiGraphics graphics, long diamondAmount, int x, int y) {
        var coinBreakdown = LightmansCoinDisplay.getCoinBreakdown(diamondAmount);

        if (coinBreakdown.isEmpty()) {
            String rewardText = "§6" + diamondAmount + " ◆";
            graphics.m_280488_(f_96547_, rewardText, x, y, 0xFFFFFF);
            return;
        }

        float scale = 0.875f;
        int currentX = x;
        int coinSize = 14;
        int textY = y;
        // The icon is raised 4 pixels so that its middle lines up with the count text on the same
        // baseline.
        int iconY = y - 4;

        for (int i = 0; i < coinBreakdown.size(); i++) {
            var coinStack = coinBreakdown.get(i);

            if (i > 0) currentX += 1;

            // The calls before and after the scale bracket it, so the 0.875 factor applies only to
            // this icon. The position is divided by the scale so that it lands back at currentX
            // once scaled, for example 100 / 0.875 = 114, which comes back to about 99.75.
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_85841_(scale, scale, scale);
            graphics.m_280480_(coinStack.itemStack, (int)(currentX / scale), (int)(iconY / scale));
            graphics.m_280168_().m_85849_();
            currentX += coinSize;

            String color = CoinColorUtil.getColorForCoin(coinStack.itemStack.m_41720_());
            String countText = color + coinStack.count;

            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_85841_(scale, scale, scale);
            graphics.m_280488_(f_96547_, countText, (int)(currentX / scale), (int)(textY / scale), 0xFFFFFF);
            graphics.m_280168_().m_85849_();

            // Advances by the text width as it appears after scaling, plus a 2-pixel gap before
            // the next stack.
            currentX += (int)(f_96547_.m_92895_(countText) * scale) + 2;
        }
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
