// Stand-in for Minecraft's DimensionDataStorage (host): saved data by name, kept in memory
// for the life of the server; save writes each to a tag and load reads it back.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> saved = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        T data = (T) cache.get(name);
        if (data == null) {
            data = saved.containsKey(name) ? load.apply(saved.get(name)) : create.get();
            cache.put(name, data);
        }
        return data;
    }

    /** Stand-in: saves every data to its tag and forgets the loaded objects, as a world save and reload would. */
    public void saveAndUnload() {
        cache.forEach((name, data) -> saved.put(name, data.m_7176_(new CompoundTag())));
        cache.clear();
    }
}
