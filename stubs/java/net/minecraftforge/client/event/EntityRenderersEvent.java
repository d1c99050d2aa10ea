// Stand-in for Forge's EntityRenderersEvent (host): block entity renderers registered on the mod bus,
// kept here so a caller can render a block entity.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.Event;

public class EntityRenderersEvent extends Event {
    /** Stand-in: the renderer made for each block entity type. */
    public static final Map<BlockEntityType<?>, BlockEntityRenderer<?>> RENDERERS = new HashMap<>();

    /** Stand-in: renders the block entity with its type's renderer; false when none is registered. */
    @SuppressWarnings("unchecked")
    public static <T extends BlockEntity> boolean render(BlockEntityType<?> type, T blockEntity) {
        BlockEntityRenderer<T> renderer = (BlockEntityRenderer<T>) RENDERERS.get(type);
        if (renderer == null) return false;
        renderer.m_6922_(blockEntity, 0, new PoseStack(), new MultiBufferSource() {}, 0xF000F0, 0);
        return true;
    }

    public static class RegisterRenderers extends EntityRenderersEvent {
        public <T extends BlockEntity> void registerBlockEntityRenderer(BlockEntityType<? extends T> type,
                                                                        BlockEntityRendererProvider<T> provider) {
            RENDERERS.put(type, provider.create(new BlockEntityRendererProvider.Context()));
        }
    }
}
