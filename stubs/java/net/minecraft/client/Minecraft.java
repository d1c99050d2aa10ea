// Stand-in for Minecraft's client (host): one local client in the same process as the server.
package net.minecraft.client;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    /** Stand-in: told of each screen set (null when closed), e.g. to print it. */
    public static Consumer<Screen> onScreenChange;

    public Player f_91074_;
    public Level f_91073_;
    public Screen f_91080_;
    public final Font f_91062_ = new Font();
    public final GameRenderer f_91063_ = new GameRenderer();
    /** Stand-in: the server this client plays on, set by the launcher. */
    public MinecraftServer server;

    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    /** Stand-in: the launcher connects the client as the local player (the first to join). */
    public void connect(MinecraftServer server, Player player) {
        this.server = server;
        this.f_91074_ = player;
        this.f_91073_ = server.m_129783_();
    }

    public ClientPacketListener m_91403_() {
        return server == null ? null : new ClientPacketListener(server);
    }

    public void m_91152_(Screen screen) {
        f_91080_ = screen;
        if (screen != null) screen.init(this, 640, 360);
        if (onScreenChange != null) onScreenChange.accept(screen);
    }
}
