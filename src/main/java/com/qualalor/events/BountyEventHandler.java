/*
 * Enforces the rules for bounty heads and offline bounty targets from server-side Forge events.
 * When a hunter kills their claimed target, a tagged head item spawns with a turn-in deadline.
 * Tick counters then refresh the head's name and lore, warn the hunter, and remove the head on
 * expiry, which unclaims the bounty and adds a cooldown. Interaction, toss, pickup and container
 * events keep heads in the hunter's own inventory, and heads lying in the world are returned from
 * the void or removed at their deadline. Logout and login start and cancel disconnect timers,
 * whose deadlines sit in two maps scanned by the periodic checks; the public onBounty hooks keep
 * those maps in step.
 */
package com.qualalor.events;

import com.qualalor.QualaLor;
import com.qualalor.config.BountyConfig;
import com.qualalor.currency.CoinColorUtil;
import com.qualalor.currency.CurrencyManager;
import com.qualalor.currency.LightmansCurrencyHandler;
import com.qualalor.data.Bounty;
import com.qualalor.data.BountyData;
import com.qualalor.discord.DiscordWebhookManager;
import com.qualalor.system.BountyManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Handles bounty-related events.
 */
public class BountyEventHandler {
    
    /**
     * Shared handle to the most recently constructed handler; getInstance returns null until the
     * constructor has run once.
     */
    private static BountyEventHandler instance;
    
    /**
     * Each construction overwrites the static instance, so getInstance always refers to the last
     * handler built, which may not be the one registered on the event bus.
     */
    public BountyEventHandler() {
        instance = this;
    }
    
    public static BountyEventHandler getInstance() {
        return instance;
    }
    
    /**
     * Counts END-phase server ticks toward the once-per-20-ticks call to BountyManager.tick() and
     * the head-entity check. At the standard 20 ticks per second this runs about once a second.
     */
    private int tickCounter = 0;
    private static final int TICKS_PER_CHECK = 20;
    
    private int timerUpdateCounter = 0;
    
    /**
     * At 40 ticks (about two seconds) per refresh, each pass lands inside the 60-second
     * five-minute window and the 30-second one-minute window used by the warnings, so neither
     * warning is skipped.
     */
    private static final int TICKS_PER_TIMER_UPDATE = 40;
    
    private int claimedExpirationCheckCounter = 0;
    /**
     * 200 ticks is about ten seconds, so a claimed disconnect timeout is acted on up to roughly
     * ten seconds after it is due.
     */
    private static final int TICKS_PER_CLAIMED_EXPIRATION_CHECK = 200;
    /**
     * Maps a target UUID to the wall-clock millisecond at which that target's claimed disconnect
     * timeout ends. Entries are added on logout, on a claim of an offline target, and removed on
     * reconnect, unclaim, removal or expiry. The bounty's own isDisconnectTimerExpired() makes the
     * final decision.
     */
    private final ConcurrentHashMap<UUID, Long> claimedExpirationTimes = new ConcurrentHashMap<>();
    
    private int unclaimedExpirationCheckCounter = 0;
    /**
     * 600 ticks is about thirty seconds between scans of the unclaimed removal map.
     */
    private static final int TICKS_PER_UNCLAIMED_EXPIRATION_CHECK = 600;
    /**
     * Maps a target UUID to the wall-clock millisecond at which an unclaimed bounty on an offline
     * target becomes due for removal from the board.
     */
    private final ConcurrentHashMap<UUID, Long> unclaimedExpirationTimes = new ConcurrentHashMap<>();
    
    /**
     * Holds players who opened a container while carrying a head. Only these players get a
     * container sweep on every tick; everyone else is swept only by the timer pass or by container
     * events.
     */
    private final Set<UUID> playersWithContainersOpen = ConcurrentHashMap.newKeySet();
    
    /**
     * Holds heads lying in the world as weak references, so the set does not keep a discarded
     * entity alive. Cleared references are dropped on the next checkHeadEntities pass.
     */
    private final Set<WeakReference<ItemEntity>> bountyHeadEntities = ConcurrentHashMap.newKeySet();
    
    /**
     * Maps hunter UUID to target UUID to warning flags, so each head produces at most one
     * five-minute and one one-minute warning.
     */
    private final ConcurrentHashMap<UUID, ConcurrentHashMap<UUID, ExpirationWarnings>> sentWarnings = new ConcurrentHashMap<>();
    
    private static class ExpirationWarnings {
        boolean fiveMinuteSent = false;
        boolean oneMinuteSent = false;
    }
    
    /**
     * Server tick event - check for expired cooldowns, claimed/unclaimed bounties, and update timers.
     */
    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Forge fires both START and END phases; counting only END makes each counter advance
        // exactly once per server tick.
        if (event.phase != TickEvent.Phase.END) return;
        
        tickCounter++;
        if (tickCounter >= TICKS_PER_CHECK) {
            tickCounter = 0;
            BountyManager.getInstance().tick();
            checkBountyHeadEntities();
        }
        
        timerUpdateCounter++;
        if (timerUpdateCounter >= TICKS_PER_TIMER_UPDATE) {
            timerUpdateCounter = 0;
            updateBountyHeadTimers(event.getServer());
        }
        
        claimedExpirationCheckCounter++;
        if (claimedExpirationCheckCounter >= TICKS_PER_CLAIMED_EXPIRATION_CHECK) {
            claimedExpirationCheckCounter = 0;
            checkClaimedBountyTimers(event.getServer());
        }
        
        unclaimedExpirationCheckCounter++;
        if (unclaimedExpirationCheckCounter >= TICKS_PER_UNCLAIMED_EXPIRATION_CHECK) {
            unclaimedExpirationCheckCounter = 0;
            checkUnclaimedBountyTimers(event.getServer());
        }
        
