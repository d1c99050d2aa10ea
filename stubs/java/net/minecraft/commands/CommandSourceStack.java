// Stand-in for Minecraft's CommandSourceStack (host): who runs a command (a player, or the console when null).
package net.minecraft.commands;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import java.util.function.Supplier;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final int permissionLevel;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, int permissionLevel) {
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    public Entity m_81373_() {
        return player;
    }

    public MinecraftServer m_81377_() {
        return server;
    }

    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        // broadcastToOps is ignored; Minecraft would also tell other operators when it is true.
        send(message.get());
    }

    public void m_81352_(Component message) {
        // Minecraft colours failure messages red; here they pass unchanged.
        send(message);
    }

    private void send(Component message) {
        if (player != null) player.m_213846_(message);
        else server.consoleMessage(message);
    }
}
