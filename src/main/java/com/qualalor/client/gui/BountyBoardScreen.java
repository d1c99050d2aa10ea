/*
 * Draws a centred bounty board from lists read from ClientBountyData, and turns left clicks on
 * rows into a ClaimBountyPacket and Hand In presses into a TurnInHeadPacket. loadBounties fills
 * allDisplayBounties with hunted bounties first and available ones after, and clamps scrollOffset.
 * m_7856_, m_88315_ and m_6375_ each walk the same window of at most five rows starting at
 * scrollOffset, with the shared row formula topPos + 45 + row * ENTRY_HEIGHT, so drawn rows, Hand
 * In buttons and click targets line up. Row state is worked out on each draw: an entry in
 * huntingBounties is shown as hunted, other rows are dimmed when any hunt is in progress or the
 * target is on cooldown, and only the rest show a reward and accept a click. Both the claim and
 * the hand-in paths call m_7379_ right after sending.
 */
package com.qualalor.client.gui;

import com.qualalor.client.ClientBountyData;
import com.qualalor.currency.CoinColorUtil;
import com.qualalor.currency.LightmansCoinDisplay;
import com.qualalor.data.Bounty;
import com.qualalor.network.ClaimBountyPacket;
import com.qualalor.network.NetworkHandler;
import com.qualalor.network.TurnInHeadPacket;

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

public class BountyBoardScreen extends Screen {

    /**
     * Panel size in pixels; leftPos and topPos centre a box of this size, and every other position
     * in the screen is an offset from those two.
     */
    private static final int GUI_WIDTH = 320;
    private static final int GUI_HEIGHT = 260;

    /**
     * Recomputed in m_7856_ as (f_96543_ - 320) / 2; for example a width of 480 gives leftPos 80,
     * and integer division drops an odd remainder.
     */
    private int leftPos;
    private int topPos;

    /**
     * Index of the first drawn entry in allDisplayBounties. loadBounties, the arrow buttons and
     * the mouse wheel keep it within 0 to size - 5, so it stays 0 while five or fewer entries
     * exist.
     */
    private int scrollOffset = 0;
    /**
     * Vertical pitch of a row. The drawn row box is ENTRY_HEIGHT - 4 = 32 pixels tall, which
     * leaves a 4-pixel gap between rows.
     */
    private static final int ENTRY_HEIGHT = 36;
    private static final int MAX_VISIBLE = 5;

    /**
     * The first two lists are replaced by whatever ClientBountyData returns. allDisplayBounties is
     * always a fresh list, so a row's index alone decides which entry it shows.
     */
    private List<Bounty> availableBounties = new ArrayList<>();
    private List<Bounty> huntingBounties = new ArrayList<>();
    private List<Bounty> allDisplayBounties = new ArrayList<>();

    /**
     * Kept as a field so m_88315_ can read its position and size and paint a custom face over it.
     */
    private Button refreshButton;

