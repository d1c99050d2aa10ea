/*
 * Runs each /bounty command through a scripted server as the admin Alice, or as Bob and Carol, and
 * reads the replies from each player's chat or the server console. Setup deletes the config so the
 * first start writes defaults, which the first test then edits and reloads. All tests share one
 * server and its BountyData, so each removes or clears the bounties it adds and restores the
 * config it changes; only the turn-in leaves a completion behind in the history.
 */
package com.qualalor;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.qualalor.data.BountyData;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ItemStack;
import net.minecraft.nbt.CompoundTag;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Server;

/** The /bounty commands and the config file, through the stand-in start. */
class CommandTest {
    static Server s;
    static ServerPlayer alice, bob, carol;

    @BeforeAll
    static void start() throws Exception {
        // Without a config file, the start has to write the default one that the first test reads
        // back.
        Files.deleteIfExists(Path.of("config/qualalor.properties"));
        s = Server.start();
        alice = s.join("Alice");
        // Level 4 lets Alice run the admin subcommands; Bob and Carol keep their default level.
        alice.permissionLevel = 4;
        bob = s.join("Bob");
        carol = s.join("Carol");
    }

    static String last(ServerPlayer p) {
        return p.chat.get(p.chat.size() - 1);
    }

    /**
     * Returns only the chat lines the command added, from the size before it ran to the end.
     */
    static List<String> run(ServerPlayer p, String command) {
        int before = p.chat.size();
        s.command(p.m_36316_().getName(), command);
        return p.chat.subList(before, p.chat.size());
    }

    static BountyData data() {
        return BountyData.get(s.server);
    }

    @Test
    void firstStartWritesDefaultConfigAndReloadReadsIt() throws Exception {
        Path config = Path.of("config/qualalor.properties");
        String text = Files.readString(config);
        assertTrue(text.contains("reward.easy=5"), text);
        // Changes only the Easy reward, 5 to 7, so an add at tier 0 shows whether the reload took
        // effect.
        Files.writeString(config, text.replace("reward.easy=5", "reward.easy=7"));
        assertTrue(run(alice, "bounty reload").get(0).contains("Configuration reloaded"));
        run(alice, "bounty add Carol 0");
        assertEquals(7, data().getBounty(carol.m_20148_()).getCurrentReward());
        run(alice, "bounty remove Carol");
        // Writes the original text back and reloads, so later tests pay the default 5 for Easy.
        Files.writeString(config, text);
        run(alice, "bounty reload");
    }

    @Test
    void bountyOpensTheBoardForPlayersOnly() {
        run(alice, "bounty");
        assertEquals("BountyBoardScreen", Minecraft.m_91087_().f_91080_.getClass().getSimpleName());
        // A null sender runs the command as the console, which the board opener refuses.
        s.command(null, "bounty");
        assertEquals("[console] This command can only be used by players!", s.server.consoleLines.get(s.server.consoleLines.size() - 1));
        // At his default level the whole command is unknown to Bob.
        assertTrue(run(bob, "bounty").get(0).startsWith("Unknown or incomplete command"));
    }

    @Test
    void addTellsTheTargetAndRefusesRepeatsAndUnknownPlayers() {
        assertTrue(run(alice, "bounty add Bob 2").get(0).contains("Added §6Hard §abounty on Bob"));
        assertEquals("§c§lA bounty has been placed on you by an admin!", last(bob));
        // Each refusal is the first reply line: a second add on the same player, a name no one
        // has, and tier 5, outside the argument's 0 to 4 range.
        assertEquals("§cPlayer Bob already has a bounty!", run(alice, "bounty add Bob 1").get(0));
        assertEquals("§cFailed to add bounty: No player was found", run(alice, "bounty add Nobody").get(0));
        assertEquals("Integer must not be more than 4, found 5", run(alice, "bounty add Bob 5").get(0));
        List<String> active = run(alice, "bounty admin active");
        // The report starts with a header, so index 1 holds Bob's Hard entry at 20 ◆, still
        // unclaimed.
        assertTrue(active.get(1).startsWith("§6Bob §6Hard §7- §e20 ◆ §7| §aAvailable"), active.toString());

        assertEquals("§6[Bounty] §aRemoved bounty on Bob", run(alice, "bounty remove Bob").get(0));
        assertEquals("§6[Bounty] §aYour bounty has been removed by an admin.", last(bob));
        // A second remove finds no bounty to remove.
        assertEquals("§cPlayer Bob does not have a bounty!", run(alice, "bounty remove Bob").get(0));
    }

