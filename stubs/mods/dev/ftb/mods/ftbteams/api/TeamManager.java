// Stand-in for FTB Teams' TeamManager (optional mod): which team each player is in, kept in memory.
package dev.ftb.mods.ftbteams.api;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TeamManager {
    private final Map<UUID, UUID> teamOfPlayer = new ConcurrentHashMap<>();

    public Optional<Team> getTeamForPlayerID(UUID player) {
        return Optional.ofNullable(teamOfPlayer.get(player)).map(Team::new);
    }

    // Stand-in, for tests: puts the player in the team with that id (null: in no team).
    public void setTeam(UUID player, UUID team) {
        if (team == null) {
            teamOfPlayer.remove(player);
        } else {
            teamOfPlayer.put(player, team);
        }
    }
}
