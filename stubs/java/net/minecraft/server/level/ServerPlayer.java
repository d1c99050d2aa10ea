// Stand-in for Minecraft's ServerPlayer (host): a connected player that records what it is sent.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    /** Stand-in: the permission level, 0, or 4 for an operator. */
    public int permissionLevel;
    /** Stand-in: the network messages sent to this player, decoded. */
    public final List<Object> messages = new ArrayList<>();

    public ServerPlayer(ServerLevel level, String name) {
        super(level, new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name));
    }

    public void m_213846_(Component message) {
        m_5661_(message, false);
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        super.m_5661_(message, actionBar);
        m_20194_().print("[to " + m_36316_().getName() + "] " + message.getString());
    }
}
