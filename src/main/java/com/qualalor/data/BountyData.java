/*
 * Keeps the whole bounty game state in one saved record: the cycle counter, the active bounty per
 * target, per-player stats that also cache display names, hunter-to-target cooldowns, the hunters
 * who already finished a bounty this cycle, and a newest-first list of completed bounties. load
 * rebuilds every collection from the tag keys that m_7176_ writes, and get reaches the single
 * instance through the server's data storage. A cycle flows from startNewCycle into
 * generateBounties, then through claimBounty, hunterDefeated and bountyCompleted, each of which
 * updates stats and cooldowns. Every mutating method ends with m_77762_, and expired or removed
 * bounties are swapped out by removeAndReplaceExpiredUnclaimedBounties.
 */
package com.qualalor.data;

import com.qualalor.QualaLor;
import com.qualalor.config.BountyConfig;
import com.qualalor.events.BountyEventHandler;
import com.qualalor.ftbteams.FTBTeamsHandler;
import com.qualalor.system.BountyManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * Persistent data storage for all bounty system data.
 * Stored at the server level (overworld) so data persists across dimensions.
 */
public class BountyData extends SavedData {
    
    /**
     * Storage key passed to m_164861_ in get; changing it starts from a fresh, empty record.
     */
    private static final String DATA_NAME = "qualalor_data";
    /**
     * Cap enforced in bountyCompleted; once a 51st entry is added at the front, the oldest entry
     * at the end is dropped.
     */
    private static final int MAX_HISTORY = 50; // Keep last 50 completed bounties
    
    // Current cycle tracking
    private int currentCycle = 0;
    /**
     * Set from m_46467_ in startNewCycle, so it is on a different clock from cooldowns and
     * history, which use System.currentTimeMillis.
     */
    private long cycleStartTime = 0;
    /**
     * Recomputed from activeBounties.isEmpty() after generation or replacement, and cleared only
     * when the map empties; claimed bounties still count, so startNewCycle skips generation while
     * any bounty remains.
     */
    private boolean pendingBounties = false; // True while active bounties exist
    
    // Active bounties: targetUUID -> Bounty
    private final Map<UUID, Bounty> activeBounties = new ConcurrentHashMap<>();
    
    // Player stats for difficulty calculation AND display name caching
    private final Map<UUID, PlayerStats> playerStats = new ConcurrentHashMap<>();
    
    // Hunter cooldowns: hunterUUID -> Map<targetUUID, cooldownEndTime>
    // This allows cooldowns to persist across player deaths/logouts
    private final Map<UUID, Map<UUID, Long>> hunterCooldowns = new ConcurrentHashMap<>();
    
    // Hunters who completed a bounty in the current cycle
    private final Set<UUID> completedThisCycle = ConcurrentHashMap.newKeySet();
    
    // Completed bounty history
    private final List<CompletedBounty> history = new ArrayList<>();
    
    /**
     * Represents a completed bounty for history.
     */
    public static class CompletedBounty {
        /**
         * Reward is the bounty's current reward at completion, not its base reward.
         */
        public final UUID targetId;
        public final String targetName;
        public final UUID hunterId;
        public final String hunterName;
        public final int reward;
        public final Bounty.DifficultyTier difficulty;
        public final long completedTime;
        
        /**
         * Plain value holder; no field is checked for null here, and toNBT calls
         * difficulty.name(), so a null difficulty fails there.
         */
        public CompletedBounty(UUID targetId, String targetName, UUID hunterId, 
                             String hunterName, int reward, Bounty.DifficultyTier difficulty, 
                             long completedTime) {
            this.targetId = targetId;
            this.targetName = targetName;
            this.hunterId = hunterId;
            this.hunterName = hunterName;
            this.reward = reward;
            this.difficulty = difficulty;
            this.completedTime = completedTime;
        }
        
