/*
 * Holds the mod's tunable settings as public fields with built-in defaults, shared through one
 * lazily created instance. load() reads config/qualalor.properties as UTF-8 into a Properties
 * object and overwrites each field through typed helpers, which fall back to that field's default
 * when a key is missing or its number will not parse. When the file is absent, load() writes a
 * commented default file and returns, so the in-memory defaults stay in effect. Other code sees
 * file values only after load() has run.
 */
package com.qualalor.config;

import com.qualalor.QualaLor;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * Configuration system for Bounty Mod
 * Reads from config/qualalor.properties
 */
public class BountyConfig {

    /**
     * Created on the first getInstance() call; every caller shares this object, so values set by
     * load() are seen by all readers.
     */
    private static BountyConfig instance;
    /**
     * Stays null until load() finds an existing file; the get helpers dereference it, so they are
     * only called after it is filled.
     */
    private Properties properties;

    // Cycle Settings
    public int cycleLengthDays = 3;
    /**
     * A fraction, not a percent: 0.30 means 30 percent of online players; the file key is
     * cycle.playerPercentage.
     */
    public double playerPercentagePerCycle = 0.30; // 30%
    public int cooldownCyclesAfterDeath = 3;
    public boolean useRealTimeDisplay = false; // false = MC days/hours, true = real minutes/seconds

    // Bounty Settings
    public int maxActiveBounties = 20;
    public boolean allowMultipleBountiesPerPlayer = false;

    // Reward Settings
    public int rewardEasy = 5;
    /**
     * Together with rewardEasy and the fields below, one reward per difficulty tier in diamond
     * equivalents, read from reward.easy through reward.mostWanted.
     */
    public int rewardMedium = 10;
    public int rewardHard = 20;
    public int rewardDangerous = 35;
    public int rewardMostWanted = 50;

    // Difficulty Thresholds (average hunters defeated)
    public double thresholdMedium = 1.0;
    /**
     * Tier thresholds in average hunters defeated; the defaults rise as 1.0, 2.0, 3.5, 5.0, and
     * load() does not check that file values keep that order.
     */
    public double thresholdHard = 2.0;
    public double thresholdDangerous = 3.5;
    public double thresholdMostWanted = 5.0;

    // Reward Scaling
    public int rewardIncreasePerDefeat = 5;
    /**
     * Cap on the bonus from defeats; with the default 5 per defeat, the 50 cap is reached after 10
     * defeats.
     */
    public int maxRewardIncrease = 50;

    // Hunter Settings
    public int hunterCooldownMinutes = 30;
    /**
     * When true, a hunter may complete only one bounty per cycle, as the default file describes.
     */
    public boolean hunterOnePerCycle = true;
    public int hunterTargetDisconnectTimeoutMinutes = 10; // Cancel hunt after the target has been offline this many minutes
    public int unclaimedBountyRemovalTimeoutMinutes = 10; // Remove unclaimed bounties of offline players after this many minutes

    // Turn-in Hunter Settings
    public int turnInDeadlineMinutes = 20; // Time in minutes after killing target to turn in the bounty head

    // Currency System Settings
    public String currencySystem = "auto"; // "auto", "vanilla", "lightmanscurrency"
    /**
     * Only consulted when Lightman's Currency is the active system, per the default file's notes.
     */
    public String currencyConversionMode = "auto"; // "auto", "iron", "gold", "emerald", "diamond", "netherite"
    /**
     * Copper value of one diamond; the default file gives 10 for iron, 100 for gold and 1000 for
     * emerald, and notes that it applies in auto conversion mode.
     */
    public long currencyCustomRate = 100; // Copper amount per diamond