    @Test
    void addWithoutTierTakesItFromStats() {
        // Without a tier, Carol's record picks the difficulty; the test expects EASY.
        run(alice, "bounty add Carol");
        assertEquals("EASY", data().getBounty(carol.m_20148_()).getDifficulty().name());
        run(alice, "bounty remove Carol");
    }

    @Test
    void clearAndRecycleEmptyTheBoardAndTellEveryone() {
        run(alice, "bounty add Bob 1");
        run(alice, "bounty clear");
        assertTrue(data().getActiveBounties().isEmpty());
        assertEquals("§6[Bounty System] §cAll bounties cleared by admin.", last(carol));
        int cycle = data().getCurrentCycle();
        run(alice, "bounty recycle");
        // recycle advances the cycle by one and, under the default config, generates bounties,
        // which the last clear removes for the next test.
        assertEquals(cycle + 1, data().getCurrentCycle());
        assertEquals("§6[Bounty System] §cAdmin recycled the bounty board! New cycle started.", last(bob));
        assertFalse(data().getActiveBounties().isEmpty());
        run(alice, "bounty clear");
    }

    @Test
    void reportsReadTheLiveData() {
        run(alice, "bounty add Bob 3");
        assertTrue(run(alice, "bounty admin player Bob").get(1).contains("Active Bounty: §cDangerous"));
        assertEquals("§6[Bounty] §eNo bounty resolution history for Alice", run(alice, "bounty admin resolveinfo Alice").get(0));
        // The cycle report's seventh line carries the active count of 1.
        assertEquals("§eTotal Active: §f1", run(alice, "bounty admin cycle").get(6));
        assertTrue(run(alice, "bounty cycle").get(0).contains("Bounty Cycle Info"));
        assertTrue(run(alice, "bounty info Bob").get(0).contains("Bounty Stats: Bob"));
        // The count argument is capped at 50.
        assertTrue(run(alice, "bounty admin recent 51").get(0).contains("must not be more than 50"));
        run(alice, "bounty remove Bob");
    }

    @Test
    void turnInPaysDiamondsForTheClaimedHeadOnly() {
        assertEquals("§6[Bounty] §eNo recent bounty completions.", run(alice, "bounty admin recent").get(0));
        assertEquals("§cYou don't have any bounty heads to turn in!", run(alice, "bounty turnin").get(0));
        run(alice, "bounty add Bob 0");
        // Claims directly in BountyData for Carol, so the head below belongs to her hunt and not
        // Alice's.
        data().claimBounty(carol.m_20148_(), "Carol", bob.m_20148_());
        ItemStack head = new ItemStack(Items.f_42680_);
        CompoundTag tag = head.m_41784_();
        // The head's tag carries the target's UUID and name; Alice gets a copy so both players can
        // hold the same head.
        tag.m_128362_("BountyTargetId", bob.m_20148_());
        tag.m_128359_("BountyTargetName", "Bob");
        alice.m_150109_().m_36054_(head.m_41777_());
        assertEquals("§cThis bounty wasn't claimed by you!", run(alice, "bounty turnin").get(0));
        // Takes the copy back out of Alice's first slot.
        alice.m_150109_().m_7407_(0, 1);

        // Carol is raised to level 2 before she runs turnin.
        carol.permissionLevel = 2;
        carol.m_150109_().m_36054_(head);
        List<String> lines = run(carol, "bounty turnin");
        assertEquals("§6§l§nBOUNTY COMPLETED!", lines.get(0));
        // The hand-in consumes the head, pays five of item f_42415_ for the Easy reward and
        // removes Bob's bounty.
        assertEquals(0, carol.m_150109_().count(Items.f_42680_));
        assertEquals(5, carol.m_150109_().count(Items.f_42415_));
        assertNull(data().getBounty(bob.m_20148_()));
        assertTrue(run(alice, "bounty admin recent").get(1).startsWith("§e1. §6Carol §ekilled §6Bob"));
    }
}