    public BountyBoardScreen() {
        super(Component.m_237113_("Bounty Board"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Placement and loadBounties run before any widget is added, because every button position
        // uses leftPos and topPos, and the arrows and Hand In buttons depend on the list size and
        // scrollOffset.
        leftPos = (f_96543_ - GUI_WIDTH) / 2;
        topPos = (f_96544_ - GUI_HEIGHT) / 2;

        loadBounties();

        // Buttons
        m_142416_(Button.m_253074_(Component.m_237113_("Leaderboard"),
                        button -> Minecraft.m_91087_().m_91152_(new LeaderboardScreen(this)))
                .m_252987_(leftPos + GUI_WIDTH / 2 - 40, topPos + 10, 80, 20).m_253136_());

        // History, Stats and Close sit 30 pixels above the panel bottom, inside the 40-pixel strip
        // left below the list area that m_88315_ fills.
        m_142416_(Button.m_253074_(Component.m_237113_("History"),
                        button -> Minecraft.m_91087_().m_91152_(new BountyHistoryScreen(this)))
                .m_252987_(leftPos + 10, topPos + GUI_HEIGHT - 30, 60, 20).m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_("Stats"),
                        button -> Minecraft.m_91087_().m_91152_(new HunterStatsScreen(this)))
                .m_252987_(leftPos + 75, topPos + GUI_HEIGHT - 30, 60, 20).m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_("Close"),
                        button -> m_7379_())
                .m_252987_(leftPos + GUI_WIDTH - 70, topPos + GUI_HEIGHT - 30, 60, 20).m_253136_());

        // Runs the same two steps as refreshBoard. Its label is painted again in m_88315_ on top
        // of a dark fill.
        refreshButton = Button.m_253074_(Component.m_237113_("🔄"),
                        button -> {
                            loadBounties();
                            m_232761_();
                        })
                .m_252987_(leftPos + 12, topPos + GUI_HEIGHT - 68, 25, 25).m_253136_();
        m_142416_(refreshButton);

        // The arrows exist only when more than five entries exist. The down arrow's bound, size -
        // 5, is the highest offset that still fills all five rows; for example, 8 entries allow
        // offsets 0 to 3.
        if (allDisplayBounties.size() > MAX_VISIBLE) {
            m_142416_(Button.m_253074_(Component.m_237113_("▲"),
                            button -> {
                                if (scrollOffset > 0) scrollOffset--;
                                m_232761_();
                            })
                    .m_252987_(leftPos + GUI_WIDTH - 30, topPos + 40, 20, 20).m_253136_());
            m_142416_(Button.m_253074_(Component.m_237113_("▼"),
                            button -> {
                                if (scrollOffset < allDisplayBounties.size() - MAX_VISIBLE) scrollOffset++;
                                m_232761_();
                            })
                    .m_252987_(leftPos + GUI_WIDTH - 30, topPos + GUI_HEIGHT - 60, 20, 20).m_253136_());
        }

        // A Hand In button is placed only for hunted rows among those visible at the scrollOffset
        // current when this runs, so a scroll rebuilds the widgets. It uses the same row formula
        // as rendering and clicking.
        int startIndex = scrollOffset;
        int endIndex = Math.min(startIndex + MAX_VISIBLE, allDisplayBounties.size());

        for (int i = startIndex; i < endIndex; i++) {
            Bounty bounty = allDisplayBounties.get(i);
            // Row numbers run from 0 to 4. With scrollOffset 2, entry 3 is row 1 at topPos + 81,
            // and its button sits 6 pixels lower at topPos + 87.
            int yPos = topPos + 45 + ((i - startIndex) * ENTRY_HEIGHT);
            boolean isHunting = huntingBounties.contains(bounty);

            // turnInHead takes no bounty, so every Hand In button sends the same request. Because
            // hunted entries come first, these buttons fill the earliest rows.
            if (isHunting) {
                m_142416_(Button.m_253074_(Component.m_237113_("Hand In"),
                                button -> turnInHead())
                        .m_252987_(leftPos + 220, yPos + 6, 50, 20).m_253136_());
            }
        }
    }

    /**
     * Called from m_7856_, from the refresh button and from refreshBoard. Concatenating hunted
     * before available puts hunted rows at the top of the board.
     */
    private void loadBounties() {
        availableBounties = ClientBountyData.getAvailableBounties();
        huntingBounties = ClientBountyData.getHuntingBounties();
        allDisplayBounties = new ArrayList<>();
        allDisplayBounties.addAll(huntingBounties);
        allDisplayBounties.addAll(availableBounties);
        // This clamps when the offset would leave rows empty. For example, a list shrinking from
        // 10 to 7 entries with offset 5 sets it to max(0, 7 - 5) = 2.
        if (scrollOffset > allDisplayBounties.size() - MAX_VISIBLE) {
            scrollOffset = Math.max(0, allDisplayBounties.size() - MAX_VISIBLE);
        }
    }

