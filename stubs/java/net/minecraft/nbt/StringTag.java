// Stand-in for Minecraft's StringTag (host).
package net.minecraft.nbt;

/**
 * No null check, unlike Minecraft.
 */
public record StringTag(String value) implements Tag {
    public static StringTag m_129297_(String value) {
        return new StringTag(value);
    }

    public String getAsString() {
        return value;
    }

    @Override
    public Tag copy() {
        return this;
    }
}
