package com.qualalor.data;

import com.qualalor.config.BountyConfig;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

/**
 * Statistics for a player hunter/target.
 * Tracks their performance and behavior patterns.
 */
public class PlayerStats {
    
    private final UUID playerId;
    private String playerName; // Last known player name
    private int timesHunted;
    private int timesKilled;
    private int huntersDefeated;
    private int bountiesCompleted;
    private int lastKilledCycle;
    private long totalEarnings; // Total earned from claimed bounties
    
    /**
     * Creates new stats for a player.
     */
    public PlayerStats(UUID playerId) {
        // Fresh stats use -999 for lastKilledCycle instead of 0, so a fresh record stays
        // distinguishable from one killed in cycle 0.
        this(playerId, "", 0, 0, 0, 0, -999, 0L);
    }
    
    /**
     * Creates stats with existing data.
     */
    public PlayerStats(UUID playerId, int timesHunted, int timesKilled,
                      int huntersDefeated, int bountiesCompleted, int lastKilledCycle) {
        // Older-style constructors chain to the full one with an empty name and, where not given,
        // zero earnings.
        this(playerId, "", timesHunted, timesKilled, huntersDefeated, bountiesCompleted, lastKilledCycle, 0L);
    }
    
    /**
     * Creates stats with existing data including earnings.
     */
    public PlayerStats(UUID playerId, int timesHunted, int timesKilled,
                      int huntersDefeated, int bountiesCompleted, int lastKilledCycle,
                      long totalEarnings) {
        this(playerId, "", timesHunted, timesKilled, huntersDefeated, bountiesCompleted, lastKilledCycle, totalEarnings);
    }
    
    /**
     * Creates stats with player name.
     */
    public PlayerStats(UUID playerId, String playerName, int timesHunted, int timesKilled,
                      int huntersDefeated, int bountiesCompleted, int lastKilledCycle,
                      long totalEarnings) {
        this.playerId = playerId;
        this.playerName = playerName;
        this.timesHunted = timesHunted;
        this.timesKilled = timesKilled;
        this.huntersDefeated = huntersDefeated;
        this.bountiesCompleted = bountiesCompleted;
        this.lastKilledCycle = lastKilledCycle;
        this.totalEarnings = totalEarnings;
    }
    
    public UUID getPlayerId() {
        return playerId;
    }
    
    public String getPlayerName() {
        return playerName;
    }
    
    public void updatePlayerName(String name) {
        // Null or empty names are ignored, so the last known name survives a lookup that found
        // none.
        if (name != null && !name.isEmpty()) {
            this.playerName = name;
        }
    }
    
    public int getTimesHunted() {
        return timesHunted;
    }
    
    public int getTimesKilled() {
        return timesKilled;
    }
    
    public int getHuntersDefeated() {
        return huntersDefeated;
    }
    
    public int getBountiesCompleted() {
        return bountiesCompleted;
    }
    
    public int getLastKilledCycle() {
        return lastKilledCycle;
    }
    
    public long getTotalEarnings() {
        return totalEarnings;
    }
    
    /**
     * Records that this player was hunted.
     */
    public void incrementTimesHunted() {
        this.timesHunted++;
    }
    
    /**
     * Records that this player was killed (claimed).
     */
    public void incrementTimesKilled() {
        this.timesKilled++;
    }
    
    /**
     * Records that this player defeated a hunter.
     */
    public void incrementHuntersDefeated() {
        this.huntersDefeated++;
    }
    
    /**
     * Records that this player completed a bounty.
     */
    public void incrementBountiesCompleted() {
        this.bountiesCompleted++;
    }
    
    /**
     * Updates the cycle in which this player was last killed.
     */
    public void setLastKilledCycle(int cycle) {
        this.lastKilledCycle = cycle;
    }
    
    /**
     * Adds to the total earnings when a bounty is claimed.
     */
    public void addEarnings(long amount) {
        // The amount is added as given, with no sign check.
        this.totalEarnings += amount;
    }
    
    /**
     * Calculates the average number of hunters defeated per time killed.
     * Returns 0 if the player has never been killed.
     */
    public double getAverageHuntersDefeated() {
        // Guards against division by zero; a player never killed averages 0.0 whatever
        // huntersDefeated holds.
        if (timesKilled == 0) {
            return 0.0;
        }
        return (double) huntersDefeated / timesKilled;
    }
    
    /**
     * Calculates the K/D ratio (bounties claimed per death).
     * Returns the number of bounties claimed if never killed.
     */
    public double getKDRatio() {
        // With no deaths the ratio would divide by zero, so the raw bounty count stands in; 3
        // bounties and 0 deaths gives 3.0, while 3 bounties and 2 deaths gives 1.5.
        if (timesKilled == 0) {
            return bountiesCompleted > 0 ? bountiesCompleted : 0.0;
        }
        return (double) bountiesCompleted / timesKilled;
    }
    
    /**
     * Calculates what difficulty tier this player qualifies for.
     * Based on average hunters defeated.
     */
    public Bounty.DifficultyTier calculateDifficulty() {
        // With 5 hunters defeated over 2 deaths the average is 2.5, and that value is compared
        // against the tiers below.
        double avg = getAverageHuntersDefeated();
        
        // Get thresholds from config
        BountyConfig config = BountyConfig.getInstance();
        
        // Checks run from the highest threshold down, so the first one met wins; if the configured
        // thresholds are not in descending order, a lower tier can shadow a higher one.
        if (avg >= config.thresholdMostWanted) {
            return Bounty.DifficultyTier.MOST_WANTED;
        } else if (avg >= config.thresholdDangerous) {
            return Bounty.DifficultyTier.DANGEROUS;
        } else if (avg >= config.thresholdHard) {
            return Bounty.DifficultyTier.HARD;
        } else if (avg >= config.thresholdMedium) {
            return Bounty.DifficultyTier.MEDIUM;
        } else {
            return Bounty.DifficultyTier.EASY;
        }
    }
    
    /**
     * Serializes the stats to NBT.
     */
    public CompoundTag toNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("PlayerId", playerId);
        // The constructor accepts any name, including null, so null is written as an empty string.
        tag.m_128359_("PlayerName", playerName != null ? playerName : "");
        tag.m_128405_("TimesHunted", timesHunted);
        tag.m_128405_("TimesKilled", timesKilled);
        tag.m_128405_("HuntersDefeated", huntersDefeated);
        tag.m_128405_("BountiesCompleted", bountiesCompleted);
        tag.m_128405_("LastKilledCycle", lastKilledCycle);
        tag.m_128356_("TotalEarnings", totalEarnings);
        return tag;
    }
    
    /**
     * Deserializes stats from NBT.
     */
    public static PlayerStats fromNBT(CompoundTag tag) {
        // PlayerName and TotalEarnings are checked for presence, so tags saved without them load
        // as an empty name and 0 earnings; the int fields are read without a presence check.
        return new PlayerStats(
            tag.m_128342_("PlayerId"),
            tag.m_128441_("PlayerName") ? tag.m_128461_("PlayerName") : "",
            tag.m_128451_("TimesHunted"),
            tag.m_128451_("TimesKilled"),
            tag.m_128451_("HuntersDefeated"),
            tag.m_128451_("BountiesCompleted"),
            tag.m_128451_("LastKilledCycle"),
            tag.m_128441_("TotalEarnings") ? tag.m_128454_("TotalEarnings") : 0L
        );
    }
}
