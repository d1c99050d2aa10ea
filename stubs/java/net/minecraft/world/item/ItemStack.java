// Stand-in for Minecraft's ItemStack (host): an item, a count and an optional tag.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

public class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack(Items.f_41852_, 0);

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean m_150930_(Item other) { return item == other; }
    public boolean m_41782_() { return tag != null; }
    public CompoundTag m_41783_() { return tag; }
    public boolean m_41619_() { return item == Items.f_41852_ || count <= 0; }
    public int m_41613_() { return m_41619_() ? 0 : count; }
    public Item m_41720_() { return m_41619_() ? Items.f_41852_ : item; }

    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        copy.tag = tag == null ? null : tag.copy();
        return copy;
    }

    /**
     * A null name throws here; Minecraft's setHoverName removes the Name instead.
     */
    public ItemStack m_41714_(Component name) {
        CompoundTag display = m_41784_().m_128469_("display");
        display.m_128359_("Name", Component.Serializer.m_130703_(name));
        tag.m_128365_("display", display);
        return this;
    }

    public Component m_41786_() {
        CompoundTag display = tag == null ? null : tag.m_128469_("display");
        // A bad Name value throws here, unlike Minecraft, which drops it and falls back to the
        // item's name.
        if (display != null && display.m_128441_("Name")) return Component.Serializer.fromJson(display.m_128461_("Name"));
        return item.m_41466_();
    }

    /** Stand-in: setCount. */
    public void setCount(int count) { this.count = count; }

    /** Stand-in: the largest stack, 64 for every item here. */
    public int getMaxStackSize() { return 64; }

    @Override
    public String toString() {
        return count + " " + item;
    }
}
