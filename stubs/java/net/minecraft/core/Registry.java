// Stand-in for Minecraft's Registry (host): ids to values, in registration order.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.IForgeRegistry;

public class Registry<T> implements IForgeRegistry<T> {
    private final Map<ResourceLocation, T> entries = new LinkedHashMap<>();
    private final Supplier<T> fallback;

    public Registry(Supplier<T> fallback) {
        this.fallback = fallback;
    }

    public T m_7745_(ResourceLocation id) {
        T value = entries.get(id);
        return value != null || fallback == null ? value : fallback.get();
    }

    public void register(ResourceLocation id, T value) {
        entries.put(id, value);
    }

    public ResourceLocation getKey(T value) {
        for (Map.Entry<ResourceLocation, T> entry : entries.entrySet()) {
            if (entry.getValue() == value) return entry.getKey();
        }
        // Unknown values give null even for the item registry; Minecraft's defaulted registries
        // return their default id instead.
        return null;
    }
}
