// Stand-in for Minecraft's ItemEntity (host): a stack lying in the level.
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(level, UUID.randomUUID());
        this.item = item;
        setPos(x, y, z);
    }

    public ItemStack m_32055_() { return item; }
    /** setUnlimitedLifetime: nothing despawns here. */
    public void m_149678_() { }
}
