/*
 * Drives a server-side bounty cycle whose state lives in BountyData, through one shared instance
 * that holds the MinecraftServer. tick compares the time elapsed since the stored cycle start with
 * the configured length and starts a new cycle when no start is recorded or the length has passed.
 * A tick-driven cycle tells each online player how many of the new bounties they can see and posts
 * to a Discord webhook. syncToAll sends each player a packet with bounties on themselves and, when
 * team support is available, on teammates left out. recycleCycle and clearBoard are admin actions
 * that clear bounties, broadcast a fixed message and resync.
 */
package com.qualalor.system;

import com.qualalor.QualaLor;
import com.qualalor.config.BountyConfig;
import com.qualalor.currency.CurrencyManager;
import com.qualalor.currency.LightmansCurrencyHandler;
import com.qualalor.data.Bounty;
import com.qualalor.data.BountyData;
import com.qualalor.data.PlayerStats;
import com.qualalor.discord.DiscordWebhookManager;
import com.qualalor.ftbteams.FTBTeamsHandler;
import com.qualalor.network.NetworkHandler;
import com.qualalor.network.SyncBountyDataPacket;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Manages bounty system operations (server-side)
 */
public class BountyManager {
    /**
     * Created on the first getInstance call and never replaced, so every caller shares one server
     * reference.
     */
    private static BountyManager instance;
    /**
     * Null until setServer is called; tick, syncToAll, recycleCycle and clearBoard do nothing
     * while it is null.
     */
    private MinecraftServer server;

    private BountyManager() {
    }

    public static BountyManager getInstance() {
        if (instance == null) {
            instance = new BountyManager();
        }
        return instance;
    }

