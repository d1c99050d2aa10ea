/*
 * Carries a snapshot of bounty state from server to client: cycle timing, the exchange rate,
 * per-player cooldowns, open bounties, completed history, the leaderboard and the receiving
 * player's own stats. encode writes these sections in a fixed order and decode reads them back in
 * exactly that order, so a field added to one must be added at the same position in the other.
 * Each collection is prefixed by its element count, and optional parts are preceded by a boolean
 * flag. handle passes the decoded fields to ClientPacketHandler.syncBountyData on the client's
 * main thread.
 */
package com.qualalor.network;

import com.qualalor.data.Bounty;
import com.qualalor.data.BountyData;
import com.qualalor.data.PlayerStats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class SyncBountyDataPacket {
    private final Map<UUID, Bounty> bounties;
    private final List<BountyData.CompletedBounty> history;
    private final int currentCycle;
    private final long cycleStartTime;
    private final long cycleLengthTicks;
    private final boolean useRealTimeDisplay;
    private final Map<UUID, Long> playerCooldowns; // id -> cooldown end time
    private final List<BountyData.LeaderboardEntry> leaderboard;
    private final PlayerStats personalStats;
    private final long lcExchangeRate;
    
    public SyncBountyDataPacket(Map<UUID, Bounty> bounties,
                                List<BountyData.CompletedBounty> history,
                                int currentCycle,
                                long cycleStartTime,
                                long cycleLengthTicks,
                                boolean useRealTimeDisplay,
                                Map<UUID, Long> playerCooldowns,
                                List<BountyData.LeaderboardEntry> leaderboard,
                                PlayerStats personalStats,
                                long lcExchangeRate) {
        this.bounties = bounties;
        this.history = history;
        this.currentCycle = currentCycle;
        this.cycleStartTime = cycleStartTime;
        this.cycleLengthTicks = cycleLengthTicks;
        this.useRealTimeDisplay = useRealTimeDisplay;
        // Null cooldowns or a null leaderboard become empty collections, so encode writes a count
        // of 0 instead of failing on size(); bounties and history get no such fallback and must be
        // non-null when encoding.
        this.playerCooldowns = playerCooldowns != null ? playerCooldowns : new HashMap<>();
        this.leaderboard = leaderboard != null ? leaderboard : new ArrayList<>();
        // personalStats may stay null; encode marks that with a false flag and decode then
        // rebuilds it as null.
        this.personalStats = personalStats;
        this.lcExchangeRate = lcExchangeRate;
    }
    
    public void encode(FriendlyByteBuf buf) {
        // Encode cycle info and exchange rate
        buf.writeInt(currentCycle);
        buf.writeLong(cycleStartTime);
        buf.writeLong(cycleLengthTicks);
        buf.writeBoolean(useRealTimeDisplay);
        buf.writeLong(lcExchangeRate);
        
        // Encode player cooldowns
        buf.writeInt(playerCooldowns.size());
        // Entries go out in the map's iteration order; decode puts them into a new HashMap, so the
        // order is not preserved across the wire.
        for (Map.Entry<UUID, Long> entry : playerCooldowns.entrySet()) {
            buf.m_130077_(entry.getKey());
            buf.writeLong(entry.getValue());
        }
        
        // Encode bounties
        buf.writeInt(bounties.size());
        // Only the map's values are sent; decode rebuilds each key from the bounty's target id, so
        // keys that differ from getTargetId() are re-keyed on arrival. Difficulty travels as its
        // enum constant name.
        for (Bounty bounty : bounties.values()) {
            buf.m_130077_(bounty.getTargetId());
            buf.m_130070_(bounty.getTargetName());
            buf.writeLong(bounty.getCreatedTime());
            buf.m_130070_(bounty.getDifficulty().name());
            buf.writeInt(bounty.getBaseReward());
            buf.writeBoolean(bounty.isClaimed());
            // The claimed flag written just above decides whether the three hunter fields follow;
            // decode reads the same flag to know whether to consume them, and otherwise leaves
            // hunter id and name null and the claim time 0.
            if (bounty.isClaimed()) {
                buf.m_130077_(bounty.getCurrentHunterId());
                buf.m_130070_(bounty.getCurrentHunterName());
                buf.writeLong(bounty.getClaimedTime());
            }
            buf.writeInt(bounty.getDefeatsCount());
        }
        
        // Encode bounty history
        buf.writeInt(history.size());
        for (BountyData.CompletedBounty completed : history) {
            buf.m_130077_(completed.targetId);
            buf.m_130070_(completed.targetName);
            buf.m_130077_(completed.hunterId);
            buf.m_130070_(completed.hunterName);
            buf.writeInt(completed.reward);
            buf.m_130070_(completed.difficulty.name());
            buf.writeLong(completed.completedTime);
        }
        
        // Encode leaderboard
        buf.writeInt(leaderboard.size());
        for (BountyData.LeaderboardEntry entry : leaderboard) {
            buf.m_130077_(entry.playerId);
            // A null name is sent as an empty string, so on the client it arrives as "" rather
            // than null.
            buf.m_130070_(entry.playerName != null ? entry.playerName : "");
            buf.writeInt(entry.bountiesCompleted);
            buf.writeLong(entry.totalEarnings);
            buf.writeDouble(entry.kdRatio);
            buf.writeInt(entry.timesKilled);
            buf.writeInt(entry.huntersDefeated);
        }
        
        // Encode personal stats
        buf.writeBoolean(personalStats != null);
        if (personalStats != null) {
            buf.writeInt(personalStats.getBountiesCompleted());
            buf.writeLong(personalStats.getTotalEarnings());
            buf.writeInt(personalStats.getTimesHunted());
            buf.writeInt(personalStats.getTimesKilled());
            buf.writeInt(personalStats.getHuntersDefeated());
            // Written last, so decode must still read this double to reach the end of the packet
            // even though it discards the value.
            buf.writeDouble(personalStats.getKDRatio());
        }
    }
    
    /**
     * Mirrors encode step by step; each count drives a loop, so a count of 0 yields an empty map
     * or list and the next section is read right away.
     */
    public static SyncBountyDataPacket decode(FriendlyByteBuf buf) {
        int currentCycle = buf.readInt();
        long cycleStartTime = buf.readLong();
        long cycleLengthTicks = buf.readLong();
        boolean useRealTimeDisplay = buf.readBoolean();
        long lcExchangeRate = buf.readLong();
        
        // Decode player cooldowns
        Map<UUID, Long> playerCooldowns = new HashMap<>();
        int cooldownCount = buf.readInt();
        for (int i = 0; i < cooldownCount; i++) {
            UUID targetId = buf.m_130259_();
            long cooldownEnd = buf.readLong();
            playerCooldowns.put(targetId, cooldownEnd);
        }
        
        // Decode bounties
        Map<UUID, Bounty> bounties = new HashMap<>();
        int bountyCount = buf.readInt();
        for (int i = 0; i < bountyCount; i++) {
            UUID targetId = buf.m_130259_();
            String targetName = buf.m_130277_();
            long createdTime = buf.readLong();
            // valueOf throws IllegalArgumentException if the sent name matches no DifficultyTier
            // constant, so both sides need the same set of tiers.
            Bounty.DifficultyTier difficulty = Bounty.DifficultyTier.valueOf(buf.m_130277_());
            int baseReward = buf.readInt();
            
            boolean claimed = buf.readBoolean();
            UUID currentHunterId = null;
            String currentHunterName = null;
            long claimedTime = 0;
            if (claimed) {
                currentHunterId = buf.m_130259_();
                currentHunterName = buf.m_130277_();
                claimedTime = buf.readLong();
            }
            int defeatsCount = buf.readInt();
            
            // The last constructor argument is always 0L because that value is not part of the
            // packet.
            Bounty bounty = new Bounty(targetId, targetName, createdTime, difficulty, baseReward,
                    currentHunterId, currentHunterName, claimedTime, defeatsCount, 0L);
            // Keyed by target id; two bounties with the same target id leave only the later one in
            // the map.
            bounties.put(targetId, bounty);
        }
        
        // Decode bounty history
        List<BountyData.CompletedBounty> history = new ArrayList<>();
        int historySize = buf.readInt();
        for (int i = 0; i < historySize; i++) {
            UUID targetId = buf.m_130259_();
            String targetName = buf.m_130277_();
            UUID hunterId = buf.m_130259_();
            String hunterName = buf.m_130277_();
            int reward = buf.readInt();
            Bounty.DifficultyTier difficulty = Bounty.DifficultyTier.valueOf(buf.m_130277_());
            long completedTime = buf.readLong();
            
            history.add(new BountyData.CompletedBounty(targetId, targetName, hunterId, hunterName, reward, 
                    difficulty, completedTime));
        }
        
        // Decode leaderboard
        List<BountyData.LeaderboardEntry> leaderboard = new ArrayList<>();
        int leaderboardSize = buf.readInt();
        for (int i = 0; i < leaderboardSize; i++) {
            UUID playerId = buf.m_130259_();
            String playerName = buf.m_130277_();
            int bountiesCompleted = buf.readInt();
            long totalEarnings = buf.readLong();
            double kdRatio = buf.readDouble();
            int timesKilled = buf.readInt();
            int huntersDefeated = buf.readInt();
            
            leaderboard.add(new BountyData.LeaderboardEntry(playerId, playerName, bountiesCompleted, 
                    totalEarnings, kdRatio, timesKilled, huntersDefeated));
        }
        
        // Decode personal stats
        PlayerStats personalStats = null;
        boolean hasStats = buf.readBoolean();
        if (hasStats) {
            int bountiesCompleted = buf.readInt();
            long totalEarnings = buf.readLong();
            int timesHunted = buf.readInt();
            int timesKilled = buf.readInt();
            int huntersDefeated = buf.readInt();
            buf.readDouble(); // K/D ratio is not restored
            
            // The stats object gets a fresh random UUID rather than the player's id. Counters are
            // rebuilt by calling each increment method once per unit, e.g. bountiesCompleted 3
            // means three incrementBountiesCompleted calls, while earnings are added with a single
            // addEarnings call.
            personalStats = new PlayerStats(UUID.randomUUID());
            
            for (int i = 0; i < bountiesCompleted; i++) {
                personalStats.incrementBountiesCompleted();
            }
            
            personalStats.addEarnings(totalEarnings);
            
            for (int i = 0; i < timesHunted; i++) {
                personalStats.incrementTimesHunted();
            }
            
            for (int i = 0; i < timesKilled; i++) {
                personalStats.incrementTimesKilled();
            }
            
            for (int i = 0; i < huntersDefeated; i++) {
                personalStats.incrementHuntersDefeated();
            }
        }
        
        return new SyncBountyDataPacket(bounties, history, currentCycle, cycleStartTime, cycleLengthTicks,
                useRealTimeDisplay, playerCooldowns, leaderboard, personalStats, lcExchangeRate);
    }
    
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // The work is queued onto the main thread, and DistExecutor limits the update to the
        // client side, so nothing runs when this is handled anywhere else.
        ctx.get().enqueueWork(() -> {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                ClientPacketHandler.syncBountyData(bounties, history, currentCycle, 
                        cycleStartTime, cycleLengthTicks, useRealTimeDisplay, playerCooldowns, 
                        leaderboard, personalStats, lcExchangeRate);
            });
        });
        // Marked handled at once, before the queued work has run.
        ctx.get().setPacketHandled(true);
    }
}
