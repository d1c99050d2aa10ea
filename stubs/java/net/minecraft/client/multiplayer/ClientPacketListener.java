// Stand-in for Minecraft's ClientPacketListener (host): its player list is the server's online players.
package net.minecraft.client.multiplayer;

import java.util.UUID;
import net.minecraft.server.MinecraftServer;

public class ClientPacketListener {
    private final MinecraftServer server;

    public ClientPacketListener(MinecraftServer server) {
        this.server = server;
    }

    public PlayerInfo m_104949_(UUID id) {
        return server.m_6846_().m_11259_(id) == null ? null : new PlayerInfo(id);
    }
}
