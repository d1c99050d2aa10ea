// Stand-in for Minecraft's player Inventory (host): 36 slots.
package net.minecraft.world.entity.player;

import java.util.Objects;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public class Inventory extends SimpleContainer {
    public Inventory() {
        super(36);
    }

    /** add: merges into matching stacks, then empty slots; true when it all fit. What fit leaves the stack. */
    public boolean m_36054_(ItemStack stack) {
        for (int i = 0; i < m_6643_() && !stack.m_41619_(); i++) {
            ItemStack slot = m_8020_(i);
            if (!slot.m_41619_() && slot.m_41720_() == stack.m_41720_() && Objects.equals(slot.m_41783_(), stack.m_41783_())) {
                int moved = Math.min(stack.m_41613_(), slot.getMaxStackSize() - slot.m_41613_());
                slot.setCount(slot.m_41613_() + moved);
                stack.setCount(stack.m_41613_() - moved);
            }
        }
        for (int i = 0; i < m_6643_() && !stack.m_41619_(); i++) {
            if (m_8020_(i).m_41619_()) {
                int moved = Math.min(stack.m_41613_(), stack.getMaxStackSize());
                ItemStack placed = stack.m_41777_();
                placed.setCount(moved);
                m_6836_(i, placed);
                stack.setCount(stack.m_41613_() - moved);
            }
        }
        return stack.m_41619_();
    }

    /** Stand-in: how many of an item the inventory holds. */
    public int count(net.minecraft.world.item.Item item) {
        int total = 0;
        for (int i = 0; i < m_6643_(); i++) {
            if (m_8020_(i).m_150930_(item)) total += m_8020_(i).m_41613_();
        }
        return total;
    }
}
