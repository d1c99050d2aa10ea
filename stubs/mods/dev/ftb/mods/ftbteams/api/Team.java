// Stand-in for FTB Teams' Team (optional mod): a team known by its id.
package dev.ftb.mods.ftbteams.api;

import java.util.UUID;

public class Team {
    private final UUID id;

    public Team(UUID id) {
        this.id = id;
    }

    public UUID getId() {
        return id;
    }
}