    /**
     * Does the same reload followed by m_232761_ that the refresh button does.
     */
    public void refreshBoard() {
        loadBounties();
        m_232761_();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Panels drawn after this call cover whatever it drew. The second call, before the refresh
        // face, draws over the panels.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        // Background
        graphics.m_280509_(leftPos, topPos, leftPos + GUI_WIDTH, topPos + GUI_HEIGHT, 0xE0000000);

        // Title bar
        graphics.m_280509_(leftPos, topPos, leftPos + GUI_WIDTH, topPos + 35, 0xFF1A1A2E);
        // The leading § formatting codes (gold, then bold) set the text style. Text without codes
        // uses the int colour argument.
        graphics.m_280056_(f_96547_, "§6§lBounty Board", leftPos + 10, topPos + 14, 0xFFFFFF, false);

        String countdownText = getCycleCountdown();
        // The width is measured first so that the countdown ends 10 pixels inside the right edge,
        // whatever its length.
        int countdownWidth = f_96547_.m_92895_(countdownText);
        graphics.m_280056_(f_96547_, countdownText, leftPos + GUI_WIDTH - countdownWidth - 10, topPos + 14, 0xFFFFFF, false);

        // Darker list area from topPos + 40 down to 40 pixels above the bottom. Rows start 5
        // pixels below its top edge.
        graphics.m_280509_(leftPos + 10, topPos + 40, leftPos + GUI_WIDTH - 10, topPos + GUI_HEIGHT - 40, 0xFF0F0F1E);

        if (allDisplayBounties.isEmpty()) {
            graphics.m_280137_(f_96547_, "§7No active bounties", leftPos + GUI_WIDTH / 2, topPos + 120, 0xAAAAAA);
            graphics.m_280137_(f_96547_, "§8Check back later", leftPos + GUI_WIDTH / 2, topPos + 135, 0x888888);
        } else {
            int startIndex = scrollOffset;
            int endIndex = Math.min(startIndex + MAX_VISIBLE, allDisplayBounties.size());
            for (int i = startIndex; i < endIndex; i++) {
                Bounty bounty = allDisplayBounties.get(i);
                int yPos = topPos + 45 + ((i - startIndex) * ENTRY_HEIGHT);
                // contains relies on Bounty's equals, so hunted status follows however Bounty
                // defines equality.
                boolean isHunting = huntingBounties.contains(bounty);
                renderBountyEntry(graphics, bounty, leftPos + 15, yPos, mouseX, mouseY, isHunting);
            }
            // The hints follow the same bounds as the arrows. For example, 8 entries at offset 3
            // show only the upper hint, because 3 + 5 is not less than 8.
            if (scrollOffset > 0) graphics.m_280137_(f_96547_, "§7▲ More above ▲", leftPos + GUI_WIDTH / 2 - 15, topPos + 42, 0xFFFFFF);
            if (scrollOffset + MAX_VISIBLE < allDisplayBounties.size()) graphics.m_280137_(f_96547_, "§7▼ More below ▼", leftPos + GUI_WIDTH / 2 - 15, topPos + GUI_HEIGHT - 45, 0xFFFFFF);
        }

        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        // The null check covers a draw before m_7856_ has assigned refreshButton. Hover here uses
        // half-open bounds, so the pixel at x + width is outside.
        if (refreshButton != null) {
            int buttonX = refreshButton.m_252754_();
            int buttonY = refreshButton.m_252907_();
            int buttonWidth = refreshButton.m_5711_();
            int buttonHeight = refreshButton.m_93694_();
            graphics.m_280509_(buttonX, buttonY, buttonX + buttonWidth, buttonY + buttonHeight, 0x99000000);
            boolean hovered = mouseX >= buttonX && mouseX < buttonX + buttonWidth && mouseY >= buttonY && mouseY < buttonY + buttonHeight;
            int borderColor = hovered ? 0xFFFFFFFF : 0xAA888888;
            graphics.m_280509_(buttonX, buttonY, buttonX + buttonWidth, buttonY + 1, borderColor);
            graphics.m_280509_(buttonX, buttonY + buttonHeight - 1, buttonX + buttonWidth, buttonY + buttonHeight, borderColor);
            graphics.m_280509_(buttonX, buttonY, buttonX + 1, buttonY + buttonHeight, borderColor);
            graphics.m_280509_(buttonX + buttonWidth - 1, buttonY, buttonX + buttonWidth, buttonY + buttonHeight, borderColor);
            String refreshSymbol = "🔄";
            int textWidth = f_96547_.m_92895_(refreshSymbol);
            // (buttonHeight - 8) / 2 centres an 8-pixel line vertically; with a height of 25 it
            // places the symbol 8 pixels down.
            graphics.m_280056_(f_96547_, refreshSymbol, buttonX + (buttonWidth - textWidth) / 2, buttonY + (buttonHeight - 8) / 2, hovered ? 0xFFFFFFFF : 0xAAFFFFFF, false);
        }
    }

