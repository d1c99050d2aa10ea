/*
 * Shows a ranked leaderboard from ClientBountyData.getLeaderboard(), sorted on every frame by the
 * comparator of currentMode. The three top buttons only change currentMode, so the next m_88315_
 * call re-sorts and redraws. At most eight rows are drawn, each with a rank, a name and a value
 * right-aligned at x + 260 that depends on the mode. In earnings mode the value can be drawn as up
 * to two coin stacks by renderLeaderboardCoins, followed by an ellipsis when there are more.
 */
package com.qualalor.client.gui;

import com.qualalor.client.ClientBountyData;
import com.qualalor.currency.CoinColorUtil;
import com.qualalor.currency.LightmansCoinDisplay;

import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class LeaderboardScreen extends Screen {
    private static final int GUI_WIDTH = 320;
    private static final int GUI_HEIGHT = 260;

    private int leftPos;
    private int topPos;
    private final Screen previousScreen;

    // Sort modes
    private enum SortMode {
        BOUNTIES_COMPLETED("Most Bounties", Comparator.comparingInt((ClientBountyData.LeaderboardEntry e) -> e.bountiesCompleted).reversed()),
        HIGHEST_EARNINGS("Highest Earnings", Comparator.comparingLong((ClientBountyData.LeaderboardEntry e) -> e.totalEarnings).reversed()),
        BEST_KD_RATIO("Best K/D Ratio", Comparator.comparingDouble((ClientBountyData.LeaderboardEntry e) -> e.kdRatio).reversed());

        final String displayName;
        final Comparator<ClientBountyData.LeaderboardEntry> comparator;

        SortMode(String displayName, Comparator<ClientBountyData.LeaderboardEntry> comparator) {
            this.displayName = displayName;
            this.comparator = comparator;
        }
    }

    /**
     * Stays set across m_7856_ calls because it is a field, so a resize keeps the chosen ordering.
     */
    private SortMode currentMode = SortMode.BOUNTIES_COMPLETED;

    public LeaderboardScreen(Screen previous) {
        super(Component.m_237113_("Leaderboard"));
        this.previousScreen = previous;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        leftPos = (this.f_96543_ - GUI_WIDTH) / 2;
        topPos = (this.f_96544_ - GUI_HEIGHT) / 2;

        int buttonWidth = 90;
        int buttonSpacing = 5;
        // 3 * 90 + 2 * 5 = 280, so startX is leftPos + 20, which centres the row of buttons in the
        // 320-pixel panel.
        int totalWidth = (buttonWidth * 3) + (buttonSpacing * 2);
        int startX = leftPos + (GUI_WIDTH - totalWidth) / 2;

        // Sort mode buttons at top
        this.m_142416_(Button.m_253074_(Component.m_237113_("Bounties"),
                        button -> currentMode = SortMode.BOUNTIES_COMPLETED)
                .m_252987_(startX, topPos + 40, buttonWidth, 20).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237113_("Earnings"),
                        button -> currentMode = SortMode.HIGHEST_EARNINGS)
                .m_252987_(startX + buttonWidth + buttonSpacing, topPos + 40, buttonWidth, 20).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237113_("K/D Ratio"),
                        button -> currentMode = SortMode.BEST_KD_RATIO)
                .m_252987_(startX + (buttonWidth + buttonSpacing) * 2, topPos + 40, buttonWidth, 20).m_253136_());

        // Back button
        this.m_142416_(Button.m_253074_(Component.m_237113_("Back"),
                        button -> Minecraft.m_91087_().m_91152_(previousScreen))
                .m_252987_(leftPos + GUI_WIDTH / 2 - 30, topPos + GUI_HEIGHT - 30, 60, 20)
                .m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        // Background
        graphics.m_280509_(leftPos, topPos, leftPos + GUI_WIDTH, topPos + GUI_HEIGHT, 0xE0000000);

        // Title bar
        graphics.m_280509_(leftPos, topPos, leftPos + GUI_WIDTH, topPos + 35, 0xFF1A1A2E);
        graphics.m_280137_(f_96547_, "§6§lLeaderboard", leftPos + GUI_WIDTH / 2, topPos + 12, 0xFFFFFF);

        // Mode title
        graphics.m_280137_(f_96547_, "§7" + currentMode.displayName, leftPos + GUI_WIDTH / 2, topPos + 67, 0xFFFFFF);

        // Content panel
        graphics.m_280509_(leftPos + 10, topPos + 80, leftPos + GUI_WIDTH - 10, topPos + GUI_HEIGHT - 40, 0xFF0F0F1E);

        // The list returned here is sorted in place on every frame, so any other holder of the
        // same list sees the new order.
        List<ClientBountyData.LeaderboardEntry> entries = ClientBountyData.getLeaderboard();

        // Sort based on current mode
        entries.sort(currentMode.comparator);

        if (entries.isEmpty()) {
            graphics.m_280137_(f_96547_, "§7No leaderboard data",
                    leftPos + GUI_WIDTH / 2, topPos + 130, 0xAAAAAA);
        } else {
            int yPos = topPos + 88;
            // Capped at eight rows 18 pixels apart. The last row starts at topPos + 214, inside
            // the content box that ends at topPos + 220.
            int maxEntries = Math.min(8, entries.size());

            for (int i = 0; i < maxEntries; i++) {
                ClientBountyData.LeaderboardEntry entry = entries.get(i);
                renderLeaderboardEntry(graphics, entry, i + 1, leftPos + 20, yPos);
                yPos += 18;
            }
        }

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private void renderLeaderboardEntry(GuiGraphics graphics, ClientBountyData.LeaderboardEntry entry, int rank, int x, int y) {
        // Rank number
        String rankColor = rank <= 3 ? "§6" : "§7";
        String rankText = rankColor + "#" + rank;
        graphics.m_280056_(f_96547_, rankText, x, y, 0xFFFFFF, false);

        // Player name
        graphics.m_280056_(f_96547_, "§f" + entry.playerName, x + 30, y, 0xFFFFFF, false);

        // Value based on mode
        if (currentMode == SortMode.BOUNTIES_COMPLETED) {
            String valueText = "§e" + entry.bountiesCompleted;
            int valueWidth = f_96547_.m_92895_(valueText);
            // Right-aligned by subtracting the measured width from x + 260, which is leftPos +
            // 280, 30 pixels in from the panel edge.
            graphics.m_280056_(f_96547_, valueText, x + 260 - valueWidth, y, 0xFFFFFF, false);
        } else if (currentMode == SortMode.HIGHEST_EARNINGS) {
            // Render coins or diamonds
            if (LightmansCoinDisplay.shouldDisplayCoins()) {
                renderLeaderboardCoins(graphics, entry.totalEarnings, x + 260, y);
            } else {
                String valueText = "§6" + entry.totalEarnings + " ◆";
                int valueWidth = f_96547_.m_92895_(valueText);
                graphics.m_280056_(f_96547_, valueText, x + 260 - valueWidth, y, 0xFFFFFF, false);
            }
        } else if (currentMode == SortMode.BEST_KD_RATIO) {
            // Uses the same colour thresholds as the stats screen: 2.0 or more, 1.0 or more, then
            // below 1.0.
            String color = entry.kdRatio >= 2.0 ? "§a" : entry.kdRatio >= 1.0 ? "§e" : "§c";
            String valueText = color + String.format("%.2f", entry.kdRatio);
            int valueWidth = f_96547_.m_92895_(valueText);
            graphics.m_280056_(f_96547_, valueText, x + 260 - valueWidth, y, 0xFFFFFF, false);
        }
    }

    /**
     * Right-aligns up to two coin stacks ending at rightX. A first pass measures the width, and a
     * second pass draws using exactly the same per-stack spacing, so that the row ends where the
     * measurement said.
     */
    private void renderLeaderboardCoins(GuiGraphics graphics, long diamondAmount, int rightX, int y) {
        var coinBreakdown = LightmansCoinDisplay.getCoinBreakdown(diamondAmount);

        if (coinBreakdown.isEmpty()) {
            String valueText = "§6" + diamondAmount + " ◆";
            int valueWidth = f_96547_.m_92895_(valueText);
            graphics.m_280056_(f_96547_, valueText, rightX - valueWidth, y, 0xFFFFFF, false);
            return;
        }

        float scale = 0.875f;
        int coinSize = 14;
        int totalWidth = 0;

        // Calculate width (show only top 2 coins for space)
        int displayCount = Math.min(2, coinBreakdown.size());
        for (int i = 0; i < displayCount; i++) {
            var coinStack = coinBreakdown.get(i);
            String color = CoinColorUtil.getColorForCoin(coinStack.itemStack.m_41720_());
            String countText = color + coinStack.count;

            if (i > 0) totalWidth += 1;
            // Worked example: counts 12 and 6 pixels wide scale to 10 and 5, so the total is (14 +
            // 10 + 1) + 1 + (14 + 5 + 1) = 46.
            totalWidth += coinSize + (int)(f_96547_.m_92895_(countText) * scale) + 1;
        }

        if (coinBreakdown.size() > 2) {
            // The ellipsis width is added only when stacks were dropped, which pushes the coins
            // further left to make room for it.
            totalWidth += f_96547_.m_92895_("...");
        }

        // Starts 46 pixels left of rightX in the example above; the drawing loop then advances by
        // 25, 1 and 20, finishing back at rightX.
        int currentX = rightX - totalWidth;
        int textY = y;
        int iconY = y - 4;

        for (int i = 0; i < displayCount; i++) {
            var coinStack = coinBreakdown.get(i);

            if (i > 0) currentX += 1;

            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_85841_(scale, scale, scale);
            graphics.m_280480_(coinStack.itemStack, (int)(currentX / scale), (int)(iconY / scale));
            graphics.m_280168_().m_85849_();
            currentX += coinSize;

            String color = CoinColorUtil.getColorForCoin(coinStack.itemStack.m_41720_());
            String countText = color + coinStack.count;

            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_85841_(scale, scale, scale);
            graphics.m_280056_(f_96547_, countText, (int)(currentX / scale), (int)(textY / scale), 0xFFFFFF, false);
            graphics.m_280168_().m_85849_();

            // Must match the measuring loop's + 1, or the row would no longer end at rightX.
            currentX += (int)(f_96547_.m_92895_(countText) * scale) + 1;
        }

        if (coinBreakdown.size() > 2) {
            // Drawn unscaled at currentX, directly after the last shown stack, to mark that more
            // stacks exist.
            graphics.m_280056_(f_96547_, "§6...", currentX, y, 0xFFFFFF, false);
        }
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
