package com.qualalor;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualalor.data.BountyData;
import com.qualalor.discord.DiscordWebhookManager;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.DiscordWebhook;
import standin.Server;

/** Discord posts, received by the stand-in webhook server (the JVM's hosts file sends discord.com to it).
 *  In order: the start reads no URL, so the first test checks the URL before any is accepted. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class IntegrationsDiscordTest {
    static final String URL = "https://discord.com/api/webhooks/1/abc";
    static Server s;
    static DiscordWebhook discord;

    @BeforeAll
    static void start() throws Exception {
        config("discord.webhookUrl=");
        discord = DiscordWebhook.start(Path.of("../../stubs/discord/discord.p12"));
        s = Server.start();
        for (String name : new String[] {"Alice", "Bob", "Carol"}) s.join(name);
        s.player("Alice").permissionLevel = 4; // the local client's player
        s.tick(1); // the first cycle
    }

    @AfterAll
    static void stopDiscord() {
        discord.stop();
    }

    @BeforeEach
    void fresh() {
        new ArrayList<>(s.level.getEntities()).forEach(Entity::m_146870_);
        Minecraft.m_91087_().m_91152_(null);
    }

    /** One-day cycles on all three players, no one-per-cycle limit or cooldown, 5 diamonds for Easy, +5 per defeat. */
    static void config(String... lines) throws Exception {
        Files.createDirectories(Path.of("config"));
        Files.writeString(Path.of("config/qualalor.properties"), String.join("\n", "cycle.lengthDays=1",
            "cycle.playerPercentage=1.0", "cycle.cooldownCyclesAfterDeath=0", "bounty.maxActive=3", "reward.easy=5",
            "reward.increasePerDefeat=5", "hunter.onePerCycle=false", "hunter.cooldownMinutes=0", "currency.system=vanilla",
            String.join("\n", lines)) + "\n");
    }

    static BountyData data() { return BountyData.get(s.server); }
    static void board() { s.command("Alice", "bounty"); }
    /** Alice claims the (only) entry of her board by a click, kills the target and picks up the head. */
    static void huntDown(String target) {
        s.command("Alice", "bounty add " + target + " 0");
        board();
        s.click(200, 110);
        s.kill("Alice", target);
        s.pickup("Alice");
    }
    /** A new cycle that makes bounties: an empty board, then a day of ticks. */
    static void newCycle() {
        s.command("Alice", "bounty clear");
        s.tick(24000);
    }
    /** Alice hunts Bob down and hands the head in by the "Hand In" button of her board. */
    static void complete() {
        s.command("Alice", "bounty clear");
        huntDown("Bob");
        board();
        s.click(390, 110);
    }
    /** Alice claims Carol's bounty on her board and Carol kills her. */
    static void defeat() {
        s.command("Alice", "bounty clear");
        s.command("Alice", "bounty add Carol 0");
        board();
        s.click(200, 110);
        s.kill("Carol", "Alice");
    }

    /** The mod posts asynchronously: waits (at most 5 s) until at least that many posts came after the mark and no
     *  more for 300 ms; each post as "title: description", sorted. */
    static List<String> posts(int mark, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000, quietSince = System.currentTimeMillis();
        int seen = -1;
        while (System.currentTimeMillis() < end) {
            int size = discord.bodies().size() - mark;
            if (size != seen) {
                seen = size;
                quietSince = System.currentTimeMillis();
            } else if (size >= count && System.currentTimeMillis() - quietSince >= 300) break;
            Thread.sleep(20);
        }
        List<String> posts = new ArrayList<>();
        for (String body : discord.bodies().subList(mark, discord.bodies().size())) {
            JsonObject embed = JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("embeds").get(0).getAsJsonObject();
            posts.add(embed.get("title").getAsString() + ": " + embed.get("description").getAsString());
        }
        posts.sort(null);
        return posts;
    }

    @Test
    @Order(1)
    void discordIsPostedToOnlyWithAWebhookUrlOfDiscordsForm() throws Exception {
        int mark = discord.bodies().size();
        // The start read an empty URL; then the placeholder, and a URL that reaches the stand-in but not in that form.
        for (String url : new String[] {null, "YOUR_WEBHOOK_URL_HERE", "https://discord.com:443/api/webhooks/1/abc"}) {
            if (url != null) {
                config("discord.webhookUrl=" + url);
                DiscordWebhookManager.getInstance().initialize();
            }
            newCycle();
        }
        config("discord.webhookUrl=" + URL);
        DiscordWebhookManager.getInstance().initialize();
        newCycle();
        List<String> posts = posts(mark, 1);
        assertEquals(1, posts.size(), posts.toString());
        assertTrue(posts.get(0).contains("New Bounty Cycle #" + data().getCurrentCycle() + "**"), posts.toString());
    }

    @Test
    @Order(2)
    void discordGetsTheNewCycleTheCompletedBountyAndTheDefeatedHunter() throws Exception {
        int mark = discord.bodies().size();
        newCycle();
        int cycle = data().getCurrentCycle();
        complete();
        defeat();
        assertEquals(List.of(
            "Bounty Claimed: \ud83d\udc80 **Bob** has been claimed by **Alice** for **5 Diamonds**!",
            "Hunter Defeated: \u2694\ufe0f **Carol** defeated hunter **Alice**! Bounty increased to **10 Diamonds**!",
            "New Bounty Cycle: \ud83d\udd04 **New Bounty Cycle #" + cycle + "** has started with **3 bounties**!"), posts(mark, 3));
    }

    @Test
    @Order(3)
    void eachSwitchStopsOnlyItsOwnPost() throws Exception {
        Object[][] cases = { // the switch turned off, its event, another event, that event's post
            {"discord.enableNewCycle", (Runnable) IntegrationsDiscordTest::newCycle, (Runnable) IntegrationsDiscordTest::defeat, "Hunter Defeated"},
            {"discord.enableHunterDefeated", (Runnable) IntegrationsDiscordTest::defeat, (Runnable) IntegrationsDiscordTest::complete, "Bounty Claimed"},
            {"discord.enableBountyClaimed", (Runnable) IntegrationsDiscordTest::complete, (Runnable) IntegrationsDiscordTest::newCycle, "New Bounty Cycle"},
        };
        for (Object[] c : cases) {
            config("discord.webhookUrl=" + URL, c[0] + "=false");
            s.command("Alice", "bounty reload");
            int mark = discord.bodies().size();
            ((Runnable) c[1]).run();
            ((Runnable) c[2]).run();
            List<String> posts = posts(mark, 1);
            assertTrue(posts.size() == 1 && posts.get(0).startsWith(c[3] + ": "), c[0] + "=false: " + posts);
        }
    }

    @Test
    @Order(4)
    void eachPostFillsEveryPlaceholderOfItsOwnTemplate() throws Exception {
        config("discord.webhookUrl=" + URL, "discord.messageNewCycle=#{cycle}: {count} \u2694 #{cycle}",
            "discord.messageBountyClaimed=\ud83d\udc80 {hunter} took {target} for {reward} ({cycle})",
            "discord.messageHunterDefeated={target} beat {hunter}; {target} now {reward}");
        s.command("Alice", "bounty reload");
        int mark = discord.bodies().size();
        newCycle();
        int cycle = data().getCurrentCycle();
        s.command("Alice", "bounty clear");
        huntDown("Bob");
        s.command("Alice", "bounty turnin"); // the command's hand-in posts too
        defeat();
        // Every placeholder of the post's own, each time it appears; another post's placeholder stays as written.
        assertEquals(List.of("Bounty Claimed: \ud83d\udc80 Alice took Bob for 5 ({cycle})", "Hunter Defeated: Carol beat Alice; Carol now 10",
            "New Bounty Cycle: #" + cycle + ": 3 \u2694 #" + cycle), posts(mark, 3));
    }
}