    private String getCycleCountdown() {
        return "§7Next: " + ClientBountyData.getFormattedCycleTimeRemaining();
    }

    private void renderBountyEntry(GuiGraphics graphics, Bounty bounty, int x, int y, int mouseX, int mouseY, boolean isHunting) {
        // With no local player, onCooldown below is false for every row in this draw.
        UUID currentPlayerId = Minecraft.m_91087_().f_91074_ != null ? Minecraft.m_91087_().f_91074_.m_20148_() : null;

        // Check if on cooldown (don't count if hunting this one)
        boolean onCooldown = !isHunting && currentPlayerId != null &&
                ClientBountyData.isOnCooldown(bounty.getTargetId());

        // Check if grayed out (hunting another player)
        boolean isCurrentlyHuntingOther = !huntingBounties.isEmpty() && !isHunting;

        // Hover matches the drawn box with both edges included, so it covers 271 by 33 positions.
        // It is forced false for dimmed rows, so they never highlight or show the claim hint.
        boolean hovered = !onCooldown && !isCurrentlyHuntingOther &&
                mouseX >= x && mouseX <= x + 270 &&
                mouseY >= y && mouseY <= y + ENTRY_HEIGHT - 4;

        int bgColor;
        // Hunted takes precedence. onCooldown and isCurrentlyHuntingOther both require !isHunting,
        // so a hunted row is never dimmed.
        if (isHunting) {
            bgColor = 0x502A5F2A;
        } else if (onCooldown || isCurrentlyHuntingOther) {
            bgColor = 0x40404040; // Gray - unavailable
        } else {
            bgColor = hovered ? 0x50FFFFFF : 0x30FFFFFF;
        }
        graphics.m_280509_(x, y, x + 270, y + ENTRY_HEIGHT - 4, bgColor);

        int borderColor = getDifficultyColor(bounty.getDifficulty());
        if (onCooldown || isCurrentlyHuntingOther) {
            // Keeps the tier's RGB and replaces its alpha with 0x40; for example, HARD 0xFFFFAA00
            // becomes 0x40FFAA00.
            borderColor = (borderColor & 0x00FFFFFF) | 0x40000000; // Very faded
        }
        graphics.m_280509_(x, y, x + 3, y + ENTRY_HEIGHT - 4, borderColor);

        // A 28-pixel head sits 2 pixels down inside the 32-pixel row box, after the 3-pixel tier
        // stripe.
        int headX = x + 6;
        int headY = y + 2;
        int headSize = 28;

        // Render heads with grayed status
        renderPlayerHead(graphics, bounty.getTargetId(), bounty.getTargetName(), headX, headY, headSize, onCooldown || isCurrentlyHuntingOther);

        // The text column starts at headX + 32 = x + 38.
        int textStartX = headX + headSize + 4;

        String difficultyPrefix = getDifficultyPrefix(bounty.getDifficulty());
        graphics.m_280056_(f_96547_, difficultyPrefix + "§l" + bounty.getTargetName(), textStartX, y + 4,
                (onCooldown || isCurrentlyHuntingOther) ? 0x808080 : 0xFFFFFF, false);

        graphics.m_280056_(f_96547_, bounty.getDifficulty().getDisplayName(), textStartX, y + 16,
                (onCooldown || isCurrentlyHuntingOther) ? 0x808080 : 0xFFFFFF, false);

        if (isHunting) {
            String huntingText = "§a§lHUNTING";
            int huntingWidth = f_96547_.m_92895_(huntingText);
            // Centres HUNTING between the text column and x + 205. With rows at leftPos + 15, that
            // point is leftPos + 220, the left edge of the Hand In button.
            int buttonX = x + 220 - 15;
            int centerX = (textStartX + buttonX) / 2 - huntingWidth / 2;
            int centerY = y + ENTRY_HEIGHT / 2 - 3;
            graphics.m_280056_(f_96547_, huntingText, centerX, centerY, 0xFFFFFF, false);
        } else if (onCooldown) {
            // Show cooldown timer centered
            String cooldownText = "§c" + ClientBountyData.getFormattedCooldown(bounty.getTargetId());
            int cooldownWidth = f_96547_.m_92895_(cooldownText);
            // Cooldown and restriction text are centred on x + 135, the middle of the 270-pixel
            // row, at y + 15.
            int centerX = x + 135 - cooldownWidth / 2;
            int centerY = y + ENTRY_HEIGHT / 2 - 3;
            graphics.m_280056_(f_96547_, cooldownText, centerX, centerY, 0xFFFFFF, false);
        } else if (isCurrentlyHuntingOther) {
            // Show "already hunting" message
            String restrictionText = "§7One hunt per cycle";
            int restrictionWidth = f_96547_.m_92895_(restrictionText);
            int centerX = x + 135 - restrictionWidth / 2;
            int centerY = y + ENTRY_HEIGHT / 2 - 3;
            graphics.m_280056_(f_96547_, restrictionText, centerX, centerY, 0xFFFFFF, false);
        } else {
            // Both reward branches right-align against x + 262, 8 pixels inside the row's right
            // edge.
            if (LightmansCoinDisplay.shouldDisplayCoins()) {
                renderCoinReward(graphics, bounty.getCurrentReward(), x + 270 - 8, y + 6, bounty.getDefeatsCount());
            } else {
                String rewardText = "§6§l" + bounty.getCurrentReward() + " ◆";
                int rewardWidth = f_96547_.m_92895_(rewardText);
                graphics.m_280056_(f_96547_, rewardText, x + 270 - rewardWidth - 8, y + 6, 0xFFFFFF, false);

                if (bounty.getDefeatsCount() > 0) {
                    // The bonus is the difference between current and base reward; for example,
                    // current 15 and base 10 print "+5 bonus". It is shown only when
                    // getDefeatsCount() is above 0.
                    String bonusText = "§c+" + (bounty.getCurrentReward() - bounty.getBaseReward()) + " bonus";
                    int bonusWidth = f_96547_.m_92895_(bonusText);
                    graphics.m_280056_(f_96547_, bonusText, x + 270 - bonusWidth - 8, y + 18, 0xFFFFFF, false);
                }
            }

            if (hovered) {
                String hoverText = "§e§l» Click to claim «";
                int hoverWidth = f_96547_.m_92895_(hoverText);
                // The final true argument draws the claim hint with a shadow, 14 pixels above the
                // row bottom.
                graphics.m_280056_(f_96547_, hoverText, x + 135 - hoverWidth / 2, y + ENTRY_HEIGHT - 14, 0xFFFFFF, true);
            }
        }
    }

