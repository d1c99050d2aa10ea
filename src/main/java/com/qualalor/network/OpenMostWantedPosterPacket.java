/*
 * Server-to-client packet that carries a block position and, when handled, opens the most wanted
 * poster screen on the client.
 */
package com.qualalor.network;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class OpenMostWantedPosterPacket {
    
    private final BlockPos pos;
    
    public OpenMostWantedPosterPacket(BlockPos pos) {
        this.pos = pos;
    }
    
    public static void encode(OpenMostWantedPosterPacket packet, FriendlyByteBuf buf) {
        buf.m_130064_(packet.pos);
    }
    
    public static OpenMostWantedPosterPacket decode(FriendlyByteBuf buf) {
        return new OpenMostWantedPosterPacket(buf.m_130135_());
    }
    
    public static void handle(OpenMostWantedPosterPacket packet, Supplier<NetworkEvent.Context> ctx) {
        // DistExecutor runs the inner supplier only on the client dist, so the client-only
        // ClientPacketHandler is never touched on a dedicated server.
        ctx.get().enqueueWork(() -> 
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> 
                ClientPacketHandler.openMostWantedPosterScreen()));
        ctx.get().setPacketHandled(true);
    }
}
