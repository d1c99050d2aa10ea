/*
 * Client-side entry points for packets: two methods open new GUI screens, and one copies a full
 * server snapshot into ClientBountyData, pushes the exchange rate into the active
 * LightmansCurrencyHandler, converts leaderboard rows to the client type and refreshes an open
 * board when the cycle number moved.
 */
package com.qualalor.network;

import com.qualalor.QualaLor;
import com.qualalor.client.ClientBountyData;
import com.qualalor.client.gui.BountyBoardScreen;
import com.qualalor.client.gui.MostWantedPosterScreen;
import com.qualalor.currency.CurrencyManager;
import com.qualalor.currency.LightmansCurrencyHandler;
import com.qualalor.data.Bounty;
import com.qualalor.data.BountyData;
import com.qualalor.data.PlayerStats;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Handles packets that must run on the client side.
 * This class is only loaded on clients, preventing server crashes.
 */
@OnlyIn(Dist.CLIENT)
public class ClientPacketHandler {
    
    /**
     * Each call builds a new screen instance and passes it to the Minecraft instance; no screen is
     * reused.
     */
    public static void openBountyScreen() {
        Minecraft.m_91087_().m_91152_(new BountyBoardScreen());
    }
    
    public static void openMostWantedPosterScreen() {
        Minecraft.m_91087_().m_91152_(new MostWantedPosterScreen());
    }
    
    public static void syncBountyData(
            Map<UUID, Bounty> bounties,
            List<BountyData.CompletedBounty> history,
            int currentCycle,
            long cycleStartTime,
            long cycleLengthTicks,
            boolean useRealTimeDisplay,
            Map<UUID, Long> playerCooldowns,
            List<BountyData.LeaderboardEntry> leaderboard,
            PlayerStats personalStats,
            long lcExchangeRate) {
        
        // Check if cycle changed
        int oldCycle = ClientBountyData.getCurrentCycle();
        // Read before setCurrentCycle below overwrites it; an old value of 0 or less never counts
        // as a change, so 0→3 gives false while 3→4 gives true.
        boolean cycleChanged = oldCycle > 0 && currentCycle != oldCycle;
        
        ClientBountyData.setBounties(bounties);
        ClientBountyData.setHistory(history);
        ClientBountyData.setCurrentCycle(currentCycle);
        ClientBountyData.setCycleTiming(cycleStartTime, cycleLengthTicks);
        ClientBountyData.setUseRealTimeDisplay(useRealTimeDisplay);
        ClientBountyData.setCooldowns(playerCooldowns);
        ClientBountyData.setLCExchangeRate(lcExchangeRate);
        
        // Sync LC exchange rate from server to client currency handler
        try {
            CurrencyManager manager = CurrencyManager.getInstance();
            // Only a LightmansCurrencyHandler takes the rate; with any other active handler the
            // value is still stored in ClientBountyData above.
            if (manager.getActiveHandler() instanceof LightmansCurrencyHandler lcHandler) {
                lcHandler.setClientExchangeRate(lcExchangeRate);
                QualaLor.LOGGER.info("[Client] Synced LC exchange rate from server: {} copper per diamond", lcExchangeRate);
            }
        } catch (Exception e) {
            // Errors are logged and swallowed so the leaderboard and stats below are still
            // applied.
            QualaLor.LOGGER.error("[Client] Failed to sync LC exchange rate", e);
        }
        
        // Convert server LeaderboardEntry to client version
        List<ClientBountyData.LeaderboardEntry> clientLeaderboard = new ArrayList<>();
        // Rows are copied field by field in server order, since the client keeps its own
        // LeaderboardEntry type.
        for (BountyData.LeaderboardEntry entry : leaderboard) {
            clientLeaderboard.add(new ClientBountyData.LeaderboardEntry(
                entry.playerId, entry.playerName, entry.bountiesCompleted, entry.totalEarnings,
                entry.kdRatio, entry.timesKilled, entry.huntersDefeated
            ));
        }
        ClientBountyData.setLeaderboard(clientLeaderboard);
        ClientBountyData.setMyStats(personalStats);
        
        // If cycle changed, refresh the board screen
        if (cycleChanged) {
            Minecraft mc = Minecraft.m_91087_();
            // Only an open BountyBoardScreen is refreshed; nothing happens for any other screen or
            // when none is open.
            if (mc.f_91080_ instanceof BountyBoardScreen boardScreen) {
                boardScreen.refreshBoard();
            }
        }
    }
}
