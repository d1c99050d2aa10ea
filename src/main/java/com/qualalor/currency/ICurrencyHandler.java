package com.qualalor.currency;

import net.minecraft.server.level.ServerPlayer;

/**
 * Interface for handling different currency systems in bounty rewards
 */
public interface ICurrencyHandler {

    /**
     * Give a reward to a player
     * @param player The player to receive the reward
     * @param amountInDiamonds The reward amount in diamond equivalents
     * @return true if the reward was successfully given, false otherwise
     */
    boolean giveReward(ServerPlayer player, int amountInDiamonds);

    /**
     * Check if this currency system is available
     * @return true if the mod/system is loaded and ready
     */
    boolean isAvailable();

    /**
     * Get the name of this currency system
     * @return A human-readable name (e.g., "Vanilla Diamonds", "Lightman's Currency")
     */
    String getName();

    /**
     * Get additional information about this currency system
     * @return Additional info like exchange rates; defaults to the name
     */
    default String getInfo() {
        // Handlers may override this to add details such as exchange rates. CurrencyManager logs
        // this value on initialize, finalize and reload.
        return getName();
    }
}
