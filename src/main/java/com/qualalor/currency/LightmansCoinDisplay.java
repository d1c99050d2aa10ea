package com.qualalor.currency;

import com.qualalor.QualaLor;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * Utility class to display Lightman's Currency coin breakdown in tooltips
 * If LC integration is detected, shows actual coin items instead of "X ◆"
 */
public class LightmansCoinDisplay {

    /**
     * Represents a coin item stack with count
     */
    public static class CoinStack {
        /**
         * The count is kept here rather than in the stack, which getCoinBreakdown builds from the
         * coin item alone.
         */
        public final ItemStack itemStack;
        public final int count;

        public CoinStack(ItemStack itemStack, int count) {
            this.itemStack = itemStack;
            this.count = count;
        }
    }

    /**
     * Get a breakdown of coins for a reward amount
     * Shows the actual coin items and counts (e.g., 2× Gold Coin, 7× Copper Coin)
     * @param diamondAmount The reward amount in diamond equivalent
     * @return List of coin item stacks with counts, or empty if LC not available
     */
    public static List<CoinStack> getCoinBreakdown(long diamondAmount) {
        List<CoinStack> breakdown = new ArrayList<>();

        // Check if LC is available
        if (!shouldDisplayCoins()) {
            // An empty list tells callers to fall back to the diamond display.
            return breakdown; // Return empty, use fallback display
        }

        try {
            CurrencyManager manager = CurrencyManager.getInstance();
            ICurrencyHandler handler = manager.getActiveHandler();

            // Also empty when the LC classes exist but the active handler is vanilla, for example
            // with currency.system=vanilla.
            if (handler instanceof LightmansCurrencyHandler lcHandler) {
                List<LightmansCurrencyHandler.CoinDisplayInfo> coinInfo = lcHandler.getCoinBreakdownForDisplay(diamondAmount);

                for (LightmansCurrencyHandler.CoinDisplayInfo info : coinInfo) {
                    breakdown.add(new CoinStack(new ItemStack(info.coin), info.count));
                }
            }
        } catch (Exception e) {
            // The error is logged and not rethrown. Entries added before the failure are still
            // returned.
            QualaLor.LOGGER.error("[Coin Display] Failed to get coin breakdown", e);
        }

        return breakdown;
    }

    /**
     * Check if we should display coins instead of diamonds
     * @return true if Lightman's Currency is available and should be displayed
     */
    public static boolean shouldDisplayCoins() {
        // Probes by class name, so nothing from LC is referenced when it is absent. Class.forName
        // also initializes each class it finds.
        try {
            // Check if the CoinAPI classes exist
            Class.forName("io.github.lightman314.lightmanscurrency.api.money.coins.CoinAPI");
            Class.forName("io.github.lightman314.lightmanscurrency.api.money.value.builtin.CoinValue");
            return true; // LC API classes found, we're good to go
        } catch (ClassNotFoundException e) {
            return false; // Classes not found, use fallback ◆ display
        }
    }

    /**
     * Create a formatted text component showing coin breakdown with colors
     * @param diamondAmount The reward amount in diamond equivalent
     * @return Formatted string like "2× Gold Coin 4× Copper Coin" or "50 ◆" if LC not available
     */
    public static String getBreakdownText(long diamondAmount) {
        List<CoinStack> breakdown = getCoinBreakdown(diamondAmount);

        // Empty covers LC classes missing, a non-LC active handler, or a failed lookup.
        if (breakdown.isEmpty()) {
            return diamondAmount + " ◆"; // Fallback to diamond symbol
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < breakdown.size(); i++) {
            CoinStack stack = breakdown.get(i);
            if (i > 0) {
                sb.append(" ");
            }

            // Get coin name with color code
            String color = CoinColorUtil.getColorForCoin(stack.itemStack.m_41720_());
            // The reset after the count makes the coin name use the default color. Entries are
            // joined with single spaces.
            sb.append(color)
                    .append(stack.count)
                    .append("× §r") // Reset color
                    .append(stack.itemStack.m_41786_().getString());
        }

        return sb.toString();
    }

    /**
     * Simple text format for chat messages
     * Shows shortened coin names in their colors
     * @param diamondAmount The reward amount in diamond equivalent
     * @return Formatted string with colors like "2 Gold 4 Copper"
     */
    public static String formatCoinsForChat(long diamondAmount) {
        // Checked before the manager lookup. This fallback is gold-colored, unlike the uncolored
        // fallback in getBreakdownText.
        if (!shouldDisplayCoins()) {
            return "§6" + diamondAmount + " ◆"; // Gold color + diamond
        }

        List<CoinStack> breakdown = getCoinBreakdown(diamondAmount);

        if (breakdown.isEmpty()) {
            return "§6" + diamondAmount + " ◆";
        }

        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < breakdown.size(); i++) {
            CoinStack stack = breakdown.get(i);
            if (i > 0) {
                sb.append(" ");
            }

            // Get coin color and name
            String color = CoinColorUtil.getColorForCoin(stack.itemStack.m_41720_());
            // Both replacements strip the word on either side, so "Gold Coin" becomes "Gold". A
            // name without it is kept whole.
            String coinName = stack.itemStack.m_41786_().getString();

            // Shorten the name (remove "Coin" suffix if present)
            coinName = coinName.replace(" Coin", "").replace("Coin ", "");

            // No reset code is appended, so the last coin's color carries into any text added
            // after this string.
            sb.append(color)
                    .append(stack.count)
                    .append(" ")
                    .append(coinName);
        }

        return sb.toString();
    }
}
