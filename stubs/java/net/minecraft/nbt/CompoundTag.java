// Stand-in for Minecraft's CompoundTag (host): named values; an absent key reads as "" / 0 / false / empty.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    /**
     * Keeps the UUID object; Minecraft stores four ints.
     */
    public void m_128362_(String key, UUID value) { values.put(key, value); }
    public void m_128359_(String key, String value) { values.put(key, value); }
    public void m_128356_(String key, long value) { values.put(key, value); }
    public void m_128405_(String key, int value) { values.put(key, value); }
    public void m_128379_(String key, boolean value) { values.put(key, value); }
    /**
     * Returns the new tag; Minecraft returns the replaced one.
     */
    public Tag m_128365_(String key, Tag value) { values.put(key, value); return value; }

    public boolean m_128441_(String key) { return values.containsKey(key); }
    public UUID m_128342_(String key) { return (UUID) values.get(key); }
    public String m_128461_(String key) { return values.get(key) instanceof String s ? s : ""; }
    public long m_128454_(String key) { return values.get(key) instanceof Number n ? n.longValue() : 0L; }
    public int m_128451_(String key) { return values.get(key) instanceof Number n ? n.intValue() : 0; }
    public boolean m_128471_(String key) { return values.get(key) instanceof Boolean b && b; }
    public CompoundTag m_128469_(String key) { return values.get(key) instanceof CompoundTag t ? t : new CompoundTag(); }
    /**
     * Ignores the type; Minecraft gives an empty list when a non-empty list's elements differ from
     * it.
     */
    public ListTag m_128437_(String key, int type) { return values.get(key) instanceof ListTag t ? t : new ListTag(); }
    public Set<String> m_128431_() { return values.keySet(); }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        values.forEach((k, v) -> copy.values.put(k, v instanceof Tag t ? t.copy() : v));
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag other && values.equals(other.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