    // Discord Integration Settings
    public String discordWebhookUrl = "";
    /**
     * Each flag switches one kind of Discord notification on or off.
     */
    public boolean discordEnableBountyClaimed = true;
    public boolean discordEnableNewCycle = true;
    public boolean discordEnableHunterDefeated = true;
    /**
     * Templates use the placeholders {target}, {hunter}, {reward}, {cycle} and {count}. The same
     * default text is repeated in load() and in the default file, so a change must be made in all
     * three places.
     */
    public String discordMessageBountyClaimed = "\ud83d\udc80 **{target}** has been claimed by **{hunter}** for **{reward} Diamonds**!";
    public String discordMessageNewCycle = "\ud83d\udd04 **New Bounty Cycle #{cycle}** has started with **{count} bounties**!";
    public String discordMessageHunterDefeated = "\u2694\ufe0f **{target}** defeated hunter **{hunter}**! Bounty increased to **{reward} Diamonds**!";

    /**
     * Private so that getInstance() is the only way to obtain the settings object.
     */
    private BountyConfig() {
    }

    public static BountyConfig getInstance() {
        if (instance == null) {
            instance = new BountyConfig();
        }
        return instance;
    }

    /**
     * Load configuration from file
     */
    public void load() {
        try {
            // A relative path, so it resolves against the server process's working directory.
            Path configPath = Paths.get("config/qualalor.properties");

            // On first run the file is created and load() returns without reading it; properties
            // stays null and the field defaults, which match the written file, remain.
            if (!Files.exists(configPath)) {
                QualaLor.LOGGER.info("Config not found, creating default config at config/qualalor.properties");
                createDefaultConfig(configPath);
                return;
            }

            properties = new Properties();
            // try-with-resources closes the stream even if parsing throws.
            try (FileInputStream fis = new FileInputStream(configPath.toFile())) {
                // The file is written as UTF-8, so it is read as UTF-8 too.
                properties.load(new InputStreamReader(fis, StandardCharsets.UTF_8));
            }

            // Load all settings
            cycleLengthDays = getInt("cycle.lengthDays", 3);
            playerPercentagePerCycle = getDouble("cycle.playerPercentage", 0.30);
            cooldownCyclesAfterDeath = getInt("cycle.cooldownCyclesAfterDeath", 3);
            useRealTimeDisplay = getBoolean("cycle.useRealTimeDisplay", false);

            // File keys do not always match field names, for example bounty.maxActive feeds
            // maxActiveBounties, so a search by key is needed when renaming.
            maxActiveBounties = getInt("bounty.maxActive", 20);
            allowMultipleBountiesPerPlayer = getBoolean("bounty.allowMultiplePerPlayer", false);

            rewardEasy = getInt("reward.easy", 5);
            rewardMedium = getInt("reward.medium", 10);
            rewardHard = getInt("reward.hard", 20);
            rewardDangerous = getInt("reward.dangerous", 35);
            rewardMostWanted = getInt("reward.mostWanted", 50);

            thresholdMedium = getDouble("difficulty.thresholdMedium", 1.0);
            thresholdHard = getDouble("difficulty.thresholdHard", 2.0);
            thresholdDangerous = getDouble("difficulty.thresholdDangerous", 3.5);
            thresholdMostWanted = getDouble("difficulty.thresholdMostWanted", 5.0);

            rewardIncreasePerDefeat = getInt("reward.increasePerDefeat", 5);
            maxRewardIncrease = getInt("reward.maxIncrease", 50);

            hunterCooldownMinutes = getInt("hunter.cooldownMinutes", 30);
            hunterOnePerCycle = getBoolean("hunter.onePerCycle", true);
            hunterTargetDisconnectTimeoutMinutes = getInt("hunter.targetDisconnectTimeoutMinutes", 10);
            unclaimedBountyRemovalTimeoutMinutes = getInt("hunter.unclaimedBountyRemovalTimeoutMinutes", 10);

            // Turn-in settings
            turnInDeadlineMinutes = getInt("turnin.deadlineMinutes", 20);

            // Currency settings
            currencySystem = getString("currency.system", "auto");
            currencyConversionMode = getString("currency.conversionMode", "auto");
            // Read as a long so large copper rates do not overflow an int.
            currencyCustomRate = getLong("currency.customRate", 100);

            // Discord settings
            discordWebhookUrl = getString("discord.webhookUrl", "");
            discordEnableBountyClaimed = getBoolean("discord.enableBountyClaimed", true);
            discordEnableNewCycle = getBoolean("discord.enableNewCycle", true);
            discordEnableHunterDefeated = getBoolean("discord.enableHunterDefeated", true);
            // If the key is present but empty, the template becomes an empty string rather than
            // the default.
            discordMessageBountyClaimed = getString("discord.messageBountyClaimed",
                    "\ud83d\udc80 **{target}** has been claimed by **{hunter}** for **{reward} Diamonds**!");
            discordMessageNewCycle = getString("discord.messageNewCycle",
                    "\ud83d\udd04 **New Bounty Cycle #{cycle}** has started with **{count} bounties**!");
            discordMessageHunterDefeated = getString("discord.messageHunterDefeated",
                    "\u2694\ufe0f **{target}** defeated hunter **{hunter}**! Bounty increased to **{reward} Diamonds**!");

            QualaLor.LOGGER.info("Bounty Mod configuration loaded successfully!");
        } catch (Exception e) {
            // Catches every failure, including a failed default-file write. Only the message is
            // logged, and fields assigned before the failure keep their new values while the rest
            // keep their previous ones.
            QualaLor.LOGGER.error("Failed to load config, using defaults: " + e.getMessage());
        }
    }