        /**
         * Key names must match fromNBT exactly; the difficulty is stored by enum name, so renaming
         * a tier makes older saves fail in fromNBT.
         */
        public CompoundTag toNBT() {
            CompoundTag tag = new CompoundTag();
            tag.m_128362_("TargetId", targetId);
            tag.m_128359_("TargetName", targetName);
            tag.m_128362_("HunterId", hunterId);
            tag.m_128359_("HunterName", hunterName);
            tag.m_128405_("Reward", reward);
            tag.m_128359_("Difficulty", difficulty.name());
            tag.m_128356_("CompletedTime", completedTime);
            return tag;
        }
        
        /**
         * Bounty.DifficultyTier.valueOf throws IllegalArgumentException if the stored name is no
         * longer a tier, which aborts the whole load.
         */
        public static CompletedBounty fromNBT(CompoundTag tag) {
            return new CompletedBounty(
                tag.m_128342_("TargetId"),
                tag.m_128461_("TargetName"),
                tag.m_128342_("HunterId"),
                tag.m_128461_("HunterName"),
                tag.m_128451_("Reward"),
                Bounty.DifficultyTier.valueOf(tag.m_128461_("Difficulty")),
                tag.m_128454_("CompletedTime")
            );
        }
    }
    
    // ==================== CREATION ====================
    
    public static BountyData load(CompoundTag tag) {
        // Fields left untouched by the keys below keep their defaults, so a tag missing
        // CurrentCycle, for example, starts at cycle 0.
        BountyData data = new BountyData();
        
        // Each key read here is written under the same name in m_7176_; both methods must be
        // changed together.
        data.currentCycle = tag.m_128451_("CurrentCycle");
        data.cycleStartTime = tag.m_128454_("CycleStartTime");
        data.pendingBounties = tag.m_128471_("PendingBounties");
        
        // Load active bounties
        ListTag bountiesTag = tag.m_128437_("ActiveBounties", 10);
        for (int i = 0; i < bountiesTag.size(); i++) {
            Bounty bounty = Bounty.fromNBT(bountiesTag.m_128728_(i));
            data.activeBounties.put(bounty.getTargetId(), bounty);
        }
        
        // Load player stats (which include display name cache)
        ListTag statsTag = tag.m_128437_("PlayerStats", 10);
        for (int i = 0; i < statsTag.size(); i++) {
            PlayerStats stats = PlayerStats.fromNBT(statsTag.m_128728_(i));
            data.playerStats.put(stats.getPlayerId(), stats);
        }
        
        // Load hunter cooldowns
        if (tag.m_128441_("HunterCooldowns")) {
            CompoundTag cooldownsTag = tag.m_128469_("HunterCooldowns");
            for (String hunterIdStr : cooldownsTag.m_128431_()) {
                UUID hunterId = UUID.fromString(hunterIdStr);
                CompoundTag hunterCooldownTag = cooldownsTag.m_128469_(hunterIdStr);
                
                Map<UUID, Long> targetCooldowns = new HashMap<>();
                for (String targetIdStr : hunterCooldownTag.m_128431_()) {
                    UUID targetId = UUID.fromString(targetIdStr);
                    targetCooldowns.put(targetId, hunterCooldownTag.m_128454_(targetIdStr));
                }
                
                data.hunterCooldowns.put(hunterId, targetCooldowns);
            }
        }
        
        // Load hunters who completed a bounty this cycle
        if (tag.m_128441_("CompletedThisCycle")) {
            int count = tag.m_128451_("CompletedThisCycleCount");
            for (int i = 0; i < count; i++) {
                if (tag.m_128441_("CompletedHunter" + i)) {
                    data.completedThisCycle.add(tag.m_128342_("CompletedHunter" + i));
                }
            }
        }
        
        // Load history
        ListTag historyTag = tag.m_128437_("History", 10);
        // Kept in saved order, which is newest first because bountyCompleted inserts at index 0.
        for (int i = 0; i < historyTag.size(); i++) {
            data.history.add(CompletedBounty.fromNBT(historyTag.m_128728_(i)));
        }
        
        return data;
    }

    /**
     * Writes the same keys that load reads, so a round trip restores every collection; the order
     * of bounties, stats and completed hunters follows map and set iteration and is not stable.
     */
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128405_("CurrentCycle", currentCycle);
        tag.m_128356_("CycleStartTime", cycleStartTime);
        tag.m_128379_("PendingBounties", pendingBounties);
        
