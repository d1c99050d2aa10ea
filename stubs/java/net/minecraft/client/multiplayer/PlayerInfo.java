// Stand-in for Minecraft's PlayerInfo (host): a listed player; no skins here, so the default one.
package net.minecraft.client.multiplayer;

import java.util.UUID;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;

public class PlayerInfo {
    private final UUID id;

    public PlayerInfo(UUID id) {
        this.id = id;
    }

    public ResourceLocation m_105337_() {
        return DefaultPlayerSkin.m_118627_(id);
    }
}
