// Stand-in for Minecraft's AbstractContainerMenu (host): the slots of an open screen.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;

public class AbstractContainerMenu {
    public final List<Slot> f_38839_ = new ArrayList<>();

    /** Stand-in: a menu over these containers' slots, in order (a chest's, then the player's own). */
    public AbstractContainerMenu(Container... containers) {
        for (Container container : containers) {
            for (int i = 0; i < container.m_6643_(); i++) f_38839_.add(new Slot(container, i));
        }
    }

    /** broadcastChanges: nothing to send here. */
    public void m_38946_() {
    }
}
