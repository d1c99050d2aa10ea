// Stand-in for Minecraft's ListTag (host): a list of tags.
package net.minecraft.nbt;

import java.util.ArrayList;

/**
 * Mixed tag types are accepted; Minecraft's ListTag refuses them.
 */
public class ListTag extends ArrayList<Tag> implements Tag {
    public CompoundTag m_128728_(int index) {
        return index >= 0 && index < size() && get(index) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag tag : this) copy.add(tag.copy());
        return copy;
    }
}
