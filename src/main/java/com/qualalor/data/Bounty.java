/*
 * Models one bounty placed on a player target. It keeps fixed data (target, creation time, tier
 * and base reward) and mutable claim state: the hunter, the claim time, the count of defeats and a
 * turn-in deadline. It also runs two disconnect timers, one while a hunter holds the claim and one
 * while nobody does. All times are wall-clock epoch milliseconds, and 0 means unset. Durations and
 * reward growth are read from BountyConfig on every call. The state round-trips through a
 * Minecraft CompoundTag via toNBT and fromNBT.
 */
package com.qualalor.data;

import com.qualalor.config.BountyConfig;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public class Bounty {
    private final UUID targetId;
    private final String targetName;
    private final long createdTime;
    private final DifficultyTier difficulty;
    private final int baseReward;
    
    private UUID currentHunterId;
    private String currentHunterName;
    private long claimedTime;
    private int defeatsCount;
    /**
     * Absolute epoch millis, not a duration; 0 means no deadline is running.
     */
    private long turnInDeadline;
    /**
     * Only meaningful while disconnectTimerActive is true; cancelling resets both together.
     */
    private long targetDisconnectedTime;
    private boolean disconnectTimerActive;
    private boolean headDropped;
    /**
     * Start time of the removal timer for an unclaimed bounty; 0 when the timer is not running.
     */
    private long unclaimedDisconnectTime;
    
    /**
     * Levels run from 0 to 4 in order of severity. Each display name starts with a section-sign
     * colour code used by the game's text formatting.
     */
    public enum DifficultyTier {
        EASY("§aEasy", 0),
        MEDIUM("§eMedium", 1),
        HARD("§6Hard", 2),
        DANGEROUS("§cDangerous", 3),
        MOST_WANTED("§4Most Wanted", 4);
        
        private final String displayName;
        private final int level;
        
        DifficultyTier(String displayName, int level) {
            this.displayName = displayName;
            this.level = level;
        }
        
        public String getDisplayName() { return displayName; }
        public int getLevel() { return level; }
    }
    
    /**
     * Creates a fresh bounty stamped with the current time, with no hunter, no defeats and every
     * timer cleared.
     */
    public Bounty(UUID targetId, String targetName, DifficultyTier difficulty, int baseReward) {
        this(targetId, targetName, System.currentTimeMillis(), difficulty, baseReward, null, null, 0, 0, 0, 0, false, false, 0);
    }
    
    /**
     * The shorter overloads chain to the full constructor, filling the later disconnect, head and
     * unclaimed-timer fields with 0 or false.
     */
    public Bounty(UUID targetId, String targetName, long createdTime, DifficultyTier difficulty, int baseReward,
                  UUID currentHunterId, String currentHunterName, long claimedTime, int defeatsCount, long turnInDeadline) {
        this(targetId, targetName, createdTime, difficulty, baseReward, currentHunterId, currentHunterName, claimedTime, defeatsCount, turnInDeadline, 0, false, false, 0);
    }
    
    public Bounty(UUID targetId, String targetName, long createdTime, DifficultyTier difficulty, int baseReward,
                  UUID currentHunterId, String currentHunterName, long claimedTime, int defeatsCount, long turnInDeadline,
                  long targetDisconnectedTime, boolean disconnectTimerActive) {
        this(targetId, targetName, createdTime, difficulty, baseReward, currentHunterId, currentHunterName, claimedTime, defeatsCount, turnInDeadline, targetDisconnectedTime, disconnectTimerActive, false, 0);
    }
    
    public Bounty(UUID targetId, String targetName, long createdTime, DifficultyTier difficulty, int baseReward,
                  UUID currentHunterId, String currentHunterName, long claimedTime, int defeatsCount, long turnInDeadline,
                  long targetDisconnectedTime, boolean disconnectTimerActive, boolean headDropped) {
        this(targetId, targetName, createdTime, difficulty, baseReward, currentHunterId, currentHunterName, claimedTime, defeatsCount, turnInDeadline, targetDisconnectedTime, disconnectTimerActive, headDropped, 0);
    }
    
    public Bounty(UUID targetId, String targetName, long createdTime, DifficultyTier difficulty, int baseReward,
                  UUID currentHunterId, String currentHunterName, long claimedTime, int defeatsCount, long turnInDeadline,
                  long targetDisconnectedTime, boolean disconnectTimerActive, boolean headDropped, long unclaimedDisconnectTime) {
        this.targetId = targetId;
        this.targetName = targetName;
        this.createdTime = createdTime;
        this.difficulty = difficulty;
        this.baseReward = baseReward;
        this.currentHunterId = currentHunterId;
        this.currentHunterName = currentHunterName;
        this.claimedTime = claimedTime;
        this.defeatsCount = defeatsCount;
        this.turnInDeadline = turnInDeadline;
        this.targetDisconnectedTime = targetDisconnectedTime;
        this.disconnectTimerActive = disconnectTimerActive;
        this.headDropped = headDropped;
        this.unclaimedDisconnectTime = unclaimedDisconnectTime;
    }
    
    public UUID getTargetId() { return targetId; }
    public String getTargetName() { return targetName; }
    public long getCreatedTime() { return createdTime; }
    public DifficultyTier getDifficulty() { return difficulty; }
    public int getBaseReward() { return baseReward; }
    public UUID getCurrentHunterId() { return currentHunterId; }
    public String getCurrentHunterName() { return currentHunterName; }
    public long getClaimedTime() { return claimedTime; }
    public int getDefeatsCount() { return defeatsCount; }
    public long getTurnInDeadline() { return turnInDeadline; }
    
    /**
     * A zero deadline never expires, so an unclaimed bounty is never reported as overdue.
     */
    public boolean isDeadlineExpired() {
        return turnInDeadline > 0 && System.currentTimeMillis() > turnInDeadline;
    }
    
    /**
     * Clamped at 0, so both "no deadline" and "already past" return 0; use isDeadlineExpired to
     * tell them apart.
     */
    public long getTimeRemainingMillis() {
        if (turnInDeadline == 0) return 0;
        return Math.max(0, turnInDeadline - System.currentTimeMillis());
    }
    
    public boolean isClaimed() {
        return currentHunterId != null;
    }
    
    /**
     * The extra reward is capped by config. For example, base 100, 25 per defeat, cap 60 and 3
     * defeats gives min(75, 60) = 60, so the result is 160. Because config is read on each call,
     * changed settings apply to existing bounties at once.
     */
    public int getCurrentReward() {
        return baseReward + Math.min(
            defeatsCount * getRewardIncreasePerDefeat(),
            getMaxRewardIncrease()
        );
    }
    
    private int getRewardIncreasePerDefeat() {
        return BountyConfig.getInstance().rewardIncreasePerDefeat;
    }
    
    private int getMaxRewardIncrease() {
        return BountyConfig.getInstance().maxRewardIncrease;
    }
    
    /**
     * Overwrites any current hunter without checking. It also clears the unclaimed removal timer,
     * which only applies while nobody holds the bounty. No deadline is set here; callers use
     * setTurnInDeadline separately.
     */
    public void claimBy(UUID hunterId, String hunterName) {
        this.currentHunterId = hunterId;
        this.currentHunterName = hunterName;
        this.claimedTime = System.currentTimeMillis();
        this.unclaimedDisconnectTime = 0;
    }
    
    /**
     * Takes a duration and stores an absolute time. Passing 600000 sets the deadline ten minutes
     * from now.
     */
    public void setTurnInDeadline(long deadlineMillis) {
        this.turnInDeadline = System.currentTimeMillis() + deadlineMillis;
    }
    
    public boolean isHeadDropped() {
        return headDropped;
    }
    
    public void setHeadDropped(boolean dropped) {
        this.headDropped = dropped;
    }
    
    /**
     * Clears the hunter, the deadline and the head flag. defeatsCount is kept, so a raised reward
     * carries over to the next hunter. The hunter-side disconnect timer is left as is.
     */
    public void unclaim() {
        this.currentHunterId = null;
        this.currentHunterName = null;
        this.claimedTime = 0;
        this.turnInDeadline = 0;
        this.headDropped = false;
    }
    
    public void incrementDefeats() {
        this.defeatsCount++;
    }
    
    public long getTargetDisconnectedTime() {
        return targetDisconnectedTime;
    }
    
    public boolean isDisconnectTimerActive() {
        return disconnectTimerActive;
    }
    
    /**
     * Each call restarts the countdown from the current time.
     */
    public void startDisconnectTimer() {
        this.targetDisconnectedTime = System.currentTimeMillis();
        this.disconnectTimerActive = true;
    }
    
    public void cancelDisconnectTimer() {
        this.targetDisconnectedTime = 0;
        this.disconnectTimerActive = false;
    }
    
    /**
     * Timeout minutes become milliseconds; for example, 5 minutes gives 5 * 60 * 1000 = 300000 ms.
     * A configured timeout of 0 reports expiry as soon as the timer starts.
     */
    public boolean isDisconnectTimerExpired() {
        if (!disconnectTimerActive || targetDisconnectedTime == 0) {
            return false;
        }
        
        long timeoutMillis = BountyConfig.getInstance().hunterTargetDisconnectTimeoutMinutes * 60 * 1000L;
        long elapsed = System.currentTimeMillis() - targetDisconnectedTime;
        return elapsed >= timeoutMillis;
    }
    
    /**
     * Uses the same timeout as isDisconnectTimerExpired and clamps at 0, so an expired or inactive
     * timer both read 0.
     */
    public long getDisconnectTimeRemainingMillis() {
        if (!disconnectTimerActive || targetDisconnectedTime == 0) {
            return 0;
        }
        
        long timeoutMillis = BountyConfig.getInstance().hunterTargetDisconnectTimeoutMinutes * 60 * 1000L;
        long elapsed = System.currentTimeMillis() - targetDisconnectedTime;
        return Math.max(0, timeoutMillis - elapsed);
    }
    
    public long getUnclaimedDisconnectTime() {
        return unclaimedDisconnectTime;
    }
    
    /**
     * Does nothing while a hunter holds the claim, so this timer only ever runs on unclaimed
     * bounties.
     */
    public void startUnclaimedDisconnectTimer() {
        if (!isClaimed()) {
            this.unclaimedDisconnectTime = System.currentTimeMillis();
        }
    }
    
    public void cancelUnclaimedDisconnectTimer() {
        this.unclaimedDisconnectTime = 0;
    }
    
    /**
     * Returns false once the bounty is claimed, even if a start time is still stored.
     */
    public boolean isUnclaimedDisconnectTimerExpired() {
        if (isClaimed() || unclaimedDisconnectTime == 0) {
            return false;
        }
        
        long timeoutMillis = BountyConfig.getInstance().unclaimedBountyRemovalTimeoutMinutes * 60 * 1000L;
        long elapsed = System.currentTimeMillis() - unclaimedDisconnectTime;
        return elapsed >= timeoutMillis;
    }
    
    /**
     * The hunter id, name and claim time are written only when claimed, so fromNBT sees them as
     * absent otherwise. All other fields are always written, zeros included. The difficulty is
     * stored by enum constant name.
     */
    public CompoundTag toNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("TargetId", targetId);
        tag.m_128359_("TargetName", targetName);
        tag.m_128356_("CreatedTime", createdTime);
        tag.m_128359_("Difficulty", difficulty.name());
        tag.m_128405_("BaseReward", baseReward);
        
        if (currentHunterId != null) {
            tag.m_128362_("CurrentHunterId", currentHunterId);
            tag.m_128359_("CurrentHunterName", currentHunterName);
            tag.m_128356_("ClaimedTime", claimedTime);
        }
        
        tag.m_128405_("DefeatsCount", defeatsCount);
        tag.m_128356_("TurnInDeadline", turnInDeadline);
        tag.m_128356_("TargetDisconnectedTime", targetDisconnectedTime);
        tag.m_128379_("DisconnectTimerActive", disconnectTimerActive);
        tag.m_128379_("HeadDropped", headDropped);
        tag.m_128356_("UnclaimedDisconnectTime", unclaimedDisconnectTime);
        
        return tag;
    }
    
    /**
     * Optional keys are checked for presence first and fall back to null, 0 or false, which lets
     * tags lacking the newer fields still load. The target, creation time, difficulty, base reward
     * and defeat count are read unconditionally. DifficultyTier.valueOf throws
     * IllegalArgumentException if the stored name matches no constant.
     */
    public static Bounty fromNBT(CompoundTag tag) {
        UUID currentHunterId = tag.m_128441_("CurrentHunterId") ? tag.m_128342_("CurrentHunterId") : null;
        String currentHunterName = tag.m_128441_("CurrentHunterName") ? tag.m_128461_("CurrentHunterName") : null;
        long claimedTime = tag.m_128441_("ClaimedTime") ? tag.m_128454_("ClaimedTime") : 0;
        long turnInDeadline = tag.m_128441_("TurnInDeadline") ? tag.m_128454_("TurnInDeadline") : 0;
        long targetDisconnectedTime = tag.m_128441_("TargetDisconnectedTime") ? tag.m_128454_("TargetDisconnectedTime") : 0;
        boolean disconnectTimerActive = tag.m_128441_("DisconnectTimerActive") && tag.m_128471_("DisconnectTimerActive");
        boolean headDropped = tag.m_128441_("HeadDropped") && tag.m_128471_("HeadDropped");
        long unclaimedDisconnectTime = tag.m_128441_("UnclaimedDisconnectTime") ? tag.m_128454_("UnclaimedDisconnectTime") : 0;
        
        return new Bounty(
            tag.m_128342_("TargetId"),
            tag.m_128461_("TargetName"),
            tag.m_128454_("CreatedTime"),
            DifficultyTier.valueOf(tag.m_128461_("Difficulty")),
            tag.m_128451_("BaseReward"),
            currentHunterId,
            currentHunterName,
            claimedTime,
            tag.m_128451_("DefeatsCount"),
            turnInDeadline,
            targetDisconnectedTime,
            disconnectTimerActive,
            headDropped,
            unclaimedDisconnectTime
        );
    }
}
