// Stand-in for Minecraft's DefaultPlayerSkin (host): picks one of two skin texture ids by UUID.
package net.minecraft.client.resources;

import java.util.UUID;
import net.minecraft.resources.ResourceLocation;

public class DefaultPlayerSkin {
    public static ResourceLocation m_118627_(UUID id) {
        return new ResourceLocation("minecraft", (id.hashCode() & 1) == 0
                ? "textures/entity/player/wide/steve.png" : "textures/entity/player/slim/alex.png");
    }
}
