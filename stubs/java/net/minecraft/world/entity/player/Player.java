// Stand-in for Minecraft's Player (host): profile, inventory, menus and messages.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory();
    public final AbstractContainerMenu f_36095_ = new AbstractContainerMenu(inventory);
    public AbstractContainerMenu f_36096_ = f_36095_;
    /** Stand-in: creative game mode. */
    public boolean creative;
    /** Stand-in: each message shown to the player, chat and action bar alike, as text. */
    public final List<String> chat = new ArrayList<>();

    protected Player(Level level, GameProfile profile) {
        super(level, profile.getId());
        this.profile = profile;
    }

    public GameProfile m_36316_() { return profile; }
    public Inventory m_150109_() { return inventory; }
    public boolean m_7500_() { return creative; }

    @Override
    public Component m_7755_() { return Component.m_237113_(profile.getName()); }

    public void m_5661_(Component message, boolean actionBar) {
        chat.add(message.getString());
    }

    /** drop: the stack leaves the player as an item entity at the player's place. */
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrower) {
        if (stack.m_41619_()) return null;
        ItemEntity entity = new ItemEntity(m_9236_(), m_20185_(), m_20186_(), m_20189_(), stack);
        m_9236_().m_7967_(entity);
        return entity;
    }
}
