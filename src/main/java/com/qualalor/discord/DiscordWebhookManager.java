package com.qualalor.discord;

import com.qualalor.QualaLor;
import com.qualalor.config.BountyConfig;
import com.qualalor.data.Bounty;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;

/**
 * Handles Discord webhook integration for bounty events.
 * Sends notifications to a Discord channel when bounties are claimed.
 */
public class DiscordWebhookManager {
    
    private static DiscordWebhookManager instance;
    private String webhookUrl;
    private boolean enabled;
    
    private DiscordWebhookManager() {
        this.enabled = false;
    }
    
    public static DiscordWebhookManager getInstance() {
        if (instance == null) {
            instance = new DiscordWebhookManager();
        }
        return instance;
    }
    
    /**
     * Initialize the Discord webhook manager and load config.
     */
    public void initialize() {
        // Try to load config
        try {
            // A relative path, resolved against the process working directory.
            Path configPath = Paths.get("config/qualalor.properties");
            if (!Files.exists(configPath)) {
                QualaLor.LOGGER.warn("Config file not found. Discord integration disabled.");
                QualaLor.LOGGER.info("Run the server once to generate config, then edit config/qualalor.properties");
                return;
            }
            
            Properties props = new Properties();
            try (FileInputStream in = new FileInputStream(configPath.toFile())) {
                props.load(in);
            }
            
            this.webhookUrl = props.getProperty("discord.webhookUrl", "");
            
            // The template placeholder counts as unset, just like an empty value.
            if (webhookUrl.isEmpty() || webhookUrl.equals("YOUR_WEBHOOK_URL_HERE")) {
                QualaLor.LOGGER.warn("Discord webhook URL not configured. Discord integration disabled.");
                QualaLor.LOGGER.info("Edit config/qualalor.properties to add your webhook URL.");
                return;
            }
            
            // Validate URL format
            if (!webhookUrl.startsWith("https://discord.com/api/webhooks/") && 
                !webhookUrl.startsWith("https://discordapp.com/api/webhooks/")) {
                QualaLor.LOGGER.error("Invalid Discord webhook URL format. Discord integration disabled.");
                return;
            }
            
            // Enabling happens only after the file exists, a URL is set, the placeholder is
            // rejected and the prefix matches; every earlier return leaves enabled as it was.
            this.enabled = true;
            QualaLor.LOGGER.info("Discord webhook integration enabled!");
        } catch (Exception e) {
            QualaLor.LOGGER.error("Failed to load Discord configuration: " + e.getMessage());
            this.enabled = false;
        }
    }
    
    /**
     * Sends a Discord message when a bounty is claimed.
     * 
     * @param victim The name of the bounty target who was killed
     * @param killer The name of the player who claimed the bounty
     * @param amount The reward amount
     * @param difficulty The difficulty tier of the bounty
     */
    public void postBountyClaimed(String victim, String killer, int amount, Bounty.DifficultyTier difficulty) {
        // Both switches are checked on the caller's thread; only the payload building and HTTP
        // call run asynchronously.
        if (!enabled) {
            return;
        }
        
        // Check if Bounty Claimed messages are enabled
        if (!BountyConfig.getInstance().discordEnableBountyClaimed) {
            return;
        }
        
        // Send asynchronously
        CompletableFuture.runAsync(() -> {
            try {
                // Get custom message from config and replace placeholders
                String message = BountyConfig.getInstance().discordMessageBountyClaimed;
                // String.replace swaps every occurrence literally. Placeholders are applied in
                // this order, and a null name throws here and lands in the catch.
                message = message
                    .replace("{target}", victim)
                    .replace("{hunter}", killer)
                    .replace("{reward}", String.valueOf(amount));
                
                // Build the JSON payload
                JsonObject embed = new JsonObject();
                embed.addProperty("title", "Bounty Claimed");
                embed.addProperty("description", message);
                embed.addProperty("color", 15158332); // Red color
                embed.addProperty("timestamp", Instant.now().toString());
                
                // Add thumbnail with player head
                JsonObject thumbnail = new JsonObject();
                // The victim's name goes into the head URL as given.
                thumbnail.addProperty("url", getPlayerHeadUrl(victim));
                embed.add("thumbnail", thumbnail);
                
                // Add footer
                JsonObject footer = new JsonObject();
                footer.addProperty("text", "Bounty System");
                embed.add("footer", footer);
                
                sendWebhook(embed);
                QualaLor.LOGGER.info("Posted bounty claim to Discord");
                
            } catch (Exception e) {
                QualaLor.LOGGER.error("Failed to post to Discord: " + e.getMessage());
            }
        });
    }
    
