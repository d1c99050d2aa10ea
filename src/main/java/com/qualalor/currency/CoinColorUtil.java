package com.qualalor.currency;

import net.minecraft.world.item.Item;

/**
 * Utility class for getting appropriate colors for Lightman's Currency coins
 * Provides consistent color coding across tooltips and chat messages
 */
public class CoinColorUtil {

    /**
     * Get Minecraft color code for a coin type
     * @param coin The coin item
     * @return Minecraft color code (e.g., "§c" for copper/red, "§a" for emerald/green)
     */
    public static String getColorForCoin(Item coin) {
        // Matching is on the item's toString() text, and the first word that matches decides the
        // color. A coin whose text holds none of these words gets white.
        String coinName = coin.toString().toLowerCase();

        // Check for specific coin types
        if (coinName.contains("gold")) {
            return "§6"; // Gold color
        } else if (coinName.contains("iron")) {
            return "§7"; // Light gray
        } else if (coinName.contains("copper")) {
            return "§c"; // Light red
        } else if (coinName.contains("emerald")) {
            return "§a"; // Green
        } else if (coinName.contains("diamond")) {
            return "§b"; // Cyan/aqua
        } else if (coinName.contains("netherite")) {
            return "§8"; // Dark gray
        }

        return "§f"; // Default white
    }
}
