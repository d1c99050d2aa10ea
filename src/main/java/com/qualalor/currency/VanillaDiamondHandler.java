package com.qualalor.currency;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Fallback currency implementation.
 * Always gives vanilla diamonds as reward (or nothing if amount is 0 or less).
 */
public class VanillaDiamondHandler implements ICurrencyHandler {
    
    @Override
    public boolean giveReward(ServerPlayer player, int diamondAmount) {
        if (diamondAmount <= 0) {
            return false;
        }
        
        // Give vanilla diamonds
        ItemStack diamonds = new ItemStack(Items.f_42415_, diamondAmount);
        
        // Try to add to inventory
        if (!player.m_150109_().m_36054_(diamonds)) {
            // If inventory is full, drop it
            player.m_36176_(diamonds, false);
        }
        
        // Returns true whether the stack was added or dropped.
        return true;
    }
    
    @Override
    public boolean isAvailable() {
        return true; // Always available as fallback
    }
    
    @Override
    public String getName() {
        return "Vanilla Diamonds";
    }
    
    @Override
    public String getInfo() {
        return "Vanilla Diamonds (always available)";
    }
}
