/*
 * Shows a paged poster of every bounty whose difficulty tier is MOST_WANTED, taken from
 * ClientBountyData. m_7856_ centres a fixed 240 by 280 panel, takes a snapshot of the filtered
 * bounties and adds the page and close buttons. The page buttons only move currentIndex, which
 * m_88315_ reads on every draw to pick the bounty shown. Each page draws a scaled title, a 96
 * pixel head from the target's skin, the name, an offline tag, the reward as coin stacks or plain
 * text, and a page counter. The list is assigned only in m_7856_, so bounty changes show up only
 * after it runs again.
 */
package com.qualalor.client.gui;

import com.qualalor.client.ClientBountyData;
import com.qualalor.currency.CoinColorUtil;
import com.qualalor.currency.LightmansCoinDisplay;
import com.qualalor.data.Bounty;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class MostWantedPosterScreen extends Screen {
    private static final int GUI_WIDTH = 240;
    private static final int GUI_HEIGHT = 280;
    
    private int leftPos;
    private int topPos;
    
    /**
     * Starts empty, which m_88315_ treats as the no-bounty case and draws the empty message.
     */
    private List<Bounty> mostWantedBounties = new ArrayList<>();
    /**
     * Zero-based page into mostWantedBounties; kept within 0 to size - 1 whenever the list is
     * non-empty, because m_88315_ indexes the list with it directly.
     */
    private int currentIndex = 0;
    
    public MostWantedPosterScreen() {
        super(Component.m_237113_("Most Wanted"));
    }
    
    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Centres the panel, e.g. with f_96543_ of 480 the left edge is (480 - 240) / 2 = 120; a
        // value below 240 gives a negative offset.
        this.leftPos = (this.f_96543_ - GUI_WIDTH) / 2;
        this.topPos = (this.f_96544_ - GUI_HEIGHT) / 2;
        
        // Get all Most Wanted bounties
        this.mostWantedBounties = ClientBountyData.getBounties().values().stream()
            .filter(bounty -> bounty.getDifficulty() == Bounty.DifficultyTier.MOST_WANTED)
            .toList();
        // A rebuilt list may be shorter than the page being shown, so the page is kept within it.
        this.currentIndex = Math.min(this.currentIndex, Math.max(0, this.mostWantedBounties.size() - 1));
        
        // Add navigation buttons if there are multiple Most Wanted bounties
        if (this.mostWantedBounties.size() > 1) {
            // Previous button
            this.m_142416_(Button.m_253074_(
                Component.m_237113_("\u25c0"),
                button -> {
                    // The bounds check keeps currentIndex valid; the buttons stay enabled at the
                    // ends, so pressing past the first page does nothing.
                    if (currentIndex > 0) {
                        currentIndex--;
                    }
                }
            ).m_252987_(leftPos + 30, topPos + GUI_HEIGHT - 35, 30, 20).m_253136_());
            
            // Next button
            this.m_142416_(Button.m_253074_(
                Component.m_237113_("\u25b6"),
                button -> {
                    // The upper bound is read from the list at press time, so with 3 bounties the
                    // index stops at 2.
                    if (currentIndex < mostWantedBounties.size() - 1) {
                        currentIndex++;
                    }
                }
            ).m_252987_(leftPos + GUI_WIDTH - 60, topPos + GUI_HEIGHT - 35, 30, 20).m_253136_());
        }
        
        // Close button
        this.m_142416_(Button.m_253074_(
            Component.m_237113_("Close"),
            button -> this.m_7379_()
        ).m_252987_(leftPos + GUI_WIDTH / 2 - 30, topPos + GUI_HEIGHT - 35, 60, 20).m_253136_());
    }
    
    /**
     * Paints the panel and border, then either the empty message or the page at currentIndex.
     * Every text line follows one pattern: a box 2 pixels wider on each side than the measured
     * text and 10 pixels tall, behind text centred on x.
     */
    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Draw FULLY opaque background (ARGB format - full alpha)
        guiGraphics.m_280509_(leftPos, topPos, leftPos + GUI_WIDTH, topPos + GUI_HEIGHT, 0xFFE8D4B0); 
        
        // Draw border
        guiGraphics.m_280509_(leftPos, topPos, leftPos + GUI_WIDTH, topPos + 5, 0xFF8B4513); 
        // Each strip is 5 pixels thick along one edge, and the four overlap at the corners.
        guiGraphics.m_280509_(leftPos, topPos + GUI_HEIGHT - 5, leftPos + GUI_WIDTH, topPos + GUI_HEIGHT, 0xFF8B4513); 
        guiGraphics.m_280509_(leftPos, topPos, leftPos + 5, topPos + GUI_HEIGHT, 0xFF8B4513); 
        guiGraphics.m_280509_(leftPos + GUI_WIDTH - 5, topPos, leftPos + GUI_WIDTH, topPos + GUI_HEIGHT, 0xFF8B4513); 
        
        if (mostWantedBounties.isEmpty()) {
            // Show "NO MOST WANTED PLAYERS"
            String noWanted = "\u00a7fNO MOST WANTED";
            String noWanted2 = "\u00a7fPLAYERS";
            
            // Draw text with background for better readability
            int textWidth1 = this.f_96547_.m_92895_(noWanted);
            // Widths are halved with integer division, so a 51 pixel line gets a box from x - 27
            // to x + 27.
            int textWidth2 = this.f_96547_.m_92895_(noWanted2);
            int textX1 = leftPos + GUI_WIDTH / 2;
            int textX2 = leftPos + GUI_WIDTH / 2;
            int textY1 = topPos + GUI_HEIGHT / 2 - 20;
            int textY2 = topPos + GUI_HEIGHT / 2 - 5;
            
            // Draw semi-transparent background for text
            guiGraphics.m_280509_(textX1 - textWidth1/2 - 2, textY1 - 1, textX1 + textWidth1/2 + 2, textY1 + 9, 0xE0654321);
            guiGraphics.m_280509_(textX2 - textWidth2/2 - 2, textY2 - 1, textX2 + textWidth2/2 + 2, textY2 + 9, 0xE0654321);
            
            guiGraphics.m_280137_(this.f_96547_, noWanted, textX1, textY1, 0xD2B48C);
            guiGraphics.m_280137_(this.f_96547_, noWanted2, textX2, textY2, 0xD2B48C);
        } else {
            // Render current Most Wanted bounty
            Bounty bounty = mostWantedBounties.get(currentIndex);
            
            // Title with bigger font
            PoseStack poseStack = guiGraphics.m_280168_();
            // The scale set below sits between this call and the m_85849_ after the title, so it
            // affects only the title and not the head, name or reward.
            poseStack.m_85836_();
            
            String title = "MOST WANTED";
            float titleScale = 1.5f;
            int titleX = leftPos + GUI_WIDTH / 2;
            int titleY = topPos + 20;
            
            // Scale from center
            poseStack.m_252880_(titleX, titleY, 0.0F);
            poseStack.m_85841_(titleScale, titleScale, titleScale);
            poseStack.m_252880_(-titleX, -titleY, 0.0F);
            
            guiGraphics.m_280137_(this.f_96547_, title, titleX, titleY, 0x8B0000);
            
            poseStack.m_85849_();
            
            // Player head (large)
            int headSize = 96;
            // (240 - 96) / 2 = 72, so the head sits 72 pixels in from each side of the panel.
            int headX = leftPos + (GUI_WIDTH - headSize) / 2;
            int headY = topPos + 50;
            renderLargePlayerHead(guiGraphics, bounty.getTargetId(), bounty.getTargetName(), headX, headY, headSize);
            
            // Player name with background
            String playerName = "\u00a7f" + bounty.getTargetName();
            int nameWidth = this.f_96547_.m_92895_(playerName);
            int nameX = leftPos + GUI_WIDTH / 2;
            int nameY = topPos + 160;
            guiGraphics.m_280509_(nameX - nameWidth/2 - 2, nameY - 1, nameX + nameWidth/2 + 2, nameY + 9, 0xE0654321);
            guiGraphics.m_280137_(this.f_96547_, playerName, nameX, nameY, 0xD2B48C);
            
            // Online status
            boolean isOnline = false;
            // A target counts as online only when the client connection has a PlayerInfo for its
            // UUID; with no connection the OFFLINE tag is always shown.
            ClientPacketListener connection = Minecraft.m_91087_().m_91403_();
            if (connection != null) {
                PlayerInfo playerInfo = connection.m_104949_(bounty.getTargetId());
                isOnline = playerInfo != null;
            }
            
            if (!isOnline) {
                String offline = "\u00a77(OFFLINE)";
                int offlineWidth = this.f_96547_.m_92895_(offline);
                int offlineX = leftPos + GUI_WIDTH / 2;
                int offlineY = topPos + 172;
                guiGraphics.m_280509_(offlineX - offlineWidth/2 - 2, offlineY - 1, offlineX + offlineWidth/2 + 2, offlineY + 9, 0xE0654321);
                guiGraphics.m_280137_(this.f_96547_, offline, offlineX, offlineY, 0x8B4513);
            }
            
            // Reward - with background
            String rewardLabel = "\u00a7fREWARD";
            int rewardLabelWidth = this.f_96547_.m_92895_(rewardLabel);
            int rewardLabelX = leftPos + GUI_WIDTH / 2;
            int rewardLabelY = topPos + 185;
            guiGraphics.m_280509_(rewardLabelX - rewardLabelWidth/2 - 2, rewardLabelY - 1, rewardLabelX + rewardLabelWidth/2 + 2, rewardLabelY + 9, 0xE0654321);
            guiGraphics.m_280137_(this.f_96547_, rewardLabel, rewardLabelX, rewardLabelY, 0xD2B48C);
            
            // Render coins in centered position
            if (LightmansCoinDisplay.shouldDisplayCoins()) {
                // Coins are drawn only when LightmansCoinDisplay allows it; otherwise this branch
                // draws the same plain reward line that renderCenteredCoinReward uses as its
                // fallback.
                renderCenteredCoinReward(guiGraphics, bounty.getCurrentReward(), leftPos + GUI_WIDTH / 2, topPos + 200);
            } else {
                String reward = "\u00a7f" + bounty.getCurrentReward() + " \u25c6";
                int rewardWidth = this.f_96547_.m_92895_(reward);
                int rewardX = leftPos + GUI_WIDTH / 2;
                int rewardY = topPos + 200;
                guiGraphics.m_280509_(rewardX - rewardWidth/2 - 2, rewardY - 1, rewardX + rewardWidth/2 + 2, rewardY + 9, 0xE0654321);
                guiGraphics.m_280137_(this.f_96547_, reward, rewardX, rewardY, 0xD2B48C);
            }
            
            // Page indicator (if multiple)
            if (mostWantedBounties.size() > 1) {
                // Shown one-based, so index 0 of 3 bounties reads as 1 / 3.
                String pageInfo = "\u00a7f" + (currentIndex + 1) + " / " + mostWantedBounties.size();
                int pageWidth = this.f_96547_.m_92895_(pageInfo);
                int pageX = leftPos + GUI_WIDTH / 2;
                int pageY = topPos + GUI_HEIGHT - 50;
                guiGraphics.m_280509_(pageX - pageWidth/2 - 2, pageY - 1, pageX + pageWidth/2 + 2, pageY + 9, 0xE0654321);
                guiGraphics.m_280137_(this.f_96547_, pageInfo, pageX, pageY, 0xD2B48C);
            }
        }
        
        // Called last so the buttons are drawn over the panel rather than hidden under it.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }
    
    /**
     * Uses the target's live skin when the client has their PlayerInfo, and otherwise a default
     * skin chosen from the UUID, so offline targets still get a head. The 8 by 8 region at (8, 8)
     * and the overlay region at (40, 8) of the 64 by 64 sheet are each stretched to size, which
     * gives 12 screen pixels per texel at size 96.
     */
    private void renderLargePlayerHead(GuiGraphics guiGraphics, UUID playerId, String playerName, int x, int y, int size) {
        ResourceLocation skinTexture;
        
        ClientPacketListener connection = Minecraft.m_91087_().m_91403_();
        if (connection != null) {
            PlayerInfo info = connection.m_104949_(playerId);
            if (info != null) {
                skinTexture = info.m_105337_();
            } else {
                skinTexture = DefaultPlayerSkin.m_118627_(playerId);
            }
        } else {
            skinTexture = DefaultPlayerSkin.m_118627_(playerId);
        }
        
        // Draw border (black frame) - FULLY opaque
        guiGraphics.m_280509_(x - 2, y - 2, x + size + 2, y + size + 2, 0xFF000000);
        // The black rectangle reaches 2 pixels past each side, and this grey square covers its
        // middle, leaving a 2 pixel frame.
        guiGraphics.m_280509_(x, y, x + size, y + size, 0xFFC0C0C0); // Light gray background
        
        // Draw head (scaled up from 8x8 to larger size)
        guiGraphics.m_280411_(skinTexture, x, y, size, size, 8.0F, 8.0F, 8, 8, 64, 64);
        
        // Draw hat/overlay (scaled up)
        guiGraphics.m_280411_(skinTexture, x, y, size, size, 40.0F, 8.0F, 8, 8, 64, 64);
        
        // Draw pixel border effect
        guiGraphics.m_280509_(x - 2, y - 2, x + size + 2, y - 1, 0xFF000000); // Top
        guiGraphics.m_280509_(x - 2, y + size + 1, x + size + 2, y + size + 2, 0xFF000000); // Bottom
        guiGraphics.m_280509_(x - 2, y - 2, x - 1, y + size + 2, 0xFF000000); // Left
        guiGraphics.m_280509_(x + size + 1, y - 2, x + size + 2, y + size + 2, 0xFF000000); // Right
    }
    
    /**
     * Measures the row in a first pass and draws it in a second, using the same width per stack:
     * 16 for the item, 2 of gap, the count text, and 2 between stacks. The two loops must stay in
     * step or the row drifts off centre. With two stacks whose counts are 10 and 12 pixels wide,
     * the row is 28 + 2 + 30 = 60 pixels and starts at centerX - 30.
     */
    private void renderCenteredCoinReward(GuiGraphics guiGraphics, int diamonds, int centerX, int y) {
        List<LightmansCoinDisplay.CoinStack> coins = LightmansCoinDisplay.getCoinBreakdown(diamonds);
        
        // With no stacks the amount is drawn as a plain text line instead, so the reward is never
        // left blank.
        if (coins.isEmpty()) {
            // Fallback to plain diamond display
            String reward = "\u00a7f" + diamonds + " \u25c6";
            int rewardWidth = this.f_96547_.m_92895_(reward);
            guiGraphics.m_280509_(centerX - rewardWidth/2 - 2, y - 1, centerX + rewardWidth/2 + 2, y + 9, 0xE0654321);
            guiGraphics.m_280137_(this.f_96547_, reward, centerX, y, 0xD2B48C);
            return;
        }
        
        // Calculate total width needed
        int itemSize = 16;
        int spacing = 2;
        int totalWidth = 0;
        
        for (int i = 0; i < coins.size(); i++) {
            LightmansCoinDisplay.CoinStack coinStack = coins.get(i);
            String colorCode = CoinColorUtil.getColorForCoin(coinStack.itemStack.m_41720_());
            String countText = colorCode + "\u00a7l" + coinStack.count;
            int textWidth = this.f_96547_.m_92895_(countText);
            
            if (i > 0) totalWidth += spacing;
            totalWidth += itemSize + 2 + textWidth;
        }
        
        // Draw background box
        int padding = 2;
        // The box spans y - 5 to y + 11, which is 16 pixels and matches the 16 pixel items drawn
        // from y - 4.
        guiGraphics.m_280509_(centerX - totalWidth/2 - padding, y - 5, centerX + totalWidth/2 + padding, y + 11, 0xE0654321);
        
        // Render coins
        int startX = centerX - totalWidth/2;
        int currentX = startX;
        int centeredY = y - 4;
        
        for (int i = 0; i < coins.size(); i++) {
            LightmansCoinDisplay.CoinStack coinStack = coins.get(i);
            
            if (i > 0) currentX += spacing;
            
            // Draw coin item
            guiGraphics.m_280480_(coinStack.itemStack, currentX, centeredY);
            currentX += itemSize + 2;
            
            // Draw count
            String colorCode = CoinColorUtil.getColorForCoin(coinStack.itemStack.m_41720_());
            String countText = colorCode + "\u00a7l" + coinStack.count;
            // The count is offset 4 pixels down so it sits near the middle height of the 16 pixel
            // item.
            guiGraphics.m_280056_(this.f_96547_, countText, currentX, centeredY + 4, 0xD2B48C, false);
            currentX += this.f_96547_.m_92895_(countText);
        }
    }
    
    @Override
    public boolean m_7043_() {
        return false;
    }
}
