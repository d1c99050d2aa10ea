/*
 * Tells a client to open the bounty board screen. encode writes no bytes and decode returns a new
 * instance, so the packet has an empty body. handle does its work only on the client.
 */
package com.qualalor.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server to client: open the bounty board screen. It carries no data.
 */
public class OpenBountyGuiPacket {
    
    public OpenBountyGuiPacket() {
    }
    
    public static void encode(OpenBountyGuiPacket packet, FriendlyByteBuf buf) {
        // No data needed
    }
    
    public static OpenBountyGuiPacket decode(FriendlyByteBuf buf) {
        return new OpenBountyGuiPacket();
    }
    
    public static void handle(OpenBountyGuiPacket packet, Supplier<NetworkEvent.Context> ctx) {
        // enqueueWork runs the lambda on the main thread instead of the network thread.
        // DistExecutor runs it only on the client dist, so a server that receives the packet does
        // nothing.
        ctx.get().enqueueWork(() -> 
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> 
                ClientPacketHandler.openBountyScreen()));
        // The packet is marked handled right away, before the queued work runs.
        ctx.get().setPacketHandled(true);
    }
}
