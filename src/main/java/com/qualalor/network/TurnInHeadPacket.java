/*
 * Handles a client's request to turn in a bounty head; the packet carries no data, so everything
 * comes from the sender's server-side state. On the server thread it finds the first inventory
 * stack of the matched item type tagged with BountyTargetId. It then checks that the bounty
 * exists, is claimed by the sender and has not passed its deadline, pays the reward stored on the
 * stack, removes one item, records completion, posts to the Discord webhook and syncs all players.
 * Each failed check sends a red chat message and stops.
 */
package com.qualalor.network;

import com.qualalor.currency.CurrencyManager;
import com.qualalor.currency.LightmansCoinDisplay;
import com.qualalor.data.Bounty;
import com.qualalor.data.BountyData;
import com.qualalor.discord.DiscordWebhookManager;
import com.qualalor.events.BountyEventHandler;
import com.qualalor.system.BountyManager;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.network.NetworkEvent;

public class TurnInHeadPacket {
    
    public TurnInHeadPacket() {
    }
    
    /**
     * Encode writes nothing and decode reads nothing, so both sides agree on a zero-length
     * payload.
     */
    public void encode(FriendlyByteBuf buf) {
        // No data needed
    }
    
    public static TurnInHeadPacket decode(FriendlyByteBuf buf) {
        return new TurnInHeadPacket();
    }
    
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer hunter = ctx.get().getSender();
            // The sender is null when the packet did not come from a server player, and the
            // handler then does nothing.
            if (hunter == null) return;
            
            BountyData data = BountyData.get(hunter.m_20194_());
            
            ItemStack bountyHead = null;
            int slotIndex = -1;
            UUID targetId = null;
            String targetName = null;
            int reward = 0;
            
            // Find the bounty head
            for (int i = 0; i < hunter.m_150109_().m_6643_(); i++) {
                // The scan goes from slot 0 upward and breaks on the first match, so with several
                // tagged heads only the lowest-index one is turned in per packet.
                ItemStack stack = hunter.m_150109_().m_8020_(i);
                if (stack.m_150930_(Items.f_42680_) && stack.m_41782_() &&
                    stack.m_41783_().m_128441_("BountyTargetId")) {
                    bountyHead = stack;
                    slotIndex = i;
                    targetId = stack.m_41783_().m_128342_("BountyTargetId");
                    targetName = stack.m_41783_().m_128461_("BountyTargetName");
                    // The reward paid later is read from the stack's BountyReward tag, not from
                    // the Bounty object.
                    reward = stack.m_41783_().m_128451_("BountyReward");
                    break;
                }
            }
            
            if (bountyHead == null) {
                hunter.m_213846_(Component.m_237113_("§cYou don't have any bounty heads to turn in!"));
                return;
            }
            
            // Verify the bounty still exists and is claimed by this player
            Bounty bounty = data.getBounty(targetId);
            if (bounty == null) {
                hunter.m_213846_(Component.m_237113_("§cThis bounty is no longer valid!"));
                return;
            }
            
            // A claim and a matching hunter id are both required; an unclaimed bounty is refused
            // even if the sender holds its head.
            if (!bounty.isClaimed() || !hunter.m_20148_().equals(bounty.getCurrentHunterId())) {
                hunter.m_213846_(Component.m_237113_("§cThis bounty wasn't claimed by you!"));
                return;
            }
            
            // Check if bounty deadline has expired
            if (bounty.isDeadlineExpired()) {
                hunter.m_213846_(Component.m_237113_("§cThis bounty has expired! You took too long to turn it in."));
                // Remove the head from inventory
                hunter.m_150109_().m_7407_(slotIndex, 1);
                // Unclaim the bounty
                bounty.unclaim();
                
                // Notify event handler
                BountyEventHandler eventHandler = BountyEventHandler.getInstance();
                // The handler instance may be null; the chat message, head removal and unclaim
                // have already happened by then, and the sync below still runs.
                if (eventHandler != null) {
                    eventHandler.onBountyUnclaimed(targetId, hunter.m_20194_());
                }
                
                // Sync after unclaiming so every client receives the bounty's new open state.
                BountyManager.getInstance().syncToAll();
                return;
            }
            
            // Give reward in Lightman's Currency
            boolean rewardGiven = CurrencyManager.getInstance().giveReward(hunter, reward);
            // When payment fails the method returns before the head is removed or the bounty
            // completed, so the player keeps the head and can try again.
            if (!rewardGiven) {
                hunter.m_213846_(Component.m_237113_("§cError: Failed to give reward! Please contact an admin."));
                return;
            }
            
            // Remove the head from inventory once the reward is paid
            hunter.m_150109_().m_7407_(slotIndex, 1);
            
            // Mark bounty as completed
            data.bountyCompleted(targetId, hunter.m_20148_(), hunter.m_7755_().getString());
            
            // Get the reward string for display
            String rewardDisplay = LightmansCoinDisplay.formatCoinsForChat(reward);
            
            // Send success message
            hunter.m_213846_(Component.m_237113_("§6§l§nBOUNTY COMPLETED!"));
            hunter.m_213846_(Component.m_237113_("§aYou received " + rewardDisplay + " §afor eliminating §e" + targetName + "§a!"));
            
            // Post to Discord
            DiscordWebhookManager.getInstance().postBountyClaimed(
                targetName,
                hunter.m_7755_().getString(),
                reward,
                bounty.getDifficulty()
            );
            
            // Runs after bountyCompleted so all clients receive the post-completion state.
            BountyManager.getInstance().syncToAll();
        });
        ctx.get().setPacketHandled(true);
    }
}
