// Stand-in for Lightman's Currency's ChainData (optional mod): the main coin chain, whose coins it registers on first use.
package io.github.lightman314.lightmanscurrency.api.money.coins.data;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class ChainData {
    private static final ChainData MAIN = new ChainData();

    // Coin item -> copper value, largest coin first.
    private final Map<Item, Long> values = new LinkedHashMap<>();

    private ChainData() {
        coin("coin_netherite", "Netherite Coin", 100000);
        coin("coin_diamond", "Diamond Coin", 10000);
        coin("coin_emerald", "Emerald Coin", 1000);
        coin("coin_gold", "Gold Coin", 100);
        coin("coin_iron", "Iron Coin", 10);
        coin("coin_copper", "Copper Coin", 1);
    }

    private void coin(String id, String description, long copper) {
        Item item = new Item(new Item.Properties(), description);
        BuiltInRegistries.f_257033_.register(new ResourceLocation("lightmanscurrency", id), item);
        values.put(item, copper);
    }

    public static ChainData main() {
        return MAIN;
    }

    // Stand-in: the coins with their copper values, largest first.
    public Map<Item, Long> coins() {
        return values;
    }

    // Copper value of the coin, 0 for an item that is not a coin of this chain.
    public long getCoreValue(Item item) {
        return values.getOrDefault(item, 0L);
    }
}