    /**
     * Right-aligns a row of coin icons, each followed by its bold count, and falls back to plain
     * text when the breakdown is empty.
     */
    private void renderCoinReward(GuiGraphics graphics, int diamondAmount, int rightX, int topY, int defeatsCount) {
        List<LightmansCoinDisplay.CoinStack> breakdown = LightmansCoinDisplay.getCoinBreakdown(diamondAmount);
        if (breakdown.isEmpty()) {
            String rewardText = "§6§l" + diamondAmount + " ◆";
            int rewardWidth = f_96547_.m_92895_(rewardText);
            graphics.m_280056_(f_96547_, rewardText, rightX - rewardWidth, topY, 0xFFFFFF, false);
            return;
        }
        int coinSize = 16;
        int spacing = 2;
        int totalWidth = 0;
        // First pass sums widths. Each stack takes 16 + 2 + text width, plus 2 between stacks; for
        // example, text widths 10 and 6 give 28 + 2 + 24 = 54, so drawing starts at rightX - 54.
        for (int i = 0; i < breakdown.size(); i++) {
            LightmansCoinDisplay.CoinStack coinStack = breakdown.get(i);
            String color = CoinColorUtil.getColorForCoin(coinStack.itemStack.m_41720_());
            String countText = color + "§l" + coinStack.count;
            int textWidth = f_96547_.m_92895_(countText);
            if (i > 0) totalWidth += spacing;
            totalWidth += coinSize + 2 + textWidth;
        }
        int maxWidth = 120;
        int startX = rightX - totalWidth;
        // A total over 120 starts drawing at rightX - 120, so the row runs to the right past
        // rightX instead of further left.
        if (totalWidth > maxWidth) startX = rightX - maxWidth;
        int currentX = startX;
        for (int i = 0; i < breakdown.size(); i++) {
            LightmansCoinDisplay.CoinStack coinStack = breakdown.get(i);
            if (i > 0) currentX += spacing;
            graphics.m_280480_(coinStack.itemStack, currentX, topY);
            currentX += coinSize + 2;
            String color = CoinColorUtil.getColorForCoin(coinStack.itemStack.m_41720_());
            String countText = color + "§l" + coinStack.count;
            // Counts are drawn 4 pixels below the icon top to sit beside the 16-pixel icon.
            graphics.m_280056_(f_96547_, countText, currentX, topY + 4, 0xFFFFFF, false);
            currentX += f_96547_.m_92895_(countText);
        }
        if (defeatsCount > 0) {
            String bonusText = "§c+bonus";
            int bonusWidth = f_96547_.m_92895_(bonusText);
            graphics.m_280056_(f_96547_, bonusText, rightX - bonusWidth, topY + 12, 0xFFFFFF, false);
        }
    }

