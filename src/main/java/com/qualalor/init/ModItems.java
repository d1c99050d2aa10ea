/*
 * Registers a BlockItem with default Item.Properties for each ModBlocks entry, reusing the same
 * three names so block and item share an id; each supplier calls get() on the matching block
 * entry, so it can only run once blocks have been registered.
 */
package com.qualalor.init;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModItems {
    
    public static final DeferredRegister<Item> ITEMS = 
        DeferredRegister.create(ForgeRegistries.ITEMS, "qualalor");
    
    public static final RegistryObject<Item> BOUNTY_BOARD = ITEMS.register("bounty_board",
        () -> new BlockItem(ModBlocks.BOUNTY_BOARD.get(), new Item.Properties()));
    
    public static final RegistryObject<Item> BOUNTY_BOARD_THIN = ITEMS.register("bounty_board_thin",
        () -> new BlockItem(ModBlocks.BOUNTY_BOARD_THIN.get(), new Item.Properties()));
    
    public static final RegistryObject<Item> MOST_WANTED_POSTER = ITEMS.register("most_wanted_poster",
        () -> new BlockItem(ModBlocks.MOST_WANTED_POSTER.get(), new Item.Properties()));
}
