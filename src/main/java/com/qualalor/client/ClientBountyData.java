/*
 * Client-side holder for bounty state, filled through static setters and read through static
 * getters and formatting helpers. The setters and getters for maps and lists copy the whole
 * collection, so later changes on either side do not reach the stored data. Cooldowns are end
 * times in wall-clock milliseconds. The cycle countdown subtracts cycleStartTime from the client
 * level's tick count, so the two must come from the same clock. The formatted strings carry
 * section-sign colour codes.
 */
package com.qualalor.client;

import com.qualalor.data.Bounty;
import com.qualalor.data.BountyData;
import com.qualalor.data.PlayerStats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;

public class ClientBountyData {
    private static Map<UUID, Bounty> clientBounties = new HashMap<>();
    private static List<BountyData.CompletedBounty> clientHistory = new ArrayList<>();
    private static int currentCycle = 0;
    private static long cycleStartTime = 0;
    private static long cycleLengthTicks = 0;
    private static boolean useRealTimeDisplay = false;
    /**
     * Keyed by target UUID; each value is a System.currentTimeMillis-style end instant, and
     * expired entries stay in the map until the next setCooldowns.
     */
    private static Map<UUID, Long> clientCooldowns = new HashMap<>(); // Cooldown end times
    private static PlayerStats myStats = null; // My stats
    private static List<LeaderboardEntry> leaderboardData = new ArrayList<>();
    /**
     * Defaults to 100 until setLCExchangeRate is called.
     */
    private static long lcExchangeRate = 100; // LC exchange rate

    /**
     * Immutable leaderboard row; all fields are final and set once in the constructor.
     */
    public static class LeaderboardEntry {
        public final UUID playerId;
        public final String playerName;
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

    public static void setBounties(Map<UUID, Bounty> bounties) {
        clientBounties = new HashMap<>(bounties);
    }

    public static void setHistory(List<BountyData.CompletedBounty> history) {
        clientHistory = new ArrayList<>(history);
    }

    public static void setCurrentCycle(int cycle) {
        currentCycle = cycle;
    }

    public static void setCycleTiming(long startTime, long lengthTicks) {
        cycleStartTime = startTime;
        cycleLengthTicks = lengthTicks;
    }

    public static void setUseRealTimeDisplay(boolean useRealTime) {
        useRealTimeDisplay = useRealTime;
    }

    public static void setCooldowns(Map<UUID, Long> cooldowns) {
        clientCooldowns = new HashMap<>(cooldowns);
    }

    public static void setLCExchangeRate(long rate) {
        lcExchangeRate = rate;
    }

    public static long getLCExchangeRate() {
        return lcExchangeRate;
    }

    /**
     * A target with no entry counts as not on cooldown; otherwise this is true only while the end
     * instant is still in the future.
     */
    public static boolean isOnCooldown(UUID targetId) {
        Long cooldownEnd = clientCooldowns.get(targetId);
        if (cooldownEnd == null) return false;
        return System.currentTimeMillis() < cooldownEnd;
    }

    public static long getCooldownRemaining(UUID targetId) {
        Long cooldownEnd = clientCooldowns.get(targetId);
        if (cooldownEnd == null) return 0;
        long remaining = cooldownEnd - System.currentTimeMillis();
        return Math.max(0, remaining);
    }

    /**
     * Example: 3,725,000 ms left gives 3725 s, 62 min and 1 h, so "1h 2m". Under one second left
     * still gives "0s", because only exactly zero returns the empty string.
     */
    public static String getFormattedCooldown(UUID targetId) {
        long remaining = getCooldownRemaining(targetId);
        if (remaining == 0) return "";

        long seconds = remaining / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;

        if (hours > 0) {
            return String.format("%dh %dm", hours, minutes % 60);
        } else if (minutes > 0) {
            return String.format("%dm %ds", minutes, seconds % 60);
        } else {
            return String.format("%ds", seconds);
        }
    }

    public static long getCycleStartTime() {
        return cycleStartTime;
    }

    public static long getCycleLengthTicks() {
        return cycleLengthTicks;
    }

