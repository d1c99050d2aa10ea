// Stand-in for Minecraft's Items (host): the vanilla items the mod names.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Items {
    public static final Item f_41852_ = register("air");
    public static final Item f_42680_ = register("player_head");
    public static final Item f_42415_ = register("diamond");
    public static final Item CHEST = register("chest");

    private static Item register(String name) {
        // Plain Items; Minecraft's chest and player head are block items.
        Item item = new Item(new Item.Properties());
        BuiltInRegistries.f_257033_.register(new ResourceLocation("minecraft", name), item);
        return item;
    }
}
