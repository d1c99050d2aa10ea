// Stand-in for Minecraft's Item (host): an item kind with a description.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class Item {
    private final String description;

    public Item(Item.Properties properties) {
        this(properties, null);
    }

    /** Stand-in: an item with a fixed description, such as a coin's "Copper Coin". */
    public Item(Item.Properties properties, String description) {
        this.description = description;
    }

    /** The description; without one given, the registry id's path in words ("player_head" gives "Player Head"). */
    public Component m_41466_() {
        if (description != null) return Component.m_237113_(description);
        ResourceLocation id = BuiltInRegistries.f_257033_.getKey(this);
        if (id == null) return Component.m_237113_("Item");
        StringBuilder words = new StringBuilder();
        for (String word : id.path().split("_")) {
            if (word.isEmpty()) continue;
            if (words.length() > 0) words.append(' ');
            words.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return Component.m_237113_(words.toString());
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.f_257033_.getKey(this);
        return id == null ? "item" : id.toString();
    }

    public static class Properties {
    }
}