    /**
     * Returns -1 when either timing value is still zero or no client level exists, so a real start
     * time of 0 also reads as unknown. Once the cycle has passed it returns 0, not a negative
     * value.
     */
    public static long getCycleTimeRemaining() {
        if (cycleLengthTicks == 0 || cycleStartTime == 0) {
            return -1; // Unknown
        }

        // Get current game tick time
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return -1;
        }

        long currentTime = mc.f_91073_.m_46467_();
        long elapsed = currentTime - cycleStartTime;
        long remaining = cycleLengthTicks - elapsed;

        return Math.max(0, remaining);
    }

    /**
     * The -1 sentinel from getCycleTimeRemaining becomes a grey placeholder instead of a time.
     */
    public static String getFormattedCycleTimeRemaining() {
        long remaining = getCycleTimeRemaining();
        if (remaining == -1) {
            return "§7calculating...";
        }

        if (useRealTimeDisplay) {
            // Convert ticks to seconds/minutes/hours
            long totalSeconds = remaining / 20;
            long hours = totalSeconds / 3600;
            long minutes = (totalSeconds % 3600) / 60;
            long seconds = totalSeconds % 60;

            if (hours > 0) {
                return String.format("§7%dh %dm", hours, minutes);
            } else if (minutes > 0) {
                return String.format("§7%dm %ds", minutes, seconds);
            } else {
                return String.format("§7%ds", seconds);
            }
        } else {
            // Minecraft day cycle display
            long days = remaining / 24000;
            long hours = (remaining % 24000) / 1000;
            long minutes = (long)((remaining % 1000) / 1000.0 * 60);

            if (days > 0) {
                return String.format("§7%dd %dh", days, hours);
            } else if (hours > 0) {
                return String.format("§7%dh %dm", hours, minutes);
            } else {
                return String.format("§7%dm", minutes);
            }
        }
    }

    public static Map<UUID, Bounty> getBounties() {
        return new HashMap<>(clientBounties);
    }

    /**
     * Keeps unclaimed bounties, dropping the one that targets the local player. With no local
     * player, every unclaimed bounty is kept. Stream.toList returns an unmodifiable list.
     */
    public static List<Bounty> getAvailableBounties() {
        UUID currentPlayerId = Minecraft.m_91087_().f_91074_ != null ?
                Minecraft.m_91087_().f_91074_.m_20148_() : null;

        return clientBounties.values().stream()
            .filter(b -> !b.isClaimed())
            .filter(b -> currentPlayerId == null || !b.getTargetId().equals(currentPlayerId))
            .toList();
    }

    /**
     * Returns an empty list when there is no local player. Calling equals on the player's UUID
     * means a bounty with a null hunter simply fails to match.
     */
    public static List<Bounty> getHuntingBounties() {
        UUID currentPlayerId = Minecraft.m_91087_().f_91074_ != null ?
                Minecraft.m_91087_().f_91074_.m_20148_() : null;

        if (currentPlayerId == null) {
            return new ArrayList<>();
        }

        return clientBounties.values().stream()
            .filter(b -> b.isClaimed())
            .filter(b -> currentPlayerId.equals(b.getCurrentHunterId()))
            .toList();
    }

    public static List<BountyData.CompletedBounty> getHistory() {
        return new ArrayList<>(clientHistory);
    }

    public static int getCurrentCycle() {
        return currentCycle;
    }

    /**
     * Returns the stored Bounty itself, not a copy, or null for an unknown target.
     */
    public static Bounty getBounty(UUID targetId) {
        return clientBounties.get(targetId);
    }

    public static void setMyStats(PlayerStats stats) {
        myStats = stats;
    }

    /**
     * Null until setMyStats has been called.
     */
    public static PlayerStats getMyStats() {
        return myStats;
    }

    public static void setLeaderboard(List<LeaderboardEntry> entries) {
        leaderboardData = new ArrayList<>(entries);
    }

    public static List<LeaderboardEntry> getLeaderboard() {
        return new ArrayList<>(leaderboardData);
    }
}
