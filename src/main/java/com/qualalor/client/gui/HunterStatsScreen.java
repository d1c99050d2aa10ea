/*
 * Shows the local player's bounty statistics as a column of labelled lines inside a centred panel.
 * Each m_88315_ call re-reads the figures from ClientBountyData.getMyStats() and shows a
 * placeholder message when that returns null. Total earnings are drawn either as coin icons by
 * renderStatsCoins or as a plain number, depending on LightmansCoinDisplay.shouldDisplayCoins().
 * The Back button returns to the screen given to the constructor.
 */
package com.qualalor.client.gui;

import com.qualalor.client.ClientBountyData;
import com.qualalor.currency.CoinColorUtil;
import com.qualalor.currency.LightmansCoinDisplay;
import com.qualalor.data.PlayerStats;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class HunterStatsScreen extends Screen {
    private static final int GUI_WIDTH = 280;
    private static final int GUI_HEIGHT = 200;

    private int leftPos;
    private int topPos;
    private final Screen previousScreen;

    public HunterStatsScreen(Screen previous) {
        super(Component.m_237113_("Hunter Stats"));
        this.previousScreen = previous;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // Centres the 280 by 200 panel, for example (400 - 280) / 2 = 60 when f_96543_ is 400.
        leftPos = (this.f_96543_ - GUI_WIDTH) / 2;
        topPos = (this.f_96544_ - GUI_HEIGHT) / 2;

        // Back button
        this.m_142416_(Button.m_253074_(Component.m_237113_("Back"),
                        button -> Minecraft.m_91087_().m_91152_(previousScreen))
                .m_252987_(leftPos + GUI_WIDTH / 2 - 30, topPos + GUI_HEIGHT - 30, 60, 20)
                .m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The widgets are drawn here and again by the matching call at the end; the second pass
        // puts them on top of the panel drawn in between.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        // Background
        graphics.m_280509_(leftPos, topPos, leftPos + GUI_WIDTH, topPos + GUI_HEIGHT, 0xE0000000);

        // Title bar
        graphics.m_280509_(leftPos, topPos, leftPos + GUI_WIDTH, topPos + 30, 0xFF1A1A2E);
        graphics.m_280137_(f_96547_, "§6§lHunter Statistics", leftPos + GUI_WIDTH / 2, topPos + 11, 0xFFFFFF);

        // Content panel
        graphics.m_280509_(leftPos + 10, topPos + 35, leftPos + GUI_WIDTH - 10,
                topPos + GUI_HEIGHT - 40, 0xFF0F0F1E);

        // Fetched on every frame, so new data shows up without reopening the screen.
        PlayerStats stats = ClientBountyData.getMyStats();

        if (stats != null) {
            int yPos = topPos + 45;
            int lineHeight = 16;

            // Bounties Completed
            String completedText = "§6Bounties Completed: §f" + stats.getBountiesCompleted();
            graphics.m_280056_(f_96547_, completedText, leftPos + 20, yPos, 0xFFFFFF, false);
            yPos += lineHeight;

            // Total Earnings - with coin display

            graphics.m_280056_(f_96547_, "§6Total Earnings: ", leftPos + 20, yPos, 0xFFFFFF, false);
            // The label's measured width places the earnings value directly after it on the same
            // line.
            int earningsLabelWidth = f_96547_.m_92895_("§6Total Earnings: ");

            if (LightmansCoinDisplay.shouldDisplayCoins()) {
                renderStatsCoins(graphics, stats.getTotalEarnings(), leftPos + 20 + earningsLabelWidth, yPos);
            } else {
                String earningsText = "§f" + stats.getTotalEarnings() + " ◆";
                graphics.m_280056_(f_96547_, earningsText, leftPos + 20 + earningsLabelWidth, yPos, 0xFFFFFF, false);
            }
            yPos += lineHeight;

            // Times Hunted
            String huntedText = "§6Times Hunted: §f" + stats.getTimesHunted();
            graphics.m_280056_(f_96547_, huntedText, leftPos + 20, yPos, 0xFFFFFF, false);
            yPos += lineHeight;

            // Times Killed
            String killedText = "§6Times Killed: §f" + stats.getTimesKilled();
            graphics.m_280056_(f_96547_, killedText, leftPos + 20, yPos, 0xFFFFFF, false);
            yPos += lineHeight;

            // Hunters Defeated
            String defeatedText = "§6Hunters Defeated: §f" + stats.getHuntersDefeated();
            graphics.m_280056_(f_96547_, defeatedText, leftPos + 20, yPos, 0xFFFFFF, false);
            // Five extra pixels separate the counts from the two ratio lines. Rows fall at offsets
            // 45, 61, 77, 93 and 109, then 130 and 146.
            yPos += lineHeight + 5;

            // K/D Ratio
            double kdRatio = stats.getKDRatio();
            // Thresholds pick the colour code: 2.0 or more uses §a, from 1.0 up to 2.0 uses §e,
            // and below 1.0 uses §c. For example, 1.5 gets §e.
            String kdColor = kdRatio >= 2.0 ? "§a" : kdRatio >= 1.0 ? "§e" : "§c";
            // Two decimal places; String.format uses the default locale, so the decimal separator
            // follows it.
            String kdText = "§6Hunter K/D Ratio: " + kdColor + String.format("%.2f", kdRatio);
            graphics.m_280056_(f_96547_, kdText, leftPos + 20, yPos, 0xFFFFFF, false);
            yPos += lineHeight;

            // Average Hunters Defeated
            double avgDefeated = stats.getAverageHuntersDefeated();
            String avgText = "§6Avg Hunters Defeated: §f" + String.format("%.2f", avgDefeated);
            graphics.m_280056_(f_96547_, avgText, leftPos + 20, yPos, 0xFFFFFF, false);

        } else {
            graphics.m_280137_(f_96547_, "§7No statistics available",
                    leftPos + GUI_WIDTH / 2, topPos + 100, 0xAAAAAA);
        }

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Has the same layout as the compact coin row in the history screen, but sits one pixel lower
     * and uses a 2-pixel gap between stacks, to match the unshadowed stats text.
     */
    private void renderStatsCoins(GuiGraphics graphics, long diamondAmount, int x, int y) {
        var coinBreakdown = LightmansCoinDisplay.getCoinBreakdown(diamondAmount);

        if (coinBreakdown.isEmpty()) {
            String valueText = "§f" + diamondAmount + " ◆";
            graphics.m_280056_(f_96547_, valueText, x, y, 0xFFFFFF, false);
            return;
        }

        float scale = 0.875f;
        int currentX = x;
        int coinSize = 14;
        int textY = y + 1;
        // Raises the icon 3 pixels above the label baseline, so it stays level with text that is
        // itself shifted down by one.
        int iconY = y - 3;

        for (int i = 0; i < coinBreakdown.size(); i++) {
            var coinStack = coinBreakdown.get(i);

            if (i > 0) currentX += 2;

            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_85841_(scale, scale, scale);
            // The position is divided by the scale so that, after the 0.875 scale, the icon lands
            // at currentX on screen.
            graphics.m_280480_(coinStack.itemStack, (int)(currentX / scale), (int)(iconY / scale));
            graphics.m_280168_().m_85849_();
            currentX += coinSize;

            String color = CoinColorUtil.getColorForCoin(coinStack.itemStack.m_41720_());
            String countText = color + coinStack.count;

            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_85841_(scale, scale, scale);
            graphics.m_280056_(f_96547_, countText, (int)(currentX / scale), (int)(textY / scale), 0xFFFFFF, false);
            graphics.m_280168_().m_85849_();

            // Moves past the scaled count width plus 2 pixels, so the next stack does not overlap.
            currentX += (int)(f_96547_.m_92895_(countText) * scale) + 2;
        }
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
