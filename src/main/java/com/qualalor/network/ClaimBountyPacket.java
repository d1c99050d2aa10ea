/*
 * Carries a target's UUID to the server, where the handler checks in order that the bounty exists,
 * is unclaimed, is not the hunter's own, is not a teammate's and is off cooldown, sending a red
 * chat message and returning on the first failure. Only a successful claim notifies the event
 * handler, messages both players, handles an offline target and syncs every client via
 * BountyManager.
 */
package com.qualalor.network;

import com.qualalor.config.BountyConfig;
import com.qualalor.currency.LightmansCoinDisplay;
import com.qualalor.data.Bounty;
import com.qualalor.data.BountyData;
import com.qualalor.events.BountyEventHandler;
import com.qualalor.ftbteams.FTBTeamsHandler;
import com.qualalor.system.BountyManager;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class ClaimBountyPacket {
    
    private final UUID targetId;
    
    public ClaimBountyPacket(UUID targetId) {
        this.targetId = targetId;
    }
    
    /**
     * Writes only the target UUID; decode must read exactly this one field back.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(targetId);
    }
    
    public static ClaimBountyPacket decode(FriendlyByteBuf buf) {
        return new ClaimBountyPacket(buf.m_130259_());
    }
    
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer hunter = ctx.get().getSender();
            
            // getSender is null when the packet has no sending player, so there is nobody to
            // answer and the task just ends.
            if (hunter == null) return;
            
            BountyData data = BountyData.get(hunter.m_20194_());
            // Bounties are keyed by the target's UUID, so the id sent by the client selects both
            // the bounty and the player to hunt.
            Bounty bounty = data.getBounty(targetId);
            
            if (bounty == null) {
                hunter.m_213846_(Component.m_237113_("§cThis bounty no longer exists!"));
                return;
            }
            
            if (bounty.isClaimed()) {
                hunter.m_213846_(Component.m_237113_("§cThis bounty has already been claimed by another hunter!"));
                return;
            }
            
            // Checked before the team test, because areOnSameTeam returns true for equal UUIDs and
            // this case needs its own message.
            if (hunter.m_20148_().equals(targetId)) {
                hunter.m_213846_(Component.m_237113_("§cYou cannot hunt yourself!"));
                return;
            }
            
            // Check if they're on the same team (if FTB Teams is available)
            if (FTBTeamsHandler.getInstance().isAvailable() && 
                FTBTeamsHandler.getInstance().areOnSameTeam(hunter.m_20148_(), targetId)) {
                hunter.m_213846_(Component.m_237113_("§cYou cannot hunt your teammate!"));
                return;
            }
            
            // Check cooldown
            if (!data.canClaimBounty(hunter.m_20148_(), targetId)) {
                // Remaining time is in milliseconds and is cut to whole minutes, e.g. 150000 /
                // 60000 = 2, so under a minute shows 0; a value of 0 or less means canClaimBounty
                // refused for another reason.
                long cooldownRemaining = data.getCooldownRemaining(hunter.m_20148_(), targetId);
                if (cooldownRemaining > 0) {
                    long minutes = cooldownRemaining / 60000;
                    hunter.m_213846_(Component.m_237113_("§cYou're on cooldown for this bounty! " + minutes + " minutes remaining."));
                } else {
                    hunter.m_213846_(Component.m_237113_("§cYou've already completed a bounty this cycle!"));
                }
                return;
            }
            
            // Claim the bounty
            if (data.claimBounty(hunter.m_20148_(), hunter.m_7755_().getString(), targetId)) {
                // Update event handler tracking
                BountyEventHandler eventHandler = BountyEventHandler.getInstance();
                // getInstance may return null, in which case the event handler's tracking is
                // skipped but the claim itself stands.
                if (eventHandler != null) {
                    eventHandler.onBountyClaimed(targetId);
                }
                
                String rewardDisplay = LightmansCoinDisplay.formatCoinsForChat(bounty.getCurrentReward());
                hunter.m_213846_(Component.m_237113_("§6§lBOUNTY CLAIMED! §aYou are now hunting §e" + 
                    bounty.getTargetName() + " §afor " + rewardDisplay + "§a! Kill them to get their head, then turn it in at the bounty board to claim your reward!"));
                
                // Notify the target if they're online
                ServerPlayer target = hunter.m_20194_().m_6846_().m_11259_(targetId);
                // An online target is only warned; for an offline target the bounty's disconnect
                // timer starts and the hunter is told the configured timeout.
                if (target != null) {
                    target.m_213846_(Component.m_237113_("§c§lWARNING: You are now being hunted!"));
                } else {
                    // Target is offline - start the disconnect timer
                    bounty.startDisconnectTimer();
                    data.m_77762_(); // Mark data as dirty so timer persists
                    int timeoutMinutes = BountyConfig.getInstance().hunterTargetDisconnectTimeoutMinutes;
                    hunter.m_213846_(Component.m_237113_(
                        "§6Your target " + bounty.getTargetName() + " is currently offline. " +
                        "Hunt will be cancelled in " + timeoutMinutes + " minutes if they don't come online."));
                }
                
                // Sync to all clients
                BountyManager.getInstance().syncToAll();
            } else {
                // Reached when claimBounty returns false after every check above passed; nothing
                // is synced in that case.
                hunter.m_213846_(Component.m_237113_("§cFailed to claim bounty!"));
            }
        });
        // Marked handled whatever the outcome of the queued checks.
        ctx.get().setPacketHandled(true);
    }
}
