package com.qualalor.ftbteams;

import com.qualalor.QualaLor;

import java.lang.reflect.Method;
import java.util.UUID;

/**
 * Integration handler for FTB Teams mod.
 * Uses reflection to avoid hard dependency.
 */
public class FTBTeamsHandler {
    
    /**
     * Created lazily by getInstance, so the class lookup runs only once and its result holds for
     * the rest of the run.
     */
    private static FTBTeamsHandler instance;
    /**
     * Becomes true only when all three classes and api() resolve. Any failure leaves it false, and
     * every later query then returns at once.
     */
    private boolean available = false;
    
    // Reflection cached objects
    private Class<?> ftbTeamsAPIClass;
    private Class<?> teamClass;
    private Class<?> teamManagerClass;
    /**
     * Static no-arg method, looked up once here and invoked with a null receiver on each check.
     */
    private Method apiMethod;
    
    private FTBTeamsHandler() {
        // Classes are loaded by name so this handler still loads without FTB Teams installed;
        // ClassNotFoundException is the expected path then.
        try {
            // Try to load FTB Teams API classes
            ftbTeamsAPIClass = Class.forName("dev.ftb.mods.ftbteams.api.FTBTeamsAPI");
            teamClass = Class.forName("dev.ftb.mods.ftbteams.api.Team");
            teamManagerClass = Class.forName("dev.ftb.mods.ftbteams.api.TeamManager");
            
            // Get the api() method
            apiMethod = ftbTeamsAPIClass.getMethod("api");
            
            available = true;
            QualaLor.LOGGER.info("FTB Teams integration enabled - teammates will be excluded from bounties");
            
        } catch (ClassNotFoundException e) {
            QualaLor.LOGGER.info("FTB Teams not found - team filtering disabled");
        } catch (NoSuchMethodException e) {
            QualaLor.LOGGER.warn("FTB Teams found but API has changed - team filtering disabled: " + e.getMessage());
        } catch (Exception e) {
            QualaLor.LOGGER.error("Unexpected error while initializing FTB Teams integration: " + e.getMessage());
        }
    }
    
    public static FTBTeamsHandler getInstance() {
        if (instance == null) {
            instance = new FTBTeamsHandler();
        }
        return instance;
    }
    
    /**
     * Check if FTB Teams integration is available.
     */
    public boolean isAvailable() {
        return available;
    }
    
    /**
     * Check if two players are on the same FTB team.
     * Returns false if FTB Teams is not available or players are not on the same team.
     */
    public boolean areOnSameTeam(UUID player1Id, UUID player2Id) {
        if (!available) {
            return false;
        }
        
        // Null checks
        if (player1Id == null || player2Id == null) {
            return false;
        }
        
        // Same player check
        if (player1Id.equals(player2Id)) {
            // A player counts as their own teammate.
            return true;
        }
        
        try {
            // Get the API instance
            Object apiInstance = apiMethod.invoke(null);
            
            // Try to get the team manager
            Object manager;
            // The manager is tried three ways in turn: getManager() on the API instance, then
            // static TeamManager.instance(), then static TeamManager.get(). A
            // NoSuchMethodException from the last reaches the outer catch.
            try {
                // Try to get manager from API instance first
                Method getManagerMethod = apiInstance.getClass().getMethod("getManager");
                manager = getManagerMethod.invoke(apiInstance);
            } catch (NoSuchMethodException e) {
                // If that fails, try TeamManager static methods
                try {
                    Method instanceMethod = teamManagerClass.getMethod("instance");
                    manager = instanceMethod.invoke(null);
                } catch (NoSuchMethodException e2) {
                    Method getMethod = teamManagerClass.getMethod("get");
                    manager = getMethod.invoke(null);
                }
            }
            
            // Get teams for both players
            Method getTeamForPlayerIDMethod = manager.getClass().getMethod("getTeamForPlayerID", UUID.class);
            
            // Returns Optional<Team>
            Object optionalTeam1 = getTeamForPlayerIDMethod.invoke(manager, player1Id);
            Object optionalTeam2 = getTeamForPlayerIDMethod.invoke(manager, player2Id);
            
            // Check if both players have teams (Optional.isPresent())
            Method isPresentMethod = optionalTeam1.getClass().getMethod("isPresent");
            boolean team1Present = (Boolean) isPresentMethod.invoke(optionalTeam1);
            boolean team2Present = (Boolean) isPresentMethod.invoke(optionalTeam2);
            
            // A player with no team never matches anyone else.
            if (!team1Present || !team2Present) {
                // If either has no team, they're not on the same team
                return false;
            }
            
            // Get the actual Team objects (Optional.get())
            Method getMethod = optionalTeam1.getClass().getMethod("get");
            Object team1 = getMethod.invoke(optionalTeam1);
            Object team2 = getMethod.invoke(optionalTeam2);
            
            // Compare team IDs
            Method getIdMethod = team1.getClass().getMethod("getId");
            Object team1Id = getIdMethod.invoke(team1);
            Object team2Id = getIdMethod.invoke(team2);
            
            // Teams match by equal getId() values, not by object identity.
            return team1Id.equals(team2Id);
            
        } catch (Exception e) {
            QualaLor.LOGGER.warn("Error checking FTB Teams membership: " + e.getMessage());
            return false;
        }
    }
    
    /**
     * Get information about FTB Teams integration status.
     */
    public String getInfo() {
        if (available) {
            return "FTB Teams integration active - teammates excluded from bounties";
        } else {
            return "FTB Teams not available - no team filtering";
        }
    }
}
