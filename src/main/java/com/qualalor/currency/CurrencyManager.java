package com.qualalor.currency;

import com.qualalor.QualaLor;
import com.qualalor.config.BountyConfig;

import net.minecraft.server.level.ServerPlayer;

/**
 * Central manager for currency system integration
 * Handles initialization and provides access to the appropriate currency handler
 */
public class CurrencyManager {

    /**
     * Shared instance created on first use. Both handlers are built once in the constructor and
     * kept for its lifetime.
     */
    private static CurrencyManager instance;

    private final ICurrencyHandler vanillaHandler;
    private final ICurrencyHandler lightmansHandler;
    private ICurrencyHandler activeHandler;

    private CurrencyManager() {
        this.vanillaHandler = new VanillaDiamondHandler();
        this.lightmansHandler = new LightmansCurrencyHandler();
        // Ensures getActiveHandler() never returns null, even before initialize() runs.
        this.activeHandler = vanillaHandler; // Default fallback
    }

    public static CurrencyManager getInstance() {
        if (instance == null) {
            instance = new CurrencyManager();
        }
        return instance;
    }

    /**
     * Initialize the currency system
     * Selects the appropriate handler based on config and availability
     */
    public void initialize() {
        // selectHandler reads config.currencySystem at call time, so the file values apply only if
        // the config was loaded before this call.
        selectHandler();
        QualaLor.LOGGER.info("Currency system initialized: {}", activeHandler.getInfo());
    }

    /**
     * Finalize the currency system
     */
    public void finalizeSystem() {
        // Only the LC handler has an exchange rate to fix. Vanilla needs no extra step.
        if (activeHandler instanceof LightmansCurrencyHandler lcHandler) {
            lcHandler.finalizeExchangeRate();
        }
        QualaLor.LOGGER.info("Currency system finalized: {}", activeHandler.getInfo());
    }

    /**
     * Select the active currency handler based on config and availability
     */
    private void selectHandler() {
        // Matching is case-insensitive. Any value other than the two names, including "auto" or a
        // misspelling, takes the auto path at the end.
        BountyConfig config = BountyConfig.getInstance();
        String currencySystem = config.currencySystem;

        // If explicitly set to lightmanscurrency, try to use it
        if ("lightmanscurrency".equalsIgnoreCase(currencySystem)) {
            if (lightmansHandler.isAvailable()) {
                activeHandler = lightmansHandler;
                QualaLor.LOGGER.info("Using Lightman's Currency for bounty rewards");
            } else {
                QualaLor.LOGGER.warn("Lightman's Currency requested but not available, falling back to vanilla");
                activeHandler = vanillaHandler;
            }
            return;
        }

        // If explicitly set to vanilla, use it
        if ("vanilla".equalsIgnoreCase(currencySystem)) {
            activeHandler = vanillaHandler;
            QualaLor.LOGGER.info("Using vanilla diamonds for bounty rewards");
            return;
        }

        // Auto mode: use LC if available, otherwise vanilla
        if (lightmansHandler.isAvailable()) {
            activeHandler = lightmansHandler;
            QualaLor.LOGGER.info("Auto-detected Lightman's Currency, using it for bounty rewards");
        } else {
            activeHandler = vanillaHandler;
            QualaLor.LOGGER.info("Lightman's Currency not found, using vanilla diamonds for bounty rewards");
        }
    }

    /**
     * Give a reward to a player using the active currency handler
     * @param player The player to reward
     * @param amountInDiamonds The reward amount in diamond equivalents
     * @return true if the reward was successfully given
     */
    public boolean giveReward(ServerPlayer player, int amountInDiamonds) {
        boolean success = activeHandler.giveReward(player, amountInDiamonds);

        // The fallback pays the same amount in vanilla diamonds. If vanilla is already active
        // there is no second attempt, and false is returned.
        if (!success) {
            QualaLor.LOGGER.error("Failed to give reward using {}, attempting fallback to vanilla",
                    activeHandler.getName());

            // If LC failed, try vanilla as fallback
            if (activeHandler != vanillaHandler) {
                success = vanillaHandler.giveReward(player, amountInDiamonds);
                if (success) {
                    QualaLor.LOGGER.info("Fallback to vanilla diamonds succeeded");
                }
            }
        }

        return success;
    }

    /**
     * Get the currently active currency handler
     * @return The active handler
     */
    public ICurrencyHandler getActiveHandler() {
        return activeHandler;
    }

    /**
     * Reload the currency system (e.g., after config reload)
     */
    public void reload() {
        // Clear cached Lightman's Currency state
        if (lightmansHandler instanceof LightmansCurrencyHandler lcHandler) {
            lcHandler.clearCache();
        }

        // Re-select handler based on current config
        selectHandler();

        // Re-finalize if using LC
        if (activeHandler instanceof LightmansCurrencyHandler lcHandler) {
            lcHandler.finalizeExchangeRate();
        }

        QualaLor.LOGGER.info("Currency system reloaded: {}", activeHandler.getInfo());
    }

    /**
     * Get information about the currently active currency system
     */
    public String getSystemInfo() {
        return activeHandler.getInfo();
    }

    /**
     * Check if Lightman's Currency is available
     */
    public boolean isLightmansCurrencyAvailable() {
        // Reports whether LC is present, regardless of which handler is active.
        return lightmansHandler.isAvailable();
    }
}