        // Per-tick sweep for flagged players, so a head placed into a container is pulled back
        // within a tick instead of waiting for the 40-tick timer pass.
        if (!playersWithContainersOpen.isEmpty() && event.getServer() != null) {
            for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
                if (playersWithContainersOpen.contains(player.m_20148_())) {
                    checkAndRemoveBountyHeadsFromContainer(player);
                }
            }
        }
    }
    
    /**
     * Track bounty head ItemEntities to prevent despawn, damage (lava/fire protection), and void destruction.
     */
    @SubscribeEvent
    public void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        
        if (event.getEntity() instanceof ItemEntity itemEntity) {
            ItemStack stack = itemEntity.m_32055_();
            
            if (isBountyHead(stack)) {
                // Registers the entity so checkBountyHeadEntities can later return it from the
                // void or remove it at its deadline.
                bountyHeadEntities.add(new WeakReference<>(itemEntity));
                itemEntity.m_149678_();
                itemEntity.m_20331_(true);
                
                QualaLor.LOGGER.debug("Tracking bounty head ItemEntity - preventing despawn and damage until deadline");
            }
        }
    }
    
    /**
     * Check all tracked bounty head entities for void fall and deadline expiration.
     * Returns heads dropped in void to their hunters.
     */
    private void checkBountyHeadEntities() {
        // Returning true drops the reference from tracking. That happens when the entity is gone,
        // no longer holds a head, fell below the void line or passed its deadline. Returning false
        // keeps the entity under watch for the next 20-tick pass.
        bountyHeadEntities.removeIf(weakRef -> {
            ItemEntity entity = weakRef.get();
            if (entity == null || entity.m_213877_()) {
                return true;
            }
            
            ItemStack stack = entity.m_32055_();
            // An entity whose stack no longer passes isBountyHead stops being tracked but is left
            // in the world.
            if (!isBountyHead(stack)) {
                return true;
            }
            
            // The void line is the level's m_141937_() value, the bottom of the world. The engine
            // discards an item 64 below it, which a falling head takes more than a second to reach.
            int voidThreshold = entity.m_9236_().m_141937_();
            if (entity.m_20186_() < voidThreshold) {
                CompoundTag tag = stack.m_41783_();
                // A copy of the head goes back to the hunter only when the tag carries
                // BountyHunterId and that hunter is online. In every other void case the head is
                // lost, because the entity is discarded below regardless.
                if (tag != null && tag.m_128441_("BountyHunterId")) {
                    UUID hunterId = tag.m_128342_("BountyHunterId");
                    String targetName = tag.m_128461_("BountyTargetName");
                    
                    MinecraftServer server = entity.m_20194_();
                    if (server != null) {
                        ServerPlayer hunter = server.m_6846_().m_11259_(hunterId);
                        if (hunter != null) {
                            // A copy is handed over because the original entity is discarded just
                            // after. When the inventory cannot take it, the copy goes to m_36176_
                            // and the hunter is told it was dropped at their feet.
                            if (hunter.m_150109_().m_36054_(stack.m_41777_())) {
                                hunter.m_5661_(
                                    Component.m_237113_("§6§l[BOUNTY] §eThe bounty head for §6" + 
                                        targetName + "§e fell into the void and was recovered to your inventory!"),
                                    false
                                );
                                QualaLor.LOGGER.info("Bounty head fell into void - delivered to hunter " + 
                                    hunter.m_7755_().getString());
                            } else {
                                hunter.m_36176_(stack.m_41777_(), false);
                                hunter.m_5661_(
                                    Component.m_237113_("§6§l[BOUNTY] §eThe bounty head for §6" + 
                                        targetName + "§e fell into the void and was dropped at your feet (inventory full)!"),
                                    false
                                );
                                QualaLor.LOGGER.info("Bounty head fell into void - dropped at hunter's feet (inventory full)");
                            }
                        } else {
                            QualaLor.LOGGER.warn("Bounty head fell into void but hunter is offline - head lost");
                        }
                    }
                }
                
                entity.m_146870_();
                return true;
            }
            
            // A head on the ground whose deadline has passed is simply discarded. Unlike the
            // inventory path in updateBountyHeadTimers, this does not unclaim the bounty or add a
            // cooldown.
            CompoundTag tag = stack.m_41783_();
            if (tag != null && tag.m_128441_("BountyDeadline")) {
                long deadline = tag.m_128454_("BountyDeadline");
                long timeRemaining = deadline - System.currentTimeMillis();
                
                if (timeRemaining <= 0) {
                    entity.m_146870_();
                    QualaLor.LOGGER.debug("Bounty head ItemEntity deadline expired - removing from world");
                    return true;
                }
            }
            
            return false;
        });
    }
    
    /**
     * Three conditions must all hold: the item type, the presence of a tag, and BountyHead stored
     * as true. A tag with BountyHead false is not a head. The same test is written out inline in
     * several handlers below, so a change to what marks a head has to be made in each.
     */
    private boolean isBountyHead(ItemStack stack) {
        if (!stack.m_150930_(Items.f_42680_) || !stack.m_41782_()) {
            return false;
        }
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128441_("BountyHead") && tag.m_128471_("BountyHead");
    }
    
    /**
     * Player joins - sync bounties to them, check for reconnect.
     */
    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            MinecraftServer server = player.m_20194_();
            if (server != null) {
                BountyData data = BountyData.get(server);
                
                // Rewrites the stored name for this UUID from the current profile on every login.
                data.updatePlayerName(player.m_20148_(), player.m_36316_().getName());
                
                Bounty bounty = data.getBounty(player.m_20148_());
                if (bounty != null) {
                    // Only a claimed bounty whose disconnect timer is running is resumed.
                    // Cancelling the timer and dropping the map entry together stops
                    // checkClaimedBountyTimers from unclaiming the hunt later.
                    if (bounty.isDisconnectTimerActive() && bounty.isClaimed()) {
                        bounty.cancelDisconnectTimer();
                        data.m_77762_();
                        claimedExpirationTimes.remove(player.m_20148_());
                        
                        ServerPlayer hunter = server.m_6846_().m_11259_(bounty.getCurrentHunterId());
                        if (hunter != null) {
                            hunter.m_5661_(
                                Component.m_237113_("§6Your target " + bounty.getTargetName() + 
                                    " has reconnected! Continue your hunt."),
                                false
                            );
                        }
                        
                        player.m_5661_(
                            Component.m_237113_("§c§l[WARNING] §cYou are being hunted by §4" + 
                                bounty.getCurrentHunterName() + "§c!"),
                            false
                        );
                        
                        QualaLor.LOGGER.info("Target {} reconnected before disconnect timeout. Hunt continues for hunter {}", 
                            player.m_7755_().getString(), bounty.getCurrentHunterName());
                    }
                    
                    // A positive unclaimed disconnect time means the removal countdown is running.
                    // Reconnecting cancels it in both the bounty and the tracking map.
                    if (bounty.getUnclaimedDisconnectTime() > 0 && !bounty.isClaimed()) {
                        bounty.cancelUnclaimedDisconnectTimer();
                        data.m_77762_();
                        unclaimedExpirationTimes.remove(player.m_20148_());
                        
                        QualaLor.LOGGER.info("Unclaimed bounty target {} reconnected. Removal timer cancelled.", 
                            player.m_7755_().getString());
                    }
                }
            }
            
            // The sync runs as a queued server task, so it happens after the login handling above
            // has finished.
            player.m_20194_().execute(() -> BountyManager.getInstance().syncToAll());
        }
    }
    
    /**
     * Player leaves - check for disconnect timeout if being hunted, or start unclaimed removal timer.
     */
    @SubscribeEvent
    public void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            MinecraftServer server = player.m_20194_();
            if (server != null) {
                BountyData data = BountyData.get(server);
                Bounty bounty = data.getBounty(player.m_20148_());
                
                if (bounty != null) {
                    // The timer starts only if it is not already active, so a second logout during
                    // a running timeout keeps the original deadline. A claimed bounty with an
                    // active timer falls through both branches unchanged.
                    if (bounty.isClaimed() && !bounty.isDisconnectTimerActive()) {
                        bounty.startDisconnectTimer();
                        data.m_77762_();
                        
                        // For example, a 5-minute setting gives 5 * 60 * 1000 = 300000 ms, added
                        // to the current time to form the map's deadline.
                        long timeoutMillis = BountyConfig.getInstance().hunterTargetDisconnectTimeoutMinutes * 60 * 1000L;
                        long expirationTime = System.currentTimeMillis() + timeoutMillis;
                        claimedExpirationTimes.put(player.m_20148_(), expirationTime);
                        
                        ServerPlayer hunter = server.m_6846_().m_11259_(bounty.getCurrentHunterId());
                        if (hunter != null) {
                            int timeoutMinutes = BountyConfig.getInstance().hunterTargetDisconnectTimeoutMinutes;
                            hunter.m_5661_(
                                Component.m_237113_("§6Your target " + bounty.getTargetName() + 
                                    " has disconnected. Hunt will be cancelled in " + timeoutMinutes + 
                                    " minutes if they don't reconnect."),
                                false
                            );
                        }
                        
                        QualaLor.LOGGER.info("Target {} disconnected while being hunted by {}. Starting disconnect timer.", 
                            player.m_7755_().getString(), bounty.getCurrentHunterName());
                    } else if (!bounty.isClaimed()) {
                        bounty.startUnclaimedDisconnectTimer();
                        data.m_77762_();
                        
                        // Same arithmetic as above, using the unclaimed removal timeout setting
                        // instead of the hunter one.
                        long timeoutMillis = BountyConfig.getInstance().unclaimedBountyRemovalTimeoutMinutes * 60 * 1000L;
                        long expirationTime = System.currentTimeMillis() + timeoutMillis;
                        unclaimedExpirationTimes.put(player.m_20148_(), expirationTime);
                        
                        QualaLor.LOGGER.info("Unclaimed bounty target {} disconnected. Starting removal timer.", 
                            player.m_7755_().getString());
                    }
                }
            }
        }
    }
    
    /**
     * Update turn-in timers on bounty heads in hunter inventories.
     * Remove expired bounty heads.
     */
    private void updateBountyHeadTimers(MinecraftServer server) {
        if (server == null) return;
        
        BountyData data = BountyData.get(server);
        
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            // Players with any menu other than f_36095_ open get a container sweep on this
            // two-second pass as well, even when they are not in playersWithContainersOpen.
            if (player.f_36096_ != player.f_36095_) {
                checkAndRemoveBountyHeadsFromContainer(player);
            }
            
            // Slots and targets are collected first and acted on after the scan, so the inventory
            // is not changed while it is being walked.
            List<Integer> slotsToRemove = new ArrayList<>();
            List<UUID> bountiesToUnclaim = new ArrayList<>();
            
            for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
                ItemStack stack = player.m_150109_().m_8020_(i);
                
                if (stack.m_150930_(Items.f_42680_) && stack.m_41782_()) {
                    CompoundTag tag = stack.m_41783_();
                    if (tag != null && tag.m_128441_("BountyHead") && tag.m_128471_("BountyHead")) {
                        // Heads without a BountyDeadline tag are never renamed, warned about or
                        // expired here.
                        if (tag.m_128441_("BountyDeadline")) {
                            long deadline = tag.m_128454_("BountyDeadline");
                            long timeRemaining = deadline - System.currentTimeMillis();
                            
                            String targetName = tag.m_128461_("BountyTargetName");
                            int reward = tag.m_128451_("BountyReward");
                            
                            if (timeRemaining > 0) {
                                // Example: 125400 ms left gives 125400 / 60000 = 2 minutes and
                                // (125400 % 60000) / 1000 = 5 seconds, shown as "2m 5s".
                                long minutesRemaining = timeRemaining / 60000;
                                long secondsRemaining = (timeRemaining % 60000) / 1000;
                                String timeText = minutesRemaining + "m " + secondsRemaining + "s";
                                
                                UUID targetId = tag.m_128342_("BountyTargetId");
                                UUID playerId = player.m_20148_();
                                
                                ConcurrentHashMap<UUID, ExpirationWarnings> playerWarnings = 
                                    sentWarnings.computeIfAbsent(playerId, k -> new ConcurrentHashMap<>());
                                ExpirationWarnings warnings = playerWarnings.computeIfAbsent(targetId, k -> new ExpirationWarnings());
                                
                                // The window is more than 4 and at most 5 minutes. The flag keeps
                                // the warning to one message even though the pass runs about every
                                // two seconds.
                                if (!warnings.fiveMinuteSent && timeRemaining <= 300000 && timeRemaining > 240000) {
                                    player.m_5661_(
                                        Component.m_237113_("§6§l[BOUNTY WARNING] §eYou have §c5 minutes §eleft to turn in the bounty head for §6" 
                                            + targetName + "§e!"),
                                        false
                                    );
                                    warnings.fiveMinuteSent = true;
                                }
                                
                                // The window is more than 30 and at most 60 seconds, wide enough
                                // for a 40-tick pass to land in it once.
                                if (!warnings.oneMinuteSent && timeRemaining <= 60000 && timeRemaining > 30000) {
                                    player.m_5661_(
                                        Component.m_237113_("§c§l[BOUNTY WARNING] §eYou have §c1 MINUTE §eleft to turn in the bounty head for §6" 
                                            + targetName + "§e!"),
                                        false
                                    );
                                    warnings.oneMinuteSent = true;
                                }
                                
                                // The name is rebuilt on every pass because createHeadDisplayName
                                // may show a coin breakdown, which depends on the active currency
                                // handler.
                                String displayName = createHeadDisplayName(targetName, reward, server);
                                stack.m_41714_(Component.m_237113_(displayName));
                                
                                CompoundTag stackTag = stack.m_41784_();
                                // The existing display compound, which now holds the name just
                                // set, is reused so writing Lore does not wipe the name.
                                CompoundTag display = stackTag.m_128441_("display") ? stackTag.m_128469_("display") : new CompoundTag();
                                
                                // A new one-entry list replaces the old lore, so the head always
                                // shows a single current time line rather than a growing list.
                                ListTag loreList = new ListTag();
                                loreList.add(StringTag.m_129297_(
                                    Component.Serializer.m_130703_(Component.m_237113_("§c⏱ Time Remaining: §6" + timeText))
                                ));
                                display.m_128365_("Lore", loreList);
                                stackTag.m_128365_("display", display);
                            } else {
                                // The expired slot is queued for removal. If the head names its
                                // target, that target is queued for unclaiming and its warning
                                // flags are cleared, so a later head for the same target warns
                                // again.
                                slotsToRemove.add(i);
                                if (tag.m_128441_("BountyTargetId")) {
                                    UUID targetId = tag.m_128342_("BountyTargetId");
                                    bountiesToUnclaim.add(targetId);
                                    
                                    ConcurrentHashMap<UUID, ExpirationWarnings> playerWarnings = sentWarnings.get(player.m_20148_());
                                    if (playerWarnings != null) {
                                        playerWarnings.remove(targetId);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            
            if (!slotsToRemove.isEmpty()) {
                // Slots are processed from the highest index down.
                slotsToRemove.sort(Collections.reverseOrder());
                for (int slot : slotsToRemove) {
                    // One item is taken from each queued slot.
                    player.m_150109_().m_7407_(slot, 1);
                }
                
                player.m_5661_(
                    Component.m_237113_("§c§lBounty head expired! You took too long to turn it in."),
                    true
                );
                
                for (UUID targetId : bountiesToUnclaim) {
                    Bounty bounty = data.getBounty(targetId);
                    // The bounty is unclaimed only while this player is still its hunter. A head
                    // left over from an earlier hunt just disappears, without touching the current
                    // claim.
                    if (bounty != null && bounty.isClaimed() && bounty.getCurrentHunterId().equals(player.m_20148_())) {
                        bounty.unclaim();
                        
                        if (server != null) {
                            // onBountyUnclaimed clears the claimed tracking entry and, if the
                            // target is offline, starts the unclaimed removal timer. The cooldown
                            // that follows is recorded for this hunter against this target.
                            onBountyUnclaimed(targetId, server);
                        }
                        
                        data.addCooldown(player.m_20148_(), targetId);
                        
                        data.m_77762_();
                    }
                }
                
                if (!bountiesToUnclaim.isEmpty()) {
                    // A single sync is sent per player, covering every bounty unclaimed in this
                    // pass.
                    BountyManager.getInstance().syncToAll();
                }
            }
        }
    }
    
    /**
     * Listen for player death when they have an active bounty.
     * Drop player head for hunter to pick up.
     */
    @SubscribeEvent
    public void onPlayerDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer victim)) return;
        
        // Only deaths whose source resolves to a player through m_7639_() are considered; all
        // others are ignored.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer killer)) return;
        
        BountyData data = BountyData.get(victim.m_20194_());
        
        Bounty victimBounty = data.getBounty(victim.m_20148_());
        // The victim-as-target case is checked first. Only when it does not apply are all active
        // bounties scanned for one where the victim is the hunter and the killer is that bounty's
        // target. Each case returns after its first match, and a death matching neither changes
        // nothing.
        if (victimBounty != null && victimBounty.isClaimed()) {
            UUID hunterId = victimBounty.getCurrentHunterId();
            if (killer.m_20148_().equals(hunterId)) {
                handleBountyTargetKilled(victim, killer, victimBounty, data);
                return;
            }
        }
        
        for (Bounty bounty : data.getActiveBounties().values()) {
            if (bounty.isClaimed() && bounty.getCurrentHunterId().equals(victim.m_20148_())) {
                if (killer.m_20148_().equals(bounty.getTargetId())) {
                    handleHunterKilledByTarget(victim, killer, bounty, data);
                    return;
                }
            }
        }
    }
    
    /**
     * Handle when a hunter kills their bounty target.
     */
    private void handleBountyTargetKilled(ServerPlayer victim, ServerPlayer killer, Bounty bounty, BountyData data) {
        // The isHeadDropped flag allows at most one head per claimed bounty. Killing the same
        // target again while a head exists only sends a message.
        if (bounty.isHeadDropped()) {
            QualaLor.LOGGER.warn("Attempted to drop duplicate bounty head for {} - head already exists", 
                victim.m_36316_().getName());
            killer.m_5661_(
                Component.m_237113_("§c§l[BOUNTY] §cYou already have a bounty head for " + 
                    victim.m_36316_().getName() + "! Turn in the existing one."),
                false
            );
            return;
        }
        
        bounty.setHeadDropped(true);
        // A new head gets its own warnings, even for a target this hunter has hunted before.
        sentWarnings.getOrDefault(killer.m_20148_(), new ConcurrentHashMap<>()).remove(victim.m_20148_());
        
        ItemStack playerHead = new ItemStack(Items.f_42680_);
        
        BountyConfig config = BountyConfig.getInstance();
        long deadlineMinutes = config.turnInDeadlineMinutes;
        
        // These tag keys are read by every other check in this class. BountyHead marks the item,
        // BountyHunterId limits pickup and void return, BountyDeadline drives expiry, and
        // BountyTargetId drives the unclaim. SkullOwner is set to the victim's name.
        CompoundTag tag = playerHead.m_41784_();
        tag.m_128359_("SkullOwner", victim.m_36316_().getName());
        tag.m_128379_("BountyHead", true);
        tag.m_128359_("BountyTargetName", victim.m_36316_().getName());
        tag.m_128362_("BountyTargetId", victim.m_20148_());
        tag.m_128405_("BountyReward", bounty.getCurrentReward());
        tag.m_128362_("BountyHunterId", killer.m_20148_());
        
        // The item stores an absolute wall-clock deadline. For example, a 10-minute setting gives
        // now + 600000 ms. The bounty itself receives only the duration.
        long expirationTime = System.currentTimeMillis() + (deadlineMinutes * 60L * 1000L);
        tag.m_128356_("BountyDeadline", expirationTime);
        
        // handleHunterKilledByTarget treats a positive getTurnInDeadline() as proof the head has
        // already been taken, so this call must precede any hunter death that should not reset the
        // hunt.
        bounty.setTurnInDeadline(deadlineMinutes * 60L * 1000L);
        
        data.m_77762_();
        
        String headDisplayName = createHeadDisplayName(
            victim.m_36316_().getName(), 
            bounty.getCurrentReward(), 
            killer.m_20194_()
        );
        playerHead.m_41714_(Component.m_237113_(headDisplayName));
        
        CompoundTag display = tag.m_128441_("display") ? tag.m_128469_("display") : new CompoundTag();
        
        ListTag loreList = new ListTag();
        loreList.add(StringTag.m_129297_(
            Component.Serializer.m_130703_(Component.m_237113_("§c⏱ Time Remaining: §6" + 
                deadlineMinutes + "m 0s"))
        ));
        display.m_128365_("Lore", loreList);
        tag.m_128365_("display", display);
        
        // The head spawns at the victim's position. Adding it to the level fires
        // onEntityJoinLevel, which starts tracking it for void return and deadline removal.
        ItemEntity itemEntity = new ItemEntity(
            victim.m_9236_(),
            victim.m_20185_(),
            victim.m_20186_(),
            victim.m_20189_(),
            playerHead
        );
        victim.m_9236_().m_7967_(itemEntity);
        
        killer.m_5661_(
            Component.m_237113_("§6§l[BOUNTY] §eYou killed §6" + victim.m_36316_().getName() + 
                "§e! Pick up their head and turn it in within " + deadlineMinutes + " minutes!"),
            false
        );
        
        victim.m_5661_(
            Component.m_237113_("§c§l[BOUNTY] §cYou were killed by your hunter §4" + 
                killer.m_36316_().getName() + "§c!"),
            false
        );
    }
    
    /**
     * Handle when a bounty target kills their hunter.
     */
    private void handleHunterKilledByTarget(ServerPlayer hunter, ServerPlayer target, Bounty bounty, BountyData data) {
        boolean targetAlreadyKilled = bounty.getTurnInDeadline() > 0;
        
        // Once the head exists the claim stands, and both players are only told so. The hunter can
        // still collect the head.
        if (targetAlreadyKilled) {
            target.m_5661_(
                Component.m_237113_("§6§l[BOUNTY] §eYou killed your hunter §6" + 
                    hunter.m_36316_().getName() + "§e, but they already claimed your head!"),
                false
            );
            
            hunter.m_5661_(
                Component.m_237113_("§c§l[BOUNTY] §cYou were killed by §4" + 
                    target.m_36316_().getName() + "§c, but you already have their head! Pick it up and turn it in!"),
                false
            );
        } else {
            // The defeat is recorded through data.hunterDefeated. Then every head tagged with this
            // hunter's id is removed from the hunter's inventory, taking each such slot's full
            // stack count.
            data.hunterDefeated(bounty.getTargetId(), hunter.m_20148_());
            
            for (int i = 0; i < hunter.m_150109_().m_6643_(); i++) {
                ItemStack stack = hunter.m_150109_().m_8020_(i);
                if (stack.m_150930_(Items.f_42680_) && stack.m_41782_()) {
                    CompoundTag tag = stack.m_41783_();
                    if (tag != null && tag.m_128441_("BountyHead") && tag.m_128471_("BountyHead") 
                            && tag.m_128441_("BountyHunterId")) {
                        UUID hunterId = tag.m_128342_("BountyHunterId");
                        if (hunterId.equals(hunter.m_20148_())) {
                            hunter.m_150109_().m_7407_(i, stack.m_41613_());
                        }
                    }
                }
            }
            
            target.m_5661_(
                Component.m_237113_("§6§l[BOUNTY] §eYou killed your hunter §6" + 
                    hunter.m_36316_().getName() + "§e! The bounty has been unclaimed."),
                false
            );
            
            hunter.m_5661_(
                Component.m_237113_("§c§l[BOUNTY] §cYou were killed by your target §4" + 
                    target.m_36316_().getName() + "§c! The bounty has been unclaimed."),
                false
            );
            
            DiscordWebhookManager.getInstance().postHunterDefeated(
                target.m_36316_().getName(),
                hunter.m_36316_().getName(),
                bounty.getCurrentReward()
            );
            
            // Board state changed through hunterDefeated, so every player is re-synced.
            BountyManager.getInstance().syncToAll();
        }
    }
    
    /**
     * Block bounty heads from being placed.
     */
    @SubscribeEvent
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        ItemStack stack = event.getItemStack();
        
        if (stack.m_150930_(Items.f_42680_) && stack.m_41782_()) {
            CompoundTag tag = stack.m_41783_();
            if (tag != null && tag.m_128441_("BountyHead") && tag.m_128471_("BountyHead")) {
                // Cancelling stops the held head from acting on the block. Only a server-side
                // player also gets the action-bar message.
                event.setCanceled(true);
                
                if (event.getEntity() instanceof ServerPlayer serverPlayer) {
                    serverPlayer.m_5661_(
                        Component.m_237113_("§cBounty heads cannot be used this way!"),
                        true
                    );
                }
            }
        }
    }
    
    /**
     * Block bounty heads from being equipped on armor slots or used elsewhere.
     */
    @SubscribeEvent
    public void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        ItemStack stack = event.getItemStack();
        
        if (stack.m_150930_(Items.f_42680_) && stack.m_41782_()) {
            CompoundTag tag = stack.m_41783_();
            if (tag != null && tag.m_128441_("BountyHead") && tag.m_128471_("BountyHead")) {
                // Cancelled silently; no message is sent on this path.
                event.setCanceled(true);
            }
        }
    }
    
    /**
     * Check the open container on every container event.
     * This catches items that might not trigger other events.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onContainerChanged(PlayerContainerEvent event) {
        // Open and Close are subtypes of PlayerContainerEvent, so this listener fires for them as
        // well as for their own handlers. HIGHEST priority runs it before other listeners. The
        // sweep itself is deferred through execute until after the current event.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        
        if (player.m_20194_() != null) {
            player.m_20194_().execute(() -> {
                checkAndRemoveBountyHeadsFromContainer(player);
            });
        }
    }
    
    /**
     * Track when players open containers with bounty heads and check immediately.
     * Also checks all slots in the newly opened container.
     */
    @SubscribeEvent
    public void onContainerOpen(PlayerContainerEvent.Open event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        
        // Only players carrying a head at open time are added to the per-tick sweep set. A player
        // who gains a head later is still caught by the event and timer sweeps.
        if (playerHasBountyHead(player)) {
            playersWithContainersOpen.add(player.m_20148_());
        }
        
        if (player.m_20194_() != null) {
            player.m_20194_().execute(() -> {
                checkAndRemoveBountyHeadsFromContainer(player);
            });
        }
    }
    
    /**
     * Stop checking when container closes.
     */
    @SubscribeEvent
    public void onContainerClose(PlayerContainerEvent.Close event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        
        playersWithContainersOpen.remove(player.m_20148_());
        
        // This sweep runs immediately rather than deferred. If the menu is already f_36095_ by
        // now, it returns without checking.
        checkAndRemoveBountyHeadsFromContainer(player);
    }
    
    /**
     * Check current container slots for bounty heads and remove them immediately.
     * Bounty heads must stay in player inventory - they cannot be stored in containers.
     */
    private void checkAndRemoveBountyHeadsFromContainer(ServerPlayer player) {
        if (player == null) return;
        
        // Nothing is checked when no menu is open or the open menu is the player's own f_36095_.
        if (player.f_36096_ == null || player.f_36096_ == player.f_36095_) {
            return;
        }
        
        boolean foundBountyHead = false;
        List<ItemStack> headsToReturn = new ArrayList<>();
        
        for (int i = 0; i < player.f_36096_.f_38839_.size(); i++) {
            Slot slot = player.f_36096_.f_38839_.get(i);
            ItemStack stack = slot.m_7993_();
            
            if (!stack.m_41619_() && stack.m_150930_(Items.f_42680_) && stack.m_41782_()) {
                CompoundTag tag = stack.m_41783_();
                if (tag != null && tag.m_128441_("BountyHead") && tag.m_128471_("BountyHead")) {
                    // Slots backed by the player's own inventory are skipped, so a head in the
                    // inventory rows of a container screen stays put. Only slots belonging to the
                    // container are emptied.
                    if (!slot.f_40218_.equals(player.m_150109_())) {
                        // The copy is taken before the slot is emptied, so the head survives the
                        // clear and can be returned.
                        headsToReturn.add(stack.m_41777_());
                        slot.m_5852_(ItemStack.f_41583_);
                        foundBountyHead = true;
                    }
                }
            }
        }
        
        if (foundBountyHead) {
            for (ItemStack head : headsToReturn) {
                // When the inventory is full, the head goes to m_36176_. Any head that enters the
                // world as an item entity is picked up for tracking by onEntityJoinLevel.
                if (!player.m_150109_().m_36054_(head)) {
                    player.m_36176_(head, false);
                }
            }
            
            player.m_5661_(
                Component.m_237113_("§cBounty heads cannot be stored in containers!"),
                true
            );
            
            player.f_36096_.m_38946_();
        }
        
        // A player stays in the per-tick set while a head is in a container slot or in their
        // inventory. The flag is dropped once neither holds.
        if (!foundBountyHead && !playerHasBountyHead(player)) {
            playersWithContainersOpen.remove(player.m_20148_());
        }
    }
    
    /**
     * Check if player has any bounty heads in their inventory.
     */
    private boolean playerHasBountyHead(ServerPlayer player) {
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_150930_(Items.f_42680_) && stack.m_41782_()) {
                CompoundTag tag = stack.m_41783_();
                if (tag != null && tag.m_128441_("BountyHead") && tag.m_128471_("BountyHead")) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Block bounty head pickup by anyone except the hunter who claimed the bounty.
     */
    @SubscribeEvent
    public void onItemPickup(EntityItemPickupEvent event) {
        ItemStack stack = event.getItem().m_32055_();
        
        if (stack.m_150930_(Items.f_42680_) && stack.m_41782_()) {
            CompoundTag tag = stack.m_41783_();
            if (tag != null && tag.m_128441_("BountyHead") && tag.m_128471_("BountyHead")) {
                // A head with no BountyHunterId tag can be picked up by anyone. Only tagged heads
                // are restricted.
                if (tag.m_128441_("BountyHunterId")) {
                    UUID hunterId = tag.m_128342_("BountyHunterId");
                    
                    // Any entity whose UUID differs from the tagged hunter is blocked, not only
                    // players. The message goes only to server-side players.
                    if (!event.getEntity().m_20148_().equals(hunterId)) {
                        event.setCanceled(true);
                        
                        if (event.getEntity() instanceof ServerPlayer player) {
                            player.m_5661_(
                                Component.m_237113_("§cThis bounty head can only be picked up by the hunter who claimed it!"),
                                true
                            );
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Block bounty head dropping on the ground.
     */
    @SubscribeEvent
    public void onItemToss(ItemTossEvent event) {
        ItemStack stack = event.getEntity().m_32055_();
        
        if (stack.m_150930_(Items.f_42680_) && stack.m_41782_()) {
            CompoundTag tag = stack.m_41783_();
            if (tag != null && tag.m_128441_("BountyHead") && tag.m_128471_("BountyHead")) {
                // The toss is cancelled and a copy of the stack is put back into the thrower's
                // inventory with m_36054_.
                event.setCanceled(true);
                
                Player player = event.getPlayer();
                if (player instanceof ServerPlayer serverPlayer) {
                    serverPlayer.m_150109_().m_36054_(stack.m_41777_());
                    
                    serverPlayer.m_5661_(
                        Component.m_237113_("§cYou cannot drop bounty heads! Turn them in at the bounty board."),
                        true
                    );
                }
            }
        }
    }
    
    /**
     * Check for expired claimed bounty disconnect timers.
     * If a hunter's target has been offline too long, cancel the hunt.
     */
    private void checkClaimedBountyTimers(MinecraftServer server) {
        if (server == null) return;
        
        BountyData data = BountyData.get(server);
        long currentTime = System.currentTimeMillis();
        
        List<UUID> toRemoveFromTracking = new ArrayList<>();
        
        for (Map.Entry<UUID, Long> entry : claimedExpirationTimes.entrySet()) {
            UUID targetId = entry.getKey();
            long expirationTime = entry.getValue();
            
            // Entries become due 5000 ms early. For example, a deadline of T is looked at from T -
            // 5000 on. The bounty's isDisconnectTimerExpired() decides, so an entry not yet
            // expired stays for the next pass about 200 ticks later.
            if (currentTime >= expirationTime - 5000) {
                Bounty bounty = data.getBounty(targetId);
                
                // Entries whose bounty is gone or no longer claimed are just dropped from
                // tracking.
                if (bounty != null && bounty.isClaimed()) {
                    if (bounty.isDisconnectTimerActive() && bounty.isDisconnectTimerExpired()) {
                        ServerPlayer hunter = server.m_6846_().m_11259_(bounty.getCurrentHunterId());
                        if (hunter != null) {
                            hunter.m_5661_(
                                Component.m_237113_("§6Your target " + bounty.getTargetName() + 
                                    " has been offline too long. Hunt cancelled without penalty. You may select another bounty."),
                                false
                            );
                        }
                        
                        QualaLor.LOGGER.info("Hunt cancelled due to target disconnect timeout: Target={}, Hunter={}", 
                            bounty.getTargetName(), bounty.getCurrentHunterName());
                        
                        bounty.unclaim();
                        bounty.cancelDisconnectTimer();
                        data.m_77762_();
                        
                        // A target still offline when the hunt ends gets the unclaimed removal
                        // timer, so the bounty can later leave the board.
                        ServerPlayer target = server.m_6846_().m_11259_(targetId);
                        if (target == null) {
                            bounty.startUnclaimedDisconnectTimer();
                            
                            long timeoutMillis = BountyConfig.getInstance().unclaimedBountyRemovalTimeoutMinutes * 60 * 1000L;
                            long unclaimedExpirationTime = System.currentTimeMillis() + timeoutMillis;
                            unclaimedExpirationTimes.put(targetId, unclaimedExpirationTime);
                            
                            QualaLor.LOGGER.info("Target {} still offline after hunt cancellation. Starting unclaimed removal timer.", 
                                bounty.getTargetName());
                        }
                        
                        toRemoveFromTracking.add(targetId);
                        // A sync is sent for each hunt cancelled in this pass.
                        BountyManager.getInstance().syncToAll();
                    }
                } else {
                    toRemoveFromTracking.add(targetId);
                }
            }
        }
        
        // Keys are removed only after the loop, not inside it.
        toRemoveFromTracking.forEach(claimedExpirationTimes::remove);
    }
    
    /**
     * Check for unclaimed bounties with offline targets.
     * If target has been offline for the configured timeout, remove and replace.
     */
    private void checkUnclaimedBountyTimers(MinecraftServer server) {
        if (server == null) return;
        
        BountyData data = BountyData.get(server);
        List<UUID> expiredUnclaimedBounties = new ArrayList<>();
        
        long currentTime = System.currentTimeMillis();
        
        List<UUID> toRemoveFromTracking = new ArrayList<>();
        
        for (Map.Entry<UUID, Long> entry : unclaimedExpirationTimes.entrySet()) {
            UUID targetId = entry.getKey();
            long expirationTime = entry.getValue();
            
            // Same 5000 ms look-ahead as the claimed check. The final test is
            // isUnclaimedDisconnectTimerExpired().
            if (currentTime >= expirationTime - 5000) {
                Bounty bounty = data.getBounty(targetId);
                
                // A bounty that has since been claimed or removed is dropped from tracking without
                // being removed from the board.
                if (bounty != null && !bounty.isClaimed()) {
                    if (bounty.isUnclaimedDisconnectTimerExpired()) {
                        expiredUnclaimedBounties.add(targetId);
                        toRemoveFromTracking.add(targetId);
                        
                        QualaLor.LOGGER.info("Unclaimed bounty target {} has been offline for {}+ minutes. Removing from board.", 
                            bounty.getTargetName(), BountyConfig.getInstance().unclaimedBountyRemovalTimeoutMinutes);
                    }
                } else {
                    toRemoveFromTracking.add(targetId);
                }
            }
        }
        
        toRemoveFromTracking.forEach(unclaimedExpirationTimes::remove);
        
        if (!expiredUnclaimedBounties.isEmpty()) {
            // All due bounties go to BountyData in one call, which removes them and fills their
            // places.
            data.removeAndReplaceExpiredUnclaimedBounties(server, expiredUnclaimedBounties);
            expiredUnclaimedBounties.forEach(unclaimedExpirationTimes::remove);
        }
    }
    
    public void onBountyClaimed(UUID targetId) {
        // A claim ends any unclaimed removal countdown for that target.
        unclaimedExpirationTimes.remove(targetId);
        // A claim on an offline target starts its disconnect timer, which the claimed timer
        // checks find only through this map.
        MinecraftServer server = BountyManager.getInstance().getServer();
        // Example: a 5-minute hunter timeout puts the entry at now + 300000 ms.
        if (server != null && server.m_6846_().m_11259_(targetId) == null) {
            claimedExpirationTimes.put(targetId, System.currentTimeMillis()
                + BountyConfig.getInstance().hunterTargetDisconnectTimeoutMinutes * 60 * 1000L);
        }
    }
    
    public void onBountyUnclaimed(UUID targetId, MinecraftServer server) {
        // Unclaiming ends any claimed disconnect countdown. The unclaimed removal timer starts
        // only if the target is offline and the bounty is still unclaimed.
        claimedExpirationTimes.remove(targetId);
        
        if (server != null) {
            ServerPlayer target = server.m_6846_().m_11259_(targetId);
            if (target == null) {
                BountyData data = BountyData.get(server);
                Bounty bounty = data.getBounty(targetId);
                
                if (bounty != null && !bounty.isClaimed()) {
                    bounty.startUnclaimedDisconnectTimer();
                    
                    long timeoutMillis = BountyConfig.getInstance().unclaimedBountyRemovalTimeoutMinutes * 60 * 1000L;
                    long expirationTime = System.currentTimeMillis() + timeoutMillis;
                    unclaimedExpirationTimes.put(targetId, expirationTime);
                    
                    data.m_77762_();
                    
                    QualaLor.LOGGER.info("Bounty for {} unclaimed while offline. Starting unclaimed removal timer.", 
                        bounty.getTargetName());
                }
            }
        }
    }
    
    /**
     * Clears both tracking maps for the target; the bounty data itself is left unchanged.
     */
    public void onBountyRemoved(UUID targetId) {
        claimedExpirationTimes.remove(targetId);
        unclaimedExpirationTimes.remove(targetId);
    }
    
    /**
     * Create head display name with coin breakdown.
     * Shows detailed breakdown when Lightman's Currency is active.
     */
    private String createHeadDisplayName(String targetName, int diamondAmount, MinecraftServer server) {
        // Probes for the currency API class on every call. When it is absent, the plain form is
        // returned, for example "§6Bounty: <name> §7(§e25 ◆§7)".
        boolean hasLC = false;
        try {
            Class.forName("io.github.lightman314.lightmanscurrency.api.money.coins.CoinAPI");
            hasLC = true;
        } catch (ClassNotFoundException e) {
        }
        
        if (!hasLC) {
            return "§6Bounty: " + targetName + " §7(§e" + diamondAmount + " ◆§7)";
        }
        
        try {
            CurrencyManager manager = CurrencyManager.getInstance();
            // The breakdown is built only when the active handler is the LightmansCurrencyHandler.
            // An empty breakdown or any exception falls through to the plain diamond form at the
            // end.
            if (manager.getActiveHandler() instanceof LightmansCurrencyHandler lcHandler) {
                List<LightmansCurrencyHandler.CoinDisplayInfo> breakdown = 
                    lcHandler.getCoinBreakdownForDisplay(diamondAmount);
                
                if (!breakdown.isEmpty()) {
                    StringBuilder coinText = new StringBuilder();
                    
                    for (int i = 0; i < breakdown.size(); i++) {
                        if (i > 0) coinText.append(" ");
                        
                        LightmansCurrencyHandler.CoinDisplayInfo coinInfo = breakdown.get(i);
                        
                        String color = CoinColorUtil.getColorForCoin(coinInfo.coin);
                        
                        // Each entry reads as colour, count, "× §r", then the coin name with "
                        // Coin" removed. For example, 3 of a coin named "Gold Coin" becomes the
                        // colour code followed by "3× §rGold", and entries are separated by single
                        // spaces.
                        coinText.append(color).append(coinInfo.count).append("× §r");
                        
                        String coinName = coinInfo.coin.m_41466_().getString();
                        coinName = coinName.replace(" Coin", "");
                        
                        coinText.append(coinName);
                    }
                    
                    return "§6Bounty: " + targetName + " §7(§r" + coinText.toString() + "§7)";
                }
            }
        } catch (Exception e) {
            QualaLor.LOGGER.warn("Failed to create coin breakdown for head display: " + e.getMessage());
        }
        
        return "§6Bounty: " + targetName + " §7(§e" + diamondAmount + " ◆§7)";
    }
}
