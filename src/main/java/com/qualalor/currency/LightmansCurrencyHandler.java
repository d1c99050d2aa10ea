package com.qualalor.currency;

import com.qualalor.QualaLor;
import com.qualalor.config.BountyConfig;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * Lightman's Currency integration that converts diamonds to the configured coin type.
 * Supports multiple conversion modes: auto-detect, specific coin types, or custom rates.
 * 
 * Uses pure reflection to avoid compile dependencies.
 */
public class LightmansCurrencyHandler implements ICurrencyHandler {
    /**
     * Namespace used to build the registry ids of the coin items looked up below.
     */
    private static final String LC_MODID = "lightmanscurrency";
    
    /**
     * Null means not checked yet. After the first isAvailable() call it holds the result for the
     * life of this handler; clearCache() does not reset it.
     */
    private Boolean isLCLoaded = null;
    /**
     * Null while no rate has been settled. Provisional results ("pending", "fallback", "error")
     * are never stored here, so they are queried again on the next call.
     */
    private Long cachedExchangeRate = null;
    /**
     * Holds the coin behind the rate and also serves as a status marker: "pending", "fallback" and
     * "error" flag a provisional rate.
     */
    private String cachedCoinName = null;
    /**
     * True once a rate has been settled, or once finalizeExchangeRate() has given up after a
     * fallback.
     */
    private boolean initialized = false;
    
    @Override
    public boolean giveReward(ServerPlayer player, int diamondAmount) {
        if (!isAvailable()) {
            return false;
        }
        
        try {
            // Get MoneyAPI class via reflection
            Class<?> moneyAPIClass = Class.forName("io.github.lightman314.lightmanscurrency.api.money.MoneyAPI");
            
            // Get CoinAPI class
            Class<?> coinAPIClass = Class.forName("io.github.lightman314.lightmanscurrency.api.money.coins.CoinAPI");
            Class<?> coinValueClass = Class.forName("io.github.lightman314.lightmanscurrency.api.money.value.builtin.CoinValue");
            Class<?> moneyValueClass = Class.forName("io.github.lightman314.lightmanscurrency.api.money.value.MoneyValue");
            Class<?> moneyHolderClass = Class.forName("io.github.lightman314.lightmanscurrency.api.money.value.holder.IMoneyHolder");
            
            // Get exchange rate
            long exchangeRate = getExchangeRate();
            
            // Calculate how many main chain coins to give
            long copperAmount = diamondAmount * exchangeRate;
            
            // Get the MAIN_CHAIN field
            Object mainChain = coinAPIClass.getField("MAIN_CHAIN").get(null);
            
            // Create coin value: CoinValue.fromNumber(mainChain, copperAmount)
            Object moneyValue = coinValueClass.getMethod("fromNumber", String.class, long.class)
                .invoke(null, mainChain, copperAmount);
            
            // Get players money handler: MoneyAPI.getApi().GetPlayersMoneyHandler(player)
            Object moneyAPI = moneyAPIClass.getMethod("getApi").invoke(null);
            Object moneyHolder = moneyAPIClass.getMethod("GetPlayersMoneyHandler", Player.class)
                .invoke(moneyAPI, player);
            
            // Insert money: holder.insertMoney(value, false)
            moneyHolderClass.getMethod("insertMoney", moneyValueClass, boolean.class)
                .invoke(moneyHolder, moneyValue, false);
            
            QualaLor.LOGGER.info("Gave {} copper ({} diamonds at rate {}) to {}", 
                copperAmount, diamondAmount, exchangeRate, player.m_7755_().getString());
            return true;
            
        } catch (Exception e) {
            QualaLor.LOGGER.error("Failed to give Lightman's Currency reward: " + e.getMessage(), e);
            return false;
        }
    }
    
    @Override
    public boolean isAvailable() {
        if (isLCLoaded == null) {
            isLCLoaded = checkLCLoaded();
        }
        return isLCLoaded;
    }
    
    @Override
    public String getName() {
        return "Lightman's Currency";
    }
    
    @Override
    public String getInfo() {
        if (!isAvailable()) {
            return "Lightman's Currency (not loaded)";
        }
        
        if (!initialized) {
            return "Lightman's Currency (exchange rate pending server start)";
        }
        
        // After a fallback finalize, initialized is true but the rate was never cached, so this
        // shows 100, the same value the auto-detect fallback returns.
        long rate = cachedExchangeRate != null ? cachedExchangeRate : 100;
        String coinName = cachedCoinName != null ? cachedCoinName : "unknown";
        return String.format("Lightman's Currency (%d copper per diamond, using %s)", rate, coinName);
    }
    
