// Stand-in for Minecraft's Entity (host): id, name, place in a level.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public abstract class Entity {
    private final UUID uuid;
    private Level level;
    private double x, y, z;
    private boolean removed;

    protected Entity(Level level, UUID uuid) {
        this.level = level;
        this.uuid = uuid;
    }

    public UUID m_20148_() { return uuid; }
    /**
     * Every entity here is named "Entity"; Minecraft uses its custom name or its type's name.
     */
    public Component m_7755_() { return Component.m_237113_("Entity"); }
    public MinecraftServer m_20194_() { return level == null ? null : level.getServer(); }
    public Level m_9236_() { return level; }
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public boolean m_213877_() { return removed; }
    /** setInvulnerable: nothing damages an entity here. */
    public void m_20331_(boolean invulnerable) { }

    public void m_146870_() {
        removed = true;
        if (level != null) level.removeEntity(this);
    }

    /** Stand-in: moves the entity. */
    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