    public void setServer(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public void tick() {
        if (server == null) return;

        BountyData data = BountyData.get(server);
        BountyConfig config = BountyConfig.getInstance();
        // Configured days are multiplied by 24000 ticks per day, so 3 days gives a cycle of 72000
        // ticks.
        long cycleLength = config.cycleLengthDays * 24000L;
        long currentTime = server.m_129783_().m_46467_();
        // While the start time is still 0 this difference is simply currentTime, so the zero check
        // below catches the first cycle on its own.
        long timeSinceCycleStart = currentTime - data.getCycleStartTime();

        // Check if it's time to start a new cycle
        if (data.getCycleStartTime() == 0) {
            // First cycle ever
            startNewCycle();
        } else if (timeSinceCycleStart >= cycleLength) {
            // Cycle is over, recycle
            startNewCycle();
        }
    }

    /**
     * Reached only from tick, which has already returned if server is null.
     */
    private void startNewCycle() {
        BountyData data = BountyData.get(server);
        // startNewCycle generates bounties only when none were pending, so this is read first.
        boolean hadPendingBounties = data.hasPendingBounties();
        data.startNewCycle(server);
        int newCycle = data.getCurrentCycle();

        QualaLor.LOGGER.info("Starting bounty cycle #" + newCycle);

        // Notify all players
        List<ServerPlayer> players = server.m_6846_().m_11314_();
        
        // Check if bounties were generated immediately
        boolean generatedImmediately = !hadPendingBounties;
        
        // Announcements only happen when this cycle generated bounties. If the last cycle's were
        // still pending, none were generated and players are only synced here.
        if (generatedImmediately) {
            // Bounties were generated only if none were pending, so the active bounties at this
            // point are the ones this cycle posted.
            Map<UUID, Bounty> newBounties = data.getActiveBounties();
            
            if (!newBounties.isEmpty()) {
                for (ServerPlayer player : players) {
                    // Count how many new bounties this player can see
                    int visibleBounties = 0;
                    // A bounty counts unless this player is its target or, when team support is
                    // available, on the target's team, which is the same filter syncToAll applies.
                    // With three bounties, one on the player and one on a teammate, the count is 1
                    // and the message says "bounty".
                    for (Bounty bounty : newBounties.values()) {
                        if (!bounty.getTargetId().equals(player.m_20148_()) &&
                            (!FTBTeamsHandler.getInstance().isAvailable() || 
                             !FTBTeamsHandler.getInstance().areOnSameTeam(player.m_20148_(), bounty.getTargetId()))) {
                            visibleBounties++;
                        }
                    }
                    
                    // Players who can see none of the new bounties get no message.
                    if (visibleBounties > 0) {
                        player.m_213846_(Component.m_237113_("§6[Bounty System] §eA new bounty cycle has started! §a" + 
                            visibleBounties + " new " + (visibleBounties == 1 ? "bounty" : "bounties") + " §eposted!"));
                    }
                }
                
                // Send Discord notification for new cycle
                DiscordWebhookManager.getInstance().postNewCycle(newCycle, newBounties.size());
            }
        }

        // Sync to all clients
        syncToAll();
    }

    public void syncToAll() {
        if (server == null) return;

        BountyData data = BountyData.get(server);
        BountyConfig config = BountyConfig.getInstance();
        long cycleLengthTicks = config.cycleLengthDays * 24000L;

        // Get exchange rate for Lightman's Currency
        long lcExchangeRate = 100;
        // The default of 100 is kept when the active handler is not Lightman's Currency or the
        // lookup throws, and a failure only logs a warning so the sync still goes ahead.
        try {
            CurrencyManager currencyManager = CurrencyManager.getInstance();
            if (currencyManager.getActiveHandler() instanceof LightmansCurrencyHandler lcHandler) {
                lcExchangeRate = lcHandler.getCopperPerDiamond();
            }
        } catch (Exception e) {
            QualaLor.LOGGER.warn("Failed to get LC exchange rate for sync, using default: " + e.getMessage());
        }

        // Calculate leaderboard and update player names
        List<BountyData.LeaderboardEntry> leaderboardEntries = data.calculateLeaderboard();
        // Only online players resolve here, and their current names are written back to the data.
        // Offline entries keep the name already stored with them.
        for (BountyData.LeaderboardEntry entry : leaderboardEntries) {
            var player = server.m_6846_().m_11259_(entry.playerId);
            if (player != null) {
                entry.playerName = player.m_36316_().getName();
                data.updatePlayerName(entry.playerId, entry.playerName);
            }
        }

        // Sync to each player with their specific cooldowns and personal stats
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            // Cooldowns, stats and the visible bounties differ for each player, so each player
            // gets a packet of their own instead of one broadcast.
            Map<UUID, Long> playerCooldowns = data.getPlayerCooldowns(player.m_20148_());
            PlayerStats personalStats = data.getStats(player.m_20148_());
            
            // Filter out player's own bounties and team bounties
            Map<UUID, Bounty> filteredBounties = new HashMap<>();
            // Keys are target ids, so the own-bounty and teammate checks compare against the key.
            for (Map.Entry<UUID, Bounty> entry : data.getActiveBounties().entrySet()) {
                UUID targetId = entry.getKey();
                Bounty bounty = entry.getValue();
                
                // Skip if it's the player's own bounty
                if (targetId.equals(player.m_20148_())) {
                    continue;
                }
                
                // Skip if target is on player's team
                if (FTBTeamsHandler.getInstance().isAvailable() && 
                    FTBTeamsHandler.getInstance().areOnSameTeam(player.m_20148_(), targetId)) {
                    continue;
                }
                
                filteredBounties.put(targetId, bounty);
            }
            
            // History, cycle number, start time, cycle length, display mode, leaderboard and
            // exchange rate are the same in every packet.
            SyncBountyDataPacket packet = new SyncBountyDataPacket(
                    filteredBounties,
                    data.getHistory(),
                    data.getCurrentCycle(),
                    data.getCycleStartTime(),
                    cycleLengthTicks,
                    config.useRealTimeDisplay,
                    playerCooldowns,
                    leaderboardEntries,
                    personalStats,
                    lcExchangeRate // Send exchange rate to client
            );
            NetworkHandler.sendToPlayer(packet, player);
        }
    }

    /**
     * Clears bounties before starting the cycle and sends a fixed admin message in place of the
     * per-player count and the Discord post that tick-driven cycles send.
     */
    public void recycleCycle() {
        if (server == null) return;

        BountyData data = BountyData.get(server);
        data.clearAllBounties();
        data.startNewCycle(server);

        // Notify all players
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            player.m_213846_(Component.m_237113_("§6[Bounty System] §cAdmin recycled the bounty board! New cycle started."));
        }

        // Resyncs so clients replace the bounties and cycle details they were shown before.
        syncToAll();
    }

    /**
     * Removes bounties without calling startNewCycle, so when the next cycle starts is left to
     * tick.
     */
    public void clearBoard() {
        if (server == null) return;

        BountyData data = BountyData.get(server);
        data.clearAllBounties();

        // Notify all players
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            player.m_213846_(Component.m_237113_("§6[Bounty System] §cAll bounties cleared by admin."));
        }

        // Without this sync, clients would keep showing the cleared bounties until the next sync.
        syncToAll();
    }
}