    /**
     * Sends the webhook POST request.
     */
    private void sendWebhook(JsonObject embed) throws IOException {
        // Uses the URL captured at initialize; postBounty methods return early before reaching
        // this unless enabled.
        URL url = new URL(webhookUrl);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        
        try {
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("User-Agent", "QualaLor/1.0");
            connection.setDoOutput(true);
            
            // Build the payload
            JsonObject payload = new JsonObject();
            payload.addProperty("username", "Bounty System");
            payload.addProperty("avatar_url", "https://mc-heads.net/avatar/MHF_Exclamation/100");
            
            // Add embed as array
            JsonArray embeds = toJsonArray(new JsonObject[]{embed});
            payload.add("embeds", embeds);
            
            // Write payload
            byte[] jsonBytes = payload.toString().getBytes(StandardCharsets.UTF_8);
            try (OutputStream os = connection.getOutputStream()) {
                os.write(jsonBytes);
                os.flush();
            }
            
            // Check response
            int responseCode = connection.getResponseCode();
            if (responseCode < 200 || responseCode >= 300) {
                QualaLor.LOGGER.error("Discord webhook returned error code: " + responseCode);
            }
            
        } finally {
            connection.disconnect();
        }
    }
    
    /**
     * Gets a Minecraft player head URL for the given player name.
     * Uses mc-heads.net service.
     */
    private String getPlayerHeadUrl(String playerName) {
        // The name is concatenated without encoding.
        return "https://mc-heads.net/avatar/" + playerName + "/100";
    }
    
    /**
     * Helper to convert array of JsonObjects to JsonArray.
     */
    private JsonArray toJsonArray(JsonObject[] objects) {
        JsonArray array = new JsonArray();
        for (JsonObject obj : objects) {
            array.add(obj);
        }
        return array;
    }
    
    /**
     * Sends a Discord message when new bounties are generated.
     * 
     * @param cycleNumber The cycle number
     * @param bountyCount The number of bounties generated
     */
    public void postNewCycle(int cycleNumber, int bountyCount) {
        if (!enabled) {
            return;
        }
        
        // Check if New Cycle messages are enabled
        if (!BountyConfig.getInstance().discordEnableNewCycle) {
            return;
        }
        
        // Same pattern as postBountyClaimed: config switches are checked synchronously, and the
        // send runs on the common pool with errors only logged.
        CompletableFuture.runAsync(() -> {
            try {
                // Get custom message from config and replace placeholders
                String message = BountyConfig.getInstance().discordMessageNewCycle;
                message = message
                    .replace("{cycle}", String.valueOf(cycleNumber))
                    .replace("{count}", String.valueOf(bountyCount));
                
                JsonObject embed = new JsonObject();
                embed.addProperty("title", "New Bounty Cycle");
                embed.addProperty("description", message);
                embed.addProperty("color", 3447003); // Blue color
                embed.addProperty("timestamp", Instant.now().toString());
                
                JsonObject footer = new JsonObject();
                footer.addProperty("text", "Bounty System");
                embed.add("footer", footer);
                
                sendWebhook(embed);
                QualaLor.LOGGER.info("Posted new cycle to Discord");
                
            } catch (Exception e) {
                QualaLor.LOGGER.error("Failed to post new cycle to Discord: " + e.getMessage());
            }
        });
    }
    
    /**
     * Sends a Discord message when a hunter defeats a target.
     * 
     * @param targetName The name of the target
     * @param hunterName The name of the hunter
     * @param newReward The new reward amount
     */
    public void postHunterDefeated(String targetName, String hunterName, int newReward) {
        if (!enabled) {
            return;
        }
        
        // Check if Hunter Defeated messages are enabled
        if (!BountyConfig.getInstance().discordEnableHunterDefeated) {
            return;
        }
        
        // Same async pattern; the thumbnail shows the target, who survived, not the hunter.
        CompletableFuture.runAsync(() -> {
            try {
                // Get custom message from config and replace placeholders
                String message = BountyConfig.getInstance().discordMessageHunterDefeated;
                message = message
                    .replace("{target}", targetName)
                    .replace("{hunter}", hunterName)
                    .replace("{reward}", String.valueOf(newReward));
                
                JsonObject embed = new JsonObject();
                embed.addProperty("title", "Hunter Defeated");
                embed.addProperty("description", message);
                embed.addProperty("color", 16776960); // Yellow color
                embed.addProperty("timestamp", Instant.now().toString());
                
                // Add thumbnail with target's head
                JsonObject thumbnail = new JsonObject();
                thumbnail.addProperty("url", getPlayerHeadUrl(targetName));
                embed.add("thumbnail", thumbnail);
                
                JsonObject footer = new JsonObject();
                footer.addProperty("text", "Bounty System");
                embed.add("footer", footer);
                
                sendWebhook(embed);
                QualaLor.LOGGER.info("Posted hunter defeated to Discord");
                
            } catch (Exception e) {
                QualaLor.LOGGER.error("Failed to post to Discord: " + e.getMessage());
            }
        });
    }
    
    
    /**
     * Shutdown the webhook manager.
     */
    public void shutdown() {
        // This only logs; posts already submitted to the pool are neither awaited nor cancelled.
        if (enabled) {
            QualaLor.LOGGER.info("Discord webhook integration shut down");
        }
    }
}
