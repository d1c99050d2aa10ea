/*
 * Creates the mod's single SimpleChannel and registers five packet types on it with sequential
 * ids, then offers thin send helpers for each direction.
 */
package com.qualalor.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkHandler {
    
    private static final String PROTOCOL_VERSION = "1";
    
    /**
     * Both version predicates accept only the exact string "1", so a side reporting anything else
     * fails the check.
     */
    public static final SimpleChannel INSTANCE = NetworkRegistry.newSimpleChannel(
        new ResourceLocation("qualalor", "main"),
        () -> PROTOCOL_VERSION,
        PROTOCOL_VERSION::equals,
        PROTOCOL_VERSION::equals
    );
    
    /**
     * Incremented once per registration, so ids follow the order in register():
     * OpenBountyGuiPacket 0, ClaimBountyPacket 1, TurnInHeadPacket 2, SyncBountyDataPacket 3,
     * OpenMostWantedPosterPacket 4; both sides must register in this same order for ids to match.
     */
    private static int packetId = 0;
    
    public static void register() {
        INSTANCE.messageBuilder(OpenBountyGuiPacket.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(OpenBountyGuiPacket::encode)
            .decoder(OpenBountyGuiPacket::decode)
            .consumerMainThread(OpenBountyGuiPacket::handle)
            .add();
            
        // For ClaimBountyPacket, encode and handle are instance methods, so the method references
        // take the packet as their receiver.
        INSTANCE.messageBuilder(ClaimBountyPacket.class, packetId++, NetworkDirection.PLAY_TO_SERVER)
            .encoder(ClaimBountyPacket::encode)
            .decoder(ClaimBountyPacket::decode)
            .consumerMainThread(ClaimBountyPacket::handle)
            .add();
            
        INSTANCE.messageBuilder(TurnInHeadPacket.class, packetId++, NetworkDirection.PLAY_TO_SERVER)
            .encoder(TurnInHeadPacket::encode)
            .decoder(TurnInHeadPacket::decode)
            .consumerMainThread(TurnInHeadPacket::handle)
            .add();
            
        INSTANCE.messageBuilder(SyncBountyDataPacket.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(SyncBountyDataPacket::encode)
            .decoder(SyncBountyDataPacket::decode)
            .consumerMainThread(SyncBountyDataPacket::handle)
            .add();
            
        INSTANCE.messageBuilder(OpenMostWantedPosterPacket.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(OpenMostWantedPosterPacket::encode)
            .decoder(OpenMostWantedPosterPacket::decode)
            .consumerMainThread(OpenMostWantedPosterPacket::handle)
            .add();
    }
    
    public static <MSG> void sendToPlayer(MSG message, ServerPlayer player) {
        INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), message);
    }
    
    /**
     * Sends from the client to the server over the same channel.
     */
    public static <MSG> void sendToServer(MSG message) {
        INSTANCE.sendToServer(message);
    }
    
    /**
     * Same call as sendToPlayer: both target a single player through PacketDistributor.PLAYER.
     */
    public static <MSG> void sendToClient(MSG message, ServerPlayer player) {
        INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), message);
    }
}
