// Stand-in for Minecraft's Slot (host): one slot of a container in a menu.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Slot {
    public final Container f_40218_;
    private final int index;

    public Slot(Container container, int index) {
        this.f_40218_ = container;
        this.index = index;
    }

    public ItemStack m_7993_() { return f_40218_.m_8020_(index); }
    public void m_5852_(ItemStack stack) { f_40218_.m_6836_(index, stack); }
}