    /**
     * Check if Lightman's Currency is loaded.
     */
    private boolean checkLCLoaded() {
        // Both API classes must resolve. If either is missing the mod counts as not loaded.
        try {
            Class.forName("io.github.lightman314.lightmanscurrency.api.money.MoneyAPI");
            Class.forName("io.github.lightman314.lightmanscurrency.api.money.coins.CoinAPI");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
    
    /**
     * Check if LC coin data is available (without mutating cache state).
     */
    private boolean isLCDataAvailable() {
        // Any reflection failure counts as "no data", and neither cache field is touched here.
        try {
            Class<?> coinAPIClass = Class.forName("io.github.lightman314.lightmanscurrency.api.money.coins.CoinAPI");
            Object coinAPI = coinAPIClass.getMethod("getApi").invoke(null);
            Boolean noData = (Boolean) coinAPIClass.getMethod("NoDataAvailable").invoke(coinAPI);
            return !noData;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Finalize exchange rate calculation once LC coin data is fully loaded.
     */
    public void finalizeExchangeRate() {
        if (!isAvailable()) {
            QualaLor.LOGGER.warn("Cannot finalize LC exchange rate - mod not available");
            return;
        }
        
        if (initialized) {
            QualaLor.LOGGER.debug("LC exchange rate already initialized");
            return;
        }
        
        // Check if LC data is ready BEFORE clearing cache
        if (!isLCDataAvailable()) {
            QualaLor.LOGGER.warn("LC coin data not yet available during server start - will use lazy initialization");
            return;
        }
        
        // Clear cached coin name so getExchangeRate() will fetch fresh data
        cachedExchangeRate = null;
        cachedCoinName = null;
        
        // Now safe to fetch actual rate
        long rate = getExchangeRate();
        
        // Named-mode results such as "default_gold" or "error_gold" are not in this list. Those
        // rates were cached normally and are reported as initialized.
        if ("fallback".equals(cachedCoinName) || "error".equals(cachedCoinName) || "pending".equals(cachedCoinName)) {
            QualaLor.LOGGER.warn("Could not fully initialize LC exchange rate, using fallback of {} copper ({})", 
                rate, cachedCoinName);
            // Marked initialized so finalize stops retrying. The rate itself stays uncached, so
            // getExchangeRate() keeps querying on each use.
            initialized = true; // Prevent repeated attempts
        } else {
            initialized = true;
            QualaLor.LOGGER.info("Lightman's Currency integration initialized: {} copper per diamond (using {})", 
                rate, cachedCoinName);
        }
    }
    
    /**
     * Get the exchange rate based on configuration settings.
     * Supports auto-detection, specific coin types, and custom rates.
     */
    private long getExchangeRate() {
        if (cachedExchangeRate != null) {
            return cachedExchangeRate;
        }
        
        BountyConfig config = BountyConfig.getInstance();
        String conversionMode = config.currencyConversionMode;
        long rate;
        
        if ("custom".equalsIgnoreCase(conversionMode)) {
            // Custom mode - use the exact custom rate from config
            rate = config.currencyCustomRate;
            cachedCoinName = determineCoinNameFromRate(rate);
            cachedExchangeRate = rate;
        } else if ("auto".equalsIgnoreCase(conversionMode)) {
            // Auto mode - check if customRate is set, otherwise auto-detect
            if (config.currencyCustomRate != 100) {
                // If custom rate is set (not default), use it and override auto-detection
                rate = config.currencyCustomRate;
                cachedCoinName = determineCoinNameFromRate(rate);
                cachedExchangeRate = rate;
                QualaLor.LOGGER.info("Using custom rate {} from config (auto mode with custom rate override)", rate);
            } else {
                // Default custom rate, proceed with auto-detection
                rate = autoDetectExchangeRate();
            }
        } else {
            // Specific coin type - lookup from LC
            rate = getNamedCoinRate(conversionMode);
        }
        
        // Cache the result
        if (cachedExchangeRate == null && !"pending".equals(cachedCoinName) && 
            !"fallback".equals(cachedCoinName) && !"error".equals(cachedCoinName)) {
            cachedExchangeRate = rate;
        }
        
        // If we now have a real rate and weren't initialized before, mark as initialized
        if (!initialized && cachedExchangeRate != null) {
            QualaLor.LOGGER.info("Lazy initialization of LC exchange rate: {} copper per diamond (mode: {}, coin: {})", 
                rate, conversionMode, cachedCoinName);
            initialized = true;
        }
        
        return rate;
    }
    
    /**
     * Get the current copper exchange rate per diamond.
     */
    public long getCopperPerDiamond() {
        return getExchangeRate();
    }
    
    /**
     * Auto-detect the exchange rate from the first coin in a fixed list that has a positive value in the main chain.
     */
    private long autoDetectExchangeRate() {
        try {
            // Get the ChainData class
            Class<?> coinAPIClass = Class.forName("io.github.lightman314.lightmanscurrency.api.money.coins.CoinAPI");
            Class<?> chainDataClass = Class.forName("io.github.lightman314.lightmanscurrency.api.money.coins.data.ChainData");
            
            // Get API
            Object coinAPI = coinAPIClass.getMethod("getApi").invoke(null);
            
            // Check if data is available
            Boolean noData = (Boolean) coinAPIClass.getMethod("NoDataAvailable").invoke(coinAPI);
            if (noData) {
                cachedCoinName = "pending";
                return 100;
            }
            
            // Get main chain
            Object mainChain = coinAPIClass.getField("MAIN_CHAIN").get(null);
            Object chainData = coinAPIClass.getMethod("ChainData", String.class)
                .invoke(coinAPI, mainChain);
            
            if (chainData == null) {
                QualaLor.LOGGER.warn("LC chain data null, using fallback");
                cachedCoinName = "fallback";
                return 100;
            }
            
            // Try coins in this order
            String[] coinNames = {
                "coin_gold",
                "coin_iron",
                "coin_emerald",
                "coin_diamond"
            };
            
            for (String coinName : coinNames) {
                Item coinItem = BuiltInRegistries.f_257033_.m_7745_(
                    new ResourceLocation(LC_MODID, coinName)
                );
                
                // A lookup result equal to Items.f_41852_ is skipped without reading a value.
                if (coinItem != Items.f_41852_) {
                    long value = (Long) chainDataClass.getMethod("getCoreValue", Item.class)
                        .invoke(chainData, coinItem);
                    
                    if (value > 0) {
                        cachedCoinName = coinName;
                        QualaLor.LOGGER.debug("Auto-detected LC exchange rate: {} copper (using {})", value, coinName);
                        return value;
                    }
                }
            }
            
            // If no coins found at all, use fallback
            QualaLor.LOGGER.warn("Could not find any valid LC coins for auto-detection, using fallback rate of 100");
            cachedCoinName = "fallback";
            return 100;
            
        } catch (Exception e) {
            QualaLor.LOGGER.error("Error during LC auto-detection: " + e.getMessage(), e);
            cachedCoinName = "error";
            return 100;
        }
    }
    
    /**
     * Get the exchange rate for a specific named coin type.
     */
    private long getNamedCoinRate(String coinType) {
        try {
            // Get the ChainData class
            Class<?> coinAPIClass = Class.forName("io.github.lightman314.lightmanscurrency.api.money.coins.CoinAPI");
            Class<?> chainDataClass = Class.forName("io.github.lightman314.lightmanscurrency.api.money.coins.data.ChainData");
            
            // Get API
            Object coinAPI = coinAPIClass.getMethod("getApi").invoke(null);
            
            // Check if data is available
            Boolean noData = (Boolean) coinAPIClass.getMethod("NoDataAvailable").invoke(coinAPI);
            if (noData) {
                cachedCoinName = "pending";
                return getDefaultRateForCoinType(coinType);
            }
            
            // Get main chain
            Object mainChain = coinAPIClass.getField("MAIN_CHAIN").get(null);
            Object chainData = coinAPIClass.getMethod("ChainData", String.class)
                .invoke(coinAPI, mainChain);
            
            if (chainData == null) {
                QualaLor.LOGGER.warn("LC chain data null for named coin, using default");
                // Prefixed names are not provisional markers, so this default rate is cached as
                // final.
                cachedCoinName = "default_" + coinType;
                return getDefaultRateForCoinType(coinType);
            }
            
            // Get the specific coin item
            String coinName = "coin_" + coinType.toLowerCase();
            Item coinItem = BuiltInRegistries.f_257033_.m_7745_(
                new ResourceLocation(LC_MODID, coinName)
            );
            
            if (coinItem == Items.f_41852_) {
                QualaLor.LOGGER.warn("Coin {} not found in registry, using default rate", coinName);
                cachedCoinName = "default_" + coinType;
                return getDefaultRateForCoinType(coinType);
            }
            
            long value = (Long) chainDataClass.getMethod("getCoreValue", Item.class)
                .invoke(chainData, coinItem);
            
            if (value > 0) {
                cachedCoinName = coinName;
                QualaLor.LOGGER.debug("Using named coin {} with value {} copper", coinName, value);
                return value;
            } else {
                QualaLor.LOGGER.warn("Coin {} has invalid value ({}), using default", coinName, value);
                cachedCoinName = "default_" + coinType;
                return getDefaultRateForCoinType(coinType);
            }
            
        } catch (Exception e) {
            QualaLor.LOGGER.error("Error getting named coin rate for {}: {}", coinType, e.getMessage(), e);
            cachedCoinName = "error_" + coinType;
            return getDefaultRateForCoinType(coinType);
        }
    }
    
    /**
     * Determine the coin name from a known exchange rate.
     */
    private String determineCoinNameFromRate(long rate) {
        // The cast to int truncates. A rate beyond int range, such as 4294967297, becomes 1 and is
        // named coin_copper. A result of the form custom_<rate> never matches a marker string.
        switch ((int)rate) {
            case 1: return "coin_copper";
            case 10: return "coin_iron";
            case 100: return "coin_gold";
            case 1000: return "coin_emerald";
            case 10000: return "coin_diamond";
            case 100000: return "coin_netherite";
            default: return "custom_" + rate;
        }
    }
    
    /**
     * Get default exchange rate for a coin type when actual rate unavailable.
     */
    private long getDefaultRateForCoinType(String coinType) {
        switch (coinType.toLowerCase()) {
            case "copper": return 1;
            case "iron": return 10;
            case "gold": return 100;
            case "emerald": return 1000;
            case "diamond": return 10000;
            case "netherite": return 100000;
            default: return 100; // Ultimate fallback
        }
    }
    
    /**
     * Clear the cached exchange rate so it is determined again on next use.
     */
    public void clearCache() {
        cachedExchangeRate = null;
        cachedCoinName = null;
        initialized = false;
    }
    
    /**
     * Set the client-side exchange rate from server sync.
     */
    public void setClientExchangeRate(long rate) {
        this.cachedExchangeRate = rate;
        this.cachedCoinName = determineCoinNameFromRate(rate);
        this.initialized = true;
        QualaLor.LOGGER.debug("Client-side LC exchange rate set to: {} copper per diamond ({})", rate, cachedCoinName);
    }
    
    /**
     * Get coin breakdown information for display in tooltips.
     * Returns a list of coin items and amounts that would be given for a diamond amount.
     * Uses reflection to avoid compile dependencies.
     */
    public List<CoinDisplayInfo> getCoinBreakdownForDisplay(long diamondAmount) {
        List<CoinDisplayInfo> breakdown = new ArrayList<>();
        
        if (!isAvailable()) {
            return breakdown;
        }
        
        try {
            Class<?> coinAPIClass = Class.forName("io.github.lightman314.lightmanscurrency.api.money.coins.CoinAPI");
            Class<?> coinValueClass = Class.forName("io.github.lightman314.lightmanscurrency.api.money.value.builtin.CoinValue");
            
            // Calculate total copper value
            long exchangeRate = getExchangeRate();
            long copperAmount = diamondAmount * exchangeRate;
            
            // Get main chain
            Object mainChain = coinAPIClass.getField("MAIN_CHAIN").get(null);
            
            // Create coin value for display
            Object moneyValue = coinValueClass.getMethod("fromNumber", String.class, long.class)
                .invoke(null, mainChain, copperAmount);
            
            // Check if it's CoinValue and get internal representation
            if (!coinValueClass.isInstance(moneyValue)) {
                QualaLor.LOGGER.debug("MoneyValue is not a CoinValue instance (likely NullValue), returning empty breakdown");
                return breakdown;
            }
            
            // Access coinValues field
            Field coinValuesField = coinValueClass.getField("coinValues");
            List<?> coinValuePairs = (List<?>) coinValuesField.get(moneyValue);
            
            if (coinValuePairs == null || coinValuePairs.isEmpty()) {
                QualaLor.LOGGER.debug("CoinValuePairs is null or empty, returning empty breakdown");
                return breakdown;
            }
            
            // CoinValuePair contains coin (Item) and amount (int)
            for (Object pairObj : coinValuePairs) {
                Field coinField = pairObj.getClass().getField("coin");
                Field amountField = pairObj.getClass().getField("amount");
                
                Item coin = (Item) coinField.get(pairObj);
                int count = (Integer) amountField.get(pairObj);
                
                breakdown.add(new CoinDisplayInfo(coin, count));
            }
            
        } catch (Exception e) {
            // Logged without the stack trace, since a failed tooltip breakdown is only cosmetic.
            QualaLor.LOGGER.warn("Could not get coin breakdown for display (amount: {}): {}", 
                diamondAmount, e.getMessage());
        }
        
        return breakdown;
    }
    
    /**
     * Simple data class to hold coin type and count for display.
     */
    public static class CoinDisplayInfo {
        public final Item coin;
        public final int count;
        
        public CoinDisplayInfo(Item coin, int count) {
            this.coin = coin;
            this.count = count;
        }
    }
}
