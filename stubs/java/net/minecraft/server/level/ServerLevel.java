// Stand-in for Minecraft's ServerLevel (host): a server-side level with its saved data.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();

    public ServerLevel(MinecraftServer server) {
        super(server, false);
    }

    public DimensionDataStorage m_8895_() { return dataStorage; }
}