    /**
     * Uses the skin from the connection's player list when the target is listed, and otherwise the
     * DefaultPlayerSkin for the UUID, so unlisted targets still get a face. Dimming changes only
     * the background and border colours.
     */
    private void renderPlayerHead(GuiGraphics graphics, UUID playerId, String playerName, int x, int y, int size, boolean dimmed) {
        ClientPacketListener connection = Minecraft.m_91087_().m_91403_();
        ResourceLocation skinLocation;
        if (connection != null) {
            PlayerInfo info = connection.m_104949_(playerId);
            if (info != null) {
                skinLocation = info.m_105337_();
            } else {
                skinLocation = DefaultPlayerSkin.m_118627_(playerId);
            }
        } else {
            skinLocation = DefaultPlayerSkin.m_118627_(playerId);
        }
        int bgColor = dimmed ? 0x80202020 : 0xFF202020;
        graphics.m_280509_(x, y, x + size, y + size, bgColor);
        // Draws the 8x8 face at (8,8) and then the overlay layer at (40,8) of the standard 64x64
        // skin layout, each scaled to size. The overlay is drawn second so it covers the face.
        graphics.m_280411_(skinLocation, x, y, size, size, 8.0F, 8.0F, 8, 8, 64, 64);
        graphics.m_280411_(skinLocation, x, y, size, size, 40.0F, 8.0F, 8, 8, 64, 64);
        int borderColor = dimmed ? 0x80FFFFFF : 0xFFFFFFFF;
        graphics.m_280509_(x, y, x + size, y + 1, borderColor);
        graphics.m_280509_(x, y + size - 1, x + size, y + size, borderColor);
        graphics.m_280509_(x, y, x + 1, y + size, borderColor);
        graphics.m_280509_(x + size - 1, y, x + size, y + size, borderColor);
    }