        // Save active bounties
        ListTag bountiesTag = new ListTag();
        for (Bounty bounty : activeBounties.values()) {
            bountiesTag.add(bounty.toNBT());
        }
        tag.m_128365_("ActiveBounties", bountiesTag);
        
        // Save player stats (includes display name cache)
        ListTag statsTag = new ListTag();
        for (PlayerStats stats : playerStats.values()) {
            statsTag.add(stats.toNBT());
        }
        tag.m_128365_("PlayerStats", statsTag);
        
        // Save hunter cooldowns
        CompoundTag cooldownsTag = new CompoundTag();
        // One nested tag per hunter, keyed by the hunter's UUID string, each holding target UUID
        // strings mapped to end times.
        for (Map.Entry<UUID, Map<UUID, Long>> entry : hunterCooldowns.entrySet()) {
            CompoundTag hunterCooldownTag = new CompoundTag();
            for (Map.Entry<UUID, Long> targetEntry : entry.getValue().entrySet()) {
                hunterCooldownTag.m_128356_(targetEntry.getKey().toString(), targetEntry.getValue());
            }
            cooldownsTag.m_128365_(entry.getKey().toString(), hunterCooldownTag);
        }
        tag.m_128365_("HunterCooldowns", cooldownsTag);

        // The count and the indexed keys go into the top-level tag beside the other data, so load
        // must read exactly count keys starting at 0.
        tag.m_128405_("CompletedThisCycleCount", completedThisCycle.size());
        tag.m_128379_("CompletedThisCycle", true); // marks that the completed-hunter entries are present
        int idx = 0;
        for (UUID hunterId : completedThisCycle) {
            tag.m_128362_("CompletedHunter" + idx, hunterId);
            idx++;
        }
        
        // Save history
        ListTag historyTag = new ListTag();
        for (CompletedBounty completed : history) {
            historyTag.add(completed.toNBT());
        }
        tag.m_128365_("History", historyTag);
        