    /**
     * Create default config file with comments
     */
    private void createDefaultConfig(Path configPath) throws IOException {
        // For config/qualalor.properties the parent is config; createDirectories does nothing if
        // it already exists.
        Files.createDirectories(configPath.getParent());

        // Each key here must match a key read in load(). Java processes the escape sequences
        // inside the text block, so the file receives the characters themselves rather than
        // backslash codes.
        String defaultConfig = """
                # ================================
                # Bounty Mod Configuration
                # ================================

                # === CYCLE SETTINGS ===
                # Length of each bounty cycle in Minecraft days (1 day = 20 minutes)
                cycle.lengthDays=3

                # Percentage of online players to pick for bounties (0.3 = 30%)
                cycle.playerPercentage=0.3

                # How many cycles a player is safe after being killed
                cycle.cooldownCyclesAfterDeath=3

                # Display countdown timer in real time instead of in-game time
                # false = shows Minecraft days/hours (default)
                # true = shows real-world minutes/seconds
                cycle.useRealTimeDisplay=false

                # === BOUNTY SETTINGS ===
                # Maximum number of active bounties at once
                bounty.maxActive=20

                # Allow multiple bounties on the same player
                bounty.allowMultiplePerPlayer=false

                # === REWARD TIERS (in diamonds) ===
                reward.easy=5
                reward.medium=10
                reward.hard=20
                reward.dangerous=35
                reward.mostWanted=50

                # === DIFFICULTY THRESHOLDS ===
                # Average number of hunters defeated to reach each tier
                difficulty.thresholdMedium=1.0
                difficulty.thresholdHard=2.0
                difficulty.thresholdDangerous=3.5
                difficulty.thresholdMostWanted=5.0

                # === REWARD SCALING ===
                # Diamonds added for each hunter defeated
                reward.increasePerDefeat=5

                # Maximum bonus from defeats
                reward.maxIncrease=50

                # === HUNTER SETTINGS ===
                # Cooldown in minutes before a hunter can retry the same bounty
                hunter.cooldownMinutes=30

                # Hunters can only complete one bounty per cycle
                hunter.onePerCycle=true

                # Time in minutes before canceling a hunt if the target disconnects (claimed bounties)
                # If target reconnects before this timer expires, the hunt continues
                hunter.targetDisconnectTimeoutMinutes=10

                # Time in minutes before removing unclaimed bounties if target is offline
                # This helps keep the bounty board populated with online players
                hunter.unclaimedBountyRemovalTimeoutMinutes=10

                # === TURN-IN DEADLINE ===
                # Time in minutes after killing the target to turn in the bounty head
                turnin.deadlineMinutes=20

                # === CURRENCY SYSTEM ===
                # Which currency system to use for bounty rewards
                # Options: auto (detect LC if installed), vanilla (diamonds), lightmanscurrency (LC only)
                currency.system=auto

                # How rewards convert to Lightman's Currency (only used if LC is active)
                # This setting whether you wish to use auto conversion to convert coins to their highest value equivalent
                # Options:
                #   auto   - Automatically converts coins to highest value equivalent
                #   iron   - Use iron coins (10 copper per coin rewarded)
                #   gold   - Use gold coins (100 copper per coin rewarded)
                #   emerald - Use emerald coins (1000 copper per coin rewarded)
                #   diamond - Use diamond coins (10000 copper per coin rewarded)
                #   netherite - Use netherite coins (100000 copper per coin rewarded)
                # NOTE: Most users should leave this as 'auto'
                currency.conversionMode=auto

                # Custom conversion rate: How much copper you get per 1 diamond
                # This is used when conversionMode=auto (if you set a non-default value)
                # Examples:
                #   100  = 1 gold coin per diamond (default)
                #   10   = 1 iron coin per diamond
                #   1000 = 1 emerald coin per diamond
                # IMPORTANT: If you want to use a coin type, just set this to the copper value:
                #   Iron = 10, Gold = 100, Emerald = 1000, Diamond = 10000, Netherite = 100000
                currency.customRate=100

                # === DISCORD INTEGRATION ===
                # Discord webhook URL for notifications (leave empty to disable)
                # Get yours from: Server Settings -> Integrations -> Webhooks
                discord.webhookUrl=

                # Enable/disable specific Discord notifications
                discord.enableBountyClaimed=true
                discord.enableNewCycle=true
                discord.enableHunterDefeated=true

                # Discord message templates (use placeholders: {target}, {hunter}, {reward}, {cycle}, {count})
                discord.messageBountyClaimed=\ud83d\udc80 **{target}** has been claimed by **{hunter}** for **{reward} Diamonds**!
                discord.messageNewCycle=\ud83d\udd04 **New Bounty Cycle #{cycle}** has started with **{count} bounties**!
                discord.messageHunterDefeated=\u2694\ufe0f **{target}** defeated hunter **{hunter}**! Bounty increased to **{reward} Diamonds**!
                """;

        // Files.writeString uses UTF-8 by default, which is why load() reads through a UTF-8
        // reader; an existing file at this path would be truncated, but load() only calls this
        // when none exists.
        Files.writeString(configPath, defaultConfig);
    }

    // Helper methods
    private int getInt(String key, int defaultValue) {
        try {
            // A missing key yields the default as a string, which parses back to the default. A
            // value such as abc or 3.5 throws NumberFormatException and also yields the default.
            return Integer.parseInt(properties.getProperty(key, String.valueOf(defaultValue)));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private double getDouble(String key, double defaultValue) {
        try {
            // Double.parseDouble also accepts forms like 1e0 or NaN, so those pass through
            // unchecked.
            return Double.parseDouble(properties.getProperty(key, String.valueOf(defaultValue)));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private boolean getBoolean(String key, boolean defaultValue) {
        // No fallback on bad input: parseBoolean returns true only for true in any letter case, so
        // a value like yes turns a setting whose default is true into false.
        return Boolean.parseBoolean(properties.getProperty(key, String.valueOf(defaultValue)));
    }

    private long getLong(String key, long defaultValue) {
        try {
            // Same fallback as getInt, but with the range of a long.
            return Long.parseLong(properties.getProperty(key, String.valueOf(defaultValue)));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private String getString(String key, String defaultValue) {
        // The value is returned as written, with no trimming or validation.
        return properties.getProperty(key, defaultValue);
    }
}
