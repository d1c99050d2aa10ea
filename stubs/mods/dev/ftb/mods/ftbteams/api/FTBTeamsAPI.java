// Stand-in for FTB Teams' FTBTeamsAPI (optional mod): only what the mod calls by reflection.
package dev.ftb.mods.ftbteams.api;

public class FTBTeamsAPI {
    private static final API API = new API();

    public static API api() {
        return API;
    }

    // Public, since the mod looks up getManager() on the runtime class.
    public static class API {
        private final TeamManager manager = new TeamManager();

        public TeamManager getManager() {
            return manager;
        }
    }
}