    /**
     * A switch expression over the enum with no default must be exhaustive, so a new tier fails to
     * compile here until a case is added.
     */
    private int getDifficultyColor(Bounty.DifficultyTier difficulty) {
        return switch (difficulty) {
            case EASY -> 0xFF55FF55;
            case MEDIUM -> 0xFFFFFF55;
            case HARD -> 0xFFFFAA00;
            case DANGEROUS -> 0xFFFF5555;
            case MOST_WANTED -> 0xFFAA0000;
        };
    }

    /**
     * Kept in step with getDifficultyColor: this prefix colours the name text, while the int
     * colours the left stripe.
     */
    private String getDifficultyPrefix(Bounty.DifficultyTier difficulty) {
        return switch (difficulty) {
            case EASY -> "§a";
            case MEDIUM -> "§e";
            case HARD -> "§6";
            case DANGEROUS -> "§c";
            case MOST_WANTED -> "§4";
        };
    }

    /**
     * Only the left button (0) is handled. A click claims the first visible row that is not hunted
     * and not on cooldown, while no hunt is in progress, and only in the left 200 pixels of the
     * row box. All other clicks, including on the rightmost 70 pixels of a row, fall through to
     * super.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            int startIndex = scrollOffset;
            int endIndex = Math.min(startIndex + MAX_VISIBLE, allDisplayBounties.size());
            boolean isCurrentlyHunting = !huntingBounties.isEmpty();

            for (int i = startIndex; i < endIndex; i++) {
                Bounty bounty = allDisplayBounties.get(i);
                int x = leftPos + 15;
                int y = topPos + 45 + ((i - startIndex) * ENTRY_HEIGHT);
                boolean isHuntingThis = huntingBounties.contains(bounty);
                boolean onCooldown = ClientBountyData.isOnCooldown(bounty.getTargetId());

                // Don't allow clicking if hunting this one, on cooldown, or already hunting another
                if (!isHuntingThis && !onCooldown && !isCurrentlyHunting &&
                        mouseX >= x && mouseX <= x + 270 &&
                        mouseY >= y && mouseY <= y + ENTRY_HEIGHT - 4) {
                    if (mouseX < x + 200) {
                        claimBounty(bounty);
                        return true;
                    }
                }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Sends only the target's UUID, and m_7379_ runs right after sending without waiting for any
     * reply.
     */
    private void claimBounty(Bounty bounty) {
        NetworkHandler.sendToServer(new ClaimBountyPacket(bounty.getTargetId()));
        m_7379_();
    }

    /**
     * The chat line is shown only when a local player exists, and m_7379_ runs in either case.
     */
    private void turnInHead() {
        NetworkHandler.sendToServer(new TurnInHeadPacket());
        if (f_96541_.f_91074_ != null) {
            f_96541_.f_91074_.m_5661_(
                    Component.m_237113_("§6Attempting to turn in bounty head..."),
                    false
            );
        }
        m_7379_();
    }

    /**
     * A positive delta moves up one row; any other value, zero included, moves down one. Both
     * moves are clamped to 0 to size - 5, and the event is consumed only when scrolling is
     * possible.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double scrollDelta) {
        if (allDisplayBounties.size() > MAX_VISIBLE) {
            if (scrollDelta > 0) {
                scrollOffset = Math.max(0, scrollOffset - 1);
            } else {
                scrollOffset = Math.min(allDisplayBounties.size() - MAX_VISIBLE, scrollOffset + 1);
            }
            m_232761_();
            return true;
        }
        return super.m_6050_(mouseX, mouseY, scrollDelta);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