        return tag;
    }
    
    /**
     * Gets the BountyData instance for the server.
     */
    public static BountyData get(MinecraftServer server) {
        // Passes load for an existing save and the no-argument constructor, both under DATA_NAME,
        // to the storage's m_164861_.
        DimensionDataStorage storage = server.m_129783_().m_8895_();
        return storage.m_164861_(BountyData::load, BountyData::new, DATA_NAME);
    }
    
    // ==================== CYCLE MANAGEMENT ====================
    
    public int getCurrentCycle() {
        return currentCycle;
    }
    
    public long getCycleStartTime() {
        return cycleStartTime;
    }
    
    public boolean hasPendingBounties() {
        return pendingBounties;
    }
    
    public void startNewCycle(MinecraftServer server) {
        // The counter increases before anything else, so isEligibleForBounty already measures
        // cycles since death against the new cycle number.
        currentCycle++;
        // The cycle start is recorded as game time from the server world, not as
        // System.currentTimeMillis.
        cycleStartTime = server.m_129783_().m_46467_();
        // Clearing here lets every hunter claim again when hunterOnePerCycle is on.
        completedThisCycle.clear(); // Reset hunter one-per-cycle restriction
        
        // Clean up expired cooldowns
        cleanupExpiredCooldowns();
        
        // Generate new bounties
        if (!pendingBounties) {
            // With any bounty still active, claimed or not, the new cycle adds none and keeps the
            // existing ones.
            generateBounties(server);
        }
        
        m_77762_();
    }
    
    /**
     * Generates bounties for a specified percentage of online players.
     */
    public void generateBounties(MinecraftServer server) {
        // Only players online at this moment can be chosen; offline players are never considered.
        List<ServerPlayer> onlinePlayers = server.m_6846_().m_11314_();
        BountyConfig config = BountyConfig.getInstance();
        
        // Example: with 7 online, a percentage of 0.3 and maxActiveBounties 5, ceil(2.1) = 3 and
        // min(3, 5) = 3 bounties are targeted; with 0 online the count is 0 and nothing is
        // generated.
        int targetCount = (int) Math.ceil(onlinePlayers.size() * config.playerPercentagePerCycle);
        targetCount = Math.min(targetCount, config.maxActiveBounties);
        
        // Players still inside cooldownCyclesAfterDeath are filtered out before the shuffle, so
        // fewer than targetCount bounties may be created.
        List<ServerPlayer> eligible = onlinePlayers.stream()
            .filter(p -> isEligibleForBounty(p.m_20148_()))
            .collect(Collectors.toList());
        
        // Shuffle for randomness
        Collections.shuffle(eligible);
        
        int generated = 0;
        // Stops at targetCount or when eligible players run out; the target count ignores bounties
        // that already exist, so active bounties can grow past maxActiveBounties over several
        // calls.
        for (int i = 0; i < eligible.size() && generated < targetCount; i++) {
            ServerPlayer player = eligible.get(i);
            
            // Skip if player already has an active bounty and multiple bounties not allowed
            if (!config.allowMultipleBountiesPerPlayer && activeBounties.containsKey(player.m_20148_())) {
                continue;
            }
            
            // Calculate difficulty and reward
            PlayerStats stats = getOrCreateStats(player.m_20148_());
            // The name is cached before the bounty is built, so leaderboards and history can show
            // it after the player logs off.
            stats.updatePlayerName(player.m_7755_().getString()); // Cache display name
            // Tier comes from the player's accumulated stats, and the reward is the config value
            // for that tier.
            Bounty.DifficultyTier difficulty = stats.calculateDifficulty();
            int baseReward = getBaseReward(difficulty);
            
            // Create bounty
            Bounty bounty = new Bounty(
                player.m_20148_(),
                player.m_7755_().getString(),
                difficulty,
                baseReward
            );
            
            activeBounties.put(player.m_20148_(), bounty);
            // timesHunted rises once per bounty created, which also makes the player visible in
            // calculateLeaderboard.
            stats.incrementTimesHunted();
            generated++;
        }
        
        // Set from the map, not from generated, so existing bounties keep pendingBounties true
        // even when none were created.
        pendingBounties = !activeBounties.isEmpty();
        
        m_77762_();
    }
    
    /**
     * Removes expired unclaimed bounties and generates replacements.
     */
    public void removeAndReplaceExpiredUnclaimedBounties(MinecraftServer server, List<UUID> expiredTargetIds) {
        // An empty list returns before anything is written, saved or synced.
        if (expiredTargetIds.isEmpty()) return;
        
        BountyConfig config = BountyConfig.getInstance();
        List<ServerPlayer> onlinePlayers = server.m_6846_().m_11314_();
        // The candidate list is built before any removal, so targets whose bounties are being
        // removed are excluded, since they still hold a bounty at this point.
        List<ServerPlayer> eligible = onlinePlayers.stream()
            .filter(p -> isEligibleForBounty(p.m_20148_()))
            .filter(p -> !activeBounties.containsKey(p.m_20148_())) // Exclude players who already have bounties
            .collect(Collectors.toList());
        
        Collections.shuffle(eligible);
        
        int replaced = 0;
        // Each expired id is removed even if no replacement is available. Example: 3 expired ids
        // and 1 eligible player remove all 3 bounties and add 1 new one.
        for (UUID expiredTargetId : expiredTargetIds) {
            // Remove expired bounty
            Bounty removed = activeBounties.remove(expiredTargetId);
            if (removed != null) {
                QualaLor.LOGGER.info("Removed offline unclaimed bounty: {}", removed.getTargetName());
            }
            
            // Generate replacement if possible
            if (replaced < eligible.size()) {
                ServerPlayer replacement = eligible.get(replaced);
                
                // Skip if multiple bounties not allowed and already has one
                if (!config.allowMultipleBountiesPerPlayer && activeBounties.containsKey(replacement.m_20148_())) {
                    continue;
                }
                
                PlayerStats stats = getOrCreateStats(replacement.m_20148_());
                stats.updatePlayerName(replacement.m_7755_().getString());
                Bounty.DifficultyTier difficulty = stats.calculateDifficulty();
                int baseReward = getBaseReward(difficulty);
                
                Bounty newBounty = new Bounty(
                    replacement.m_20148_(),
                    replacement.m_7755_().getString(),
                    difficulty,
                    baseReward
                );
                
                activeBounties.put(replacement.m_20148_(), newBounty);
                stats.incrementTimesHunted();
                replaced++;
                
                QualaLor.LOGGER.info("Replaced offline bounty with new target: {}", replacement.m_7755_().getString());
            }
        }
        
        // After the loop the flag can turn false if no replacements were made and no bounties
        // remain.
        pendingBounties = !activeBounties.isEmpty();
        m_77762_();
        
        // Sync changes to all connected players
        BountyManager.getInstance().syncToAll();
    }
    
    /**
     * Checks if a player is eligible to receive a bounty.
     */
    private boolean isEligibleForBounty(UUID playerId) {
        // Only the death cooldown is checked here; the existing-bounty rule is applied by the
        // callers.
        BountyConfig config = BountyConfig.getInstance();
        
        // Check cooldown after death
        PlayerStats stats = playerStats.get(playerId);
        // A player with no stats entry has never been recorded, so they are eligible at once.
        if (stats == null) {
            return true; // New player, eligible
        }
        
        // Example: with cooldownCyclesAfterDeath 2 and a kill in cycle 8, cycle 10 gives 2, which
        // is not greater than 2, so the player is ineligible; cycle 11 gives 3 and is eligible.
        int cyclesSinceKilled = currentCycle - stats.getLastKilledCycle();
        return cyclesSinceKilled > config.cooldownCyclesAfterDeath;
    }
    
    /**
     * Gets the base reward for a difficulty tier.
     */
    private int getBaseReward(Bounty.DifficultyTier difficulty) {
        // The switch covers all five tiers, and each tier's reward is read from the current config
        // when the bounty is created.
        BountyConfig config = BountyConfig.getInstance();
        return switch (difficulty) {
            case EASY -> config.rewardEasy;
            case MEDIUM -> config.rewardMedium;
            case HARD -> config.rewardHard;
            case DANGEROUS -> config.rewardDangerous;
            case MOST_WANTED -> config.rewardMostWanted;
        };
    }
    
    // ==================== BOUNTY MANAGEMENT ====================
    
    public Map<UUID, Bounty> getActiveBounties() {
        // Returns a new map, so callers can change it without touching the stored bounties; the
        // Bounty objects themselves are shared, not copied.
        return new HashMap<>(activeBounties);
    }
    
    /**
     * Unclaimed bounties only, collected into a new list.
     */
    public List<Bounty> getAvailableBounties() {
        return activeBounties.values().stream()
            .filter(b -> !b.isClaimed())
            .collect(Collectors.toList());
    }
    
    public Bounty getBounty(UUID targetId) {
        return activeBounties.get(targetId);
    }
    
    /**
     * Checks if a hunter can claim a bounty.
     */
    public boolean canClaimBounty(UUID hunterId, UUID targetId) {
        // The checks run from cheapest to the team lookup, and the first failing rule returns
        // false; a missing or already claimed bounty is rejected first.
        Bounty bounty = activeBounties.get(targetId);
        if (bounty == null || bounty.isClaimed()) {
            return false;
        }
        
        // Cannot claim your own bounty
        if (hunterId.equals(targetId)) {
            return false;
        }
        
        // Cannot claim bounty if on the same team
        if (FTBTeamsHandler.getInstance().isAvailable() && 
            FTBTeamsHandler.getInstance().areOnSameTeam(hunterId, targetId)) {
            return false;
        }
        
        // Check one-per-cycle restriction
        BountyConfig config = BountyConfig.getInstance();
        // The set is filled by bountyCompleted and cleared only by startNewCycle.
        if (config.hunterOnePerCycle && completedThisCycle.contains(hunterId)) {
            return false;
        }
        
        // Check cooldown
        if (isOnCooldown(hunterId, targetId)) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Claims a bounty for a hunter.
     */
    public boolean claimBounty(UUID hunterId, String hunterName, UUID targetId) {
        // canClaimBounty looks the bounty up again and repeats the null and claimed checks, so
        // this method never claims an invalid bounty.
        Bounty bounty = activeBounties.get(targetId);
        if (bounty == null || !canClaimBounty(hunterId, targetId)) {
            return false;
        }
        
        // The hunter's name is cached even when the claim comes from a hunter with no stats yet,
        // which creates the stats entry.
        updatePlayerName(hunterId, hunterName); // Cache hunter's display name
        bounty.claimBy(hunterId, hunterName);
        m_77762_();
        return true;
    }
    
    /**
     * Handles a hunter being defeated by the target.
     */
    public void hunterDefeated(UUID targetId, UUID hunterId) {
        // Only the hunter currently holding the claim counts; a defeat reported for any other
        // hunter is ignored.
        Bounty bounty = activeBounties.get(targetId);
        if (bounty == null || !hunterId.equals(bounty.getCurrentHunterId())) {
            return;
        }
        
        // Increment defeat count and add cooldown
        bounty.incrementDefeats();
        // The defeat is counted before the claim is released, leaving the bounty open for another
        // hunter.
        bounty.unclaim();
        
        BountyEventHandler eventHandler = BountyEventHandler.getInstance();
        // The unclaim notification is skipped when the event handler or the server is not
        // available, while the rest of the method still runs.
        if (eventHandler != null) {
            MinecraftServer server = BountyManager.getInstance().getServer();
            if (server != null) eventHandler.onBountyUnclaimed(targetId, server);
        }
        
        // The defeated hunter gets a timed cooldown for this target only and can still hunt other
        // targets.
        addCooldown(hunterId, targetId);
        
        // Update player stats
        PlayerStats targetStats = getOrCreateStats(targetId);
        targetStats.incrementHuntersDefeated();
        
        m_77762_();
    }
    
    /**
     * Completes a bounty when the target is killed.
     */
    public void bountyCompleted(UUID targetId, UUID hunterId, String hunterName) {
        // Removing first makes a second call for the same target do nothing, so stats and history
        // are updated only once per bounty.
        Bounty bounty = activeBounties.remove(targetId);
        if (bounty == null) {
            return;
        }
        
        // Update player stats with names
        updatePlayerName(targetId, bounty.getTargetName());
        updatePlayerName(hunterId, hunterName);
        
        PlayerStats targetStats = getOrCreateStats(targetId);
        targetStats.incrementTimesKilled();
        // Recording the kill cycle starts the cooldownCyclesAfterDeath window that
        // isEligibleForBounty checks.
        targetStats.setLastKilledCycle(currentCycle);
        
        PlayerStats hunterStats = getOrCreateStats(hunterId);
        hunterStats.incrementBountiesCompleted();
        // The earnings are the reward at completion time, the same amount stored in the history
        // entry.
        hunterStats.addEarnings(bounty.getCurrentReward());
        
        // Mark hunter as having completed a bounty this cycle
        completedThisCycle.add(hunterId);
        
        // Add to history
        CompletedBounty completed = new CompletedBounty(
            targetId,
            bounty.getTargetName(),
            hunterId,
            hunterName,
            bounty.getCurrentReward(),
            bounty.getDifficulty(),
            System.currentTimeMillis()
        );
        // Inserting at the front keeps the list newest first, so the trim below always drops the
        // oldest entries.
        history.add(0, completed); // Add to front
        
        // Trim history
        while (history.size() > MAX_HISTORY) {
            history.remove(history.size() - 1);
        }
        
        // No bounties left
        if (activeBounties.isEmpty()) {
            pendingBounties = false;
        }
        
        m_77762_();
    }
    
    /**
     * Adds a bounty manually.
     */
    public void addBounty(UUID targetId, String targetName, Bounty.DifficultyTier difficulty) {
        // The manual path skips the eligibility, multiple-bounty and maxActiveBounties checks, and
        // replaces any bounty already held by this target.
        PlayerStats stats = getOrCreateStats(targetId);
        stats.updatePlayerName(targetName); // Cache target's display name
        int baseReward = getBaseReward(difficulty);
        Bounty bounty = new Bounty(targetId, targetName, difficulty, baseReward);
        activeBounties.put(targetId, bounty);
        stats.incrementTimesHunted();
        // Forced true, so startNewCycle will not generate new bounties while this one exists.
        pendingBounties = true;
        m_77762_();
    }
    
    /**
     * Removes a bounty.
     */
    public void removeBounty(UUID targetId) {
        // Removing an id with no bounty still calls m_77762_.
        activeBounties.remove(targetId);
        if (activeBounties.isEmpty()) {
            pendingBounties = false;
        }
        m_77762_();
    }
    
    /**
     * Clears all bounties.
     */
    public void clearAllBounties() {
        // Stats, cooldowns and history are left unchanged; only bounties are cleared.
        activeBounties.clear();
        pendingBounties = false;
        m_77762_();
    }
    
    // ==================== COOLDOWN MANAGEMENT ====================
    
    /**
     * Adds a cooldown for a hunter targeting a specific player.
     */
    public void addCooldown(UUID hunterId, UUID targetId) {
        BountyConfig config = BountyConfig.getInstance();
        // Example: hunterCooldownMinutes 15 gives 15 * 60 * 1000 = 900000 ms past the current
        // wall-clock time, so the cooldown keeps running while the server is offline.
        long cooldownEnd = System.currentTimeMillis() + (config.hunterCooldownMinutes * 60 * 1000L);
        
        // A repeat defeat by the same hunter overwrites the old end time and restarts the full
        // cooldown rather than adding to it.
        hunterCooldowns.computeIfAbsent(hunterId, k -> new HashMap<>())
            .put(targetId, cooldownEnd);
        
        m_77762_();
    }
    
    /**
     * Checks if a hunter is on cooldown for a specific target.
     */
    private boolean isOnCooldown(UUID hunterId, UUID targetId) {
        // Absent entries mean no cooldown; expiry is checked lazily here, apart from
        // cleanupExpiredCooldowns.
        Map<UUID, Long> cooldowns = hunterCooldowns.get(hunterId);
        if (cooldowns == null) {
            return false;
        }
        
        Long cooldownEnd = cooldowns.get(targetId);
        if (cooldownEnd == null) {
            return false;
        }
        
        // Check if cooldown has expired
        if (System.currentTimeMillis() >= cooldownEnd) {
            cooldowns.remove(targetId); // Clean up expired cooldown
            m_77762_();
            return false;
        }
        
        return true;
    }
    
    /**
     * Gets the remaining cooldown time in milliseconds for a hunter-target pair.
     */
    public long getCooldownRemaining(UUID hunterId, UUID targetId) {
        // Read-only: unlike isOnCooldown it never removes the entry and never calls m_77762_.
        Map<UUID, Long> cooldowns = hunterCooldowns.get(hunterId);
        if (cooldowns == null) {
            return 0;
        }
        
        Long cooldownEnd = cooldowns.get(targetId);
        if (cooldownEnd == null) {
            return 0;
        }
        
        long remaining = cooldownEnd - System.currentTimeMillis();
        // Clamped so an expired entry reads 0. Example: checked 1000 ms after the end time gives
        // -1000, which is returned as 0.
        return Math.max(0, remaining);
    }
    
    /**
     * Gets all active cooldowns for a hunter.
     */
    public Map<UUID, Long> getPlayerCooldowns(UUID hunterId) {
        // A copy is returned in either case, and it can include entries that have already expired
        // but were not yet removed.
        Map<UUID, Long> cooldowns = hunterCooldowns.get(hunterId);
        return cooldowns != null ? new HashMap<>(cooldowns) : new HashMap<>();
    }
    
    /**
     * Removes expired cooldowns from all players.
     */
    public void cleanupExpiredCooldowns() {
        // One timestamp for the whole pass, so every entry is judged against the same instant.
        long currentTime = System.currentTimeMillis();
        // A one-element array lets the removeIf lambda record a change, because a local boolean
        // used there would have to be effectively final.
        boolean[] modified = {false};
        
        List<UUID> huntersToRemove = new ArrayList<>();
        
        for (Map.Entry<UUID, Map<UUID, Long>> hunterEntry : hunterCooldowns.entrySet()) {
            Map<UUID, Long> targetCooldowns = hunterEntry.getValue();
            
            targetCooldowns.entrySet().removeIf(entry -> {
                boolean expired = entry.getValue() <= currentTime;
                if (expired) {
                    modified[0] = true;
                }
                return expired;
            });
            
            // Hunters left with an empty inner map are collected first and removed in a second
            // loop after the iteration.
            if (targetCooldowns.isEmpty()) {
                huntersToRemove.add(hunterEntry.getKey());
            }
        }
        
        // Remove hunters with no remaining cooldowns
        for (UUID hunterId : huntersToRemove) {
            hunterCooldowns.remove(hunterId);
            modified[0] = true;
        }
        
        if (modified[0]) {
            m_77762_();
            // The logged number counts only hunters removed entirely, not individual target
            // entries.
            QualaLor.LOGGER.info("Cleaned up " + huntersToRemove.size() + " hunter cooldown entries");
        }
    }
    
    // ==================== STATS MANAGEMENT ====================
    
    public PlayerStats getOrCreateStats(UUID playerId) {
        // Creates and stores a new PlayerStats on first use, so even read-style callers such as
        // updatePlayerName add an entry.
        return playerStats.computeIfAbsent(playerId, PlayerStats::new);
    }
    
    /**
     * Unlike getOrCreateStats, this returns null for an unknown player and stores nothing.
     */
    public PlayerStats getStats(UUID playerId) {
        return playerStats.get(playerId);
    }
    
    /**
     * Updates the cached display name for a player.
     */
    public void updatePlayerName(UUID playerId, String playerName) {
        // This public path always saves, unlike the direct stats.updatePlayerName calls during
        // generation, which rely on their caller's later m_77762_.
        PlayerStats stats = getOrCreateStats(playerId);
        stats.updatePlayerName(playerName);
        m_77762_();
    }
    
    // ==================== HISTORY ====================
    
    public List<CompletedBounty> getHistory() {
        // A fresh list in newest-first order; the CompletedBounty entries are immutable, so
        // sharing them is harmless.
        return new ArrayList<>(history);
    }
    
    // ==================== LEADERBOARD ====================
    
    /**
     * Calculates leaderboard data from player stats + cached display names.
     */
    public List<LeaderboardEntry> calculateLeaderboard() {
        // The result is unsorted and follows the map's iteration order; callers must sort it
        // themselves.
        List<LeaderboardEntry> leaderboard = new ArrayList<>();
        
        for (Map.Entry<UUID, PlayerStats> entry : playerStats.entrySet()) {
            UUID playerId = entry.getKey();
            PlayerStats stats = entry.getValue();
            
            // Only include players with at least one bounty completed or hunted
            if (stats.getBountiesCompleted() <= 0 && stats.getTimesHunted() <= 0) {
                continue;
            }
            
            // Use cached display name (no need for online players)
            String cachedName = stats.getPlayerName();
            
            leaderboard.add(new LeaderboardEntry(
                playerId,
                cachedName != null && !cachedName.isEmpty() ? cachedName : null,
                stats.getBountiesCompleted(),
                stats.getTotalEarnings(),
                stats.getKDRatio(),
                stats.getTimesKilled(),
                stats.getHuntersDefeated()
            ));
        }
        
        return leaderboard;
    }
    
    /**
     * Simple leaderboard entry class.
     */
    public static class LeaderboardEntry {
        /**
         * Values are a snapshot taken when calculateLeaderboard runs and do not follow later stat
         * changes.
         */
        public final UUID playerId;
        /**
         * Not final, unlike the other fields, so a caller can fill in a name when the cached one
         * was null.
         */
        public String playerName;
        public final int bountiesCompleted;
        public final long totalEarnings;
        public final double kdRatio;
        public final int timesKilled;
        public final int huntersDefeated;
        
        public LeaderboardEntry(UUID playerId, String playerName, int bountiesCompleted, 
                               long totalEarnings, double kdRatio, int timesKilled, int huntersDefeated) {
            this.playerId = playerId;
            this.playerName = playerName;
            this.bountiesCompleted = bountiesCompleted;
            this.totalEarnings = totalEarnings;
            this.kdRatio = kdRatio;
            this.timesKilled = timesKilled;
            this.huntersDefeated = huntersDefeated;
        }
    }
}
