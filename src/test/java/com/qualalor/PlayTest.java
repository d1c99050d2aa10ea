/*
 * Plays the bounty game on a whole server with five named players. begin() writes the config and
 * starts the server, fresh() resets it between tests, and static helpers turn commands, board
 * clicks, client packets, kills and pickups into one-line calls whose chat output is compared. All
 * tests share the static server s. The cycle test is the only one given @Order(1), so it sees
 * cycle #0 before any other test ticks; JUnit runs the unordered tests after it. PlayRulesTest
 * reuses these helpers through a static import.
 */
package com.qualalor;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.qualalor.data.BountyData;
import com.qualalor.network.ClaimBountyPacket;
import com.qualalor.network.SyncBountyDataPacket;
import com.qualalor.network.TurnInHeadPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.network.NetworkEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.Server;

/** Cycles, claims, kills, heads, hand-in, timers, log out and in, saved data, through the stand-in start. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PlayTest {
    /**
     * The five players the tests use; fresh() rejoins any who have left.
     */
    static final List<String> NAMES = List.of("Alice", "Bob", "Carol", "Dave", "Eve");
    /**
     * The one running server shared by all tests, set by begin().
     */
    static Server s;

    /** Writes the config (one-day cycles, 90% share capped at 3, timers at 0 minutes, diamonds), starts, and lets
     *  Alice (operator and the local client), Bob and Carol join. */
    static void begin() throws Exception {
        // The config is written before the server starts, so the first load reads it. The 0-minute
        // timers make the disconnect and removal rules fire within the 200 and 600 ticks the tests
        // wait.
        Files.createDirectories(Path.of("config"));
        Files.writeString(Path.of("config/qualalor.properties"), String.join("\n",
            "cycle.lengthDays=1", "cycle.playerPercentage=0.9", "cycle.cooldownCyclesAfterDeath=1", "bounty.maxActive=3",
            "reward.easy=5", "reward.increasePerDefeat=5", "reward.maxIncrease=8", "hunter.cooldownMinutes=30",
            "hunter.onePerCycle=true", "hunter.targetDisconnectTimeoutMinutes=0",
            "hunter.unclaimedBountyRemovalTimeoutMinutes=0", "turnin.deadlineMinutes=20", "currency.system=vanilla"));
        s = Server.start();
        // Permission level 4 lets Alice run the admin commands the helpers send in her name, such
        // as recycle, clear, add and reload.
        s.join("Alice").permissionLevel = 4;
        s.join("Bob");
        s.join("Carol");
    }

    @BeforeAll
    static void start() throws Exception {
        begin();
    }

    /** A new cycle with an empty board; all five online with empty inventories and chat; nothing lying about; no screen. */
    static void fresh() {
        // A cycle start time of 0 means no cycle has begun. 20 ticks reach the first check, as the
        // cycle test shows: cycle #0 at tick 19 and #1 at tick 20.
        if (data().getCycleStartTime() == 0) s.tick(20); // the first cycle, before any test's own ticks
        // Rejoins only the players who are missing, since some tests make players leave.
        for (String name : NAMES) if (s.server.m_6846_().getPlayerByName(name) == null) s.join(name);
        // recycle begins a new cycle, and clear then empties the board that recycle posted.
        s.command("Alice", "bounty recycle");
        s.command("Alice", "bounty clear");
        s.tick(1); // runs the syncs that joining queued
        // Iterates a copy so that discarding entities cannot disturb the list being walked.
        new ArrayList<>(s.level.getEntities()).forEach(Entity::m_146870_);
        // Closes any screen left open on the local client.
        Minecraft.m_91087_().m_91152_(null);
        for (String name : NAMES) {
            ServerPlayer p = p(name);
            // Gives each of the 36 main inventory slots the empty stack, removing leftover heads
            // and reward items.
            for (int i = 0; i < 36; i++) p.m_150109_().m_6836_(i, ItemStack.f_41583_);
            // Chat text and recorded outgoing messages both start empty, so last() and run() see
            // only the current test's output.
            p.chat.clear();
            p.messages.clear();
        }
    }

    static ServerPlayer p(String name) { return s.player(name); }
    /**
     * Returns the player's newest chat line, and fails with an index error when the chat is empty.
     */
    static String last(String name) { return p(name).chat.get(p(name).chat.size() - 1); }
    static List<String> run(String name, String command) {
        // Returns only the lines the command added, using the chat size before and after. The copy
        // stays valid after fresh() later clears the chat.
        int before = p(name).chat.size();
        s.command(name, command);
        return new ArrayList<>(p(name).chat.subList(before, p(name).chat.size()));
    }
    /**
     * Looked up on each call, because after a world reload the server holds a different instance,
     * so callers must not keep an old one.
     */
    static BountyData data() { return BountyData.get(s.server); }
    static String active() { return String.join("\n", run("Alice", "bounty admin active")); }
    /**
     * Alice posts a bounty on the target by admin command.
     */
    static void bounty(String target) { s.command("Alice", "bounty add " + target + " 0"); }
    /**
     * Opens Alice's board screen, which screenText() then reads.
     */
    static void board() { s.command("Alice", "bounty"); }
    /** Alice claims the first entry of her board by a click on it. */
    static void claimOnBoard() { board(); s.click(200, 110); }
    /** Alice hands in by the "Hand In" button of her first (hunted) board entry. */
    static void handInOnBoard() { board(); s.click(390, 110); }
    /** Another player's client sends a claim. */
    static void claimAs(String hunter, String target) {
        // The packet carries the target's UUID and is handled with a context for the sender, as if
        // the hunter's client had sent it, so any reply lands in the hunter's chat.
        ServerPlayer sender = p(hunter);
        new ClaimBountyPacket(p(target).m_20148_()).handle(() -> new NetworkEvent.Context(sender));
    }
    static void turnInAs(String hunter) {
        // The turn-in packet carries no data, and the server works from the sender alone.
        ServerPlayer sender = p(hunter);
        new TurnInHeadPacket().handle(() -> new NetworkEvent.Context(sender));
    }
    /** Alice hunts the target down: a bounty, the claim from her board, the kill and the pickup. */
    static ItemStack huntDown(String target) {
        // Returns the head found in Alice's inventory, or null if the pickup failed, so callers
        // can change its deadline.
        bounty(target);
        claimOnBoard();
        s.kill("Alice", target);
        s.pickup("Alice");
        return head("Alice");
    }
    static ItemStack head(String name) {
        // Returns the first of the 36 main slots holding the head's item type, or null when none
        // does.
        for (int i = 0; i < 36; i++) if (p(name).m_150109_().m_8020_(i).m_150930_(Items.f_42680_)) return p(name).m_150109_().m_8020_(i);
        return null;
    }
    static String lore(ItemStack head) {
        // Reads the first Lore line, a string tag (NBT type 8) holding a JSON text component, and
        // returns its plain text.
        StringTag line = (StringTag) head.m_41783_().m_128469_("display").m_128437_("Lore", 8).get(0);
        return Component.Serializer.fromJson(line.getAsString()).getString();
    }
    /**
     * BountyDeadline is a wall-clock time in milliseconds, so deadlines follow real time, not
     * ticks. It becomes now plus the offset, and a negative offset puts it in the past.
     */
    static void deadlineIn(ItemStack head, long millis) { head.m_41783_().m_128356_("BountyDeadline", System.currentTimeMillis() + millis); }
    static String newCycleLine(int visible) {
        // Builds the broadcast line for a new cycle, using "bounty" for a count of 1 and
        // "bounties" otherwise.
        return "§6[Bounty System] §eA new bounty cycle has started! §a" + visible + " new " + (visible == 1 ? "bounty" : "bounties") + " §eposted!";
    }

    @Test
    @Order(1)
    void cyclesStartOnTheFirstCheckAndAfterTheirLengthWithTheShareRoundedUpAndCapped() {
        // After 19 ticks the first check has not run, so no cycle has started.
        s.tick(19);
        assertEquals("§eCurrent Cycle: §f#0", run("Alice", "bounty cycle").get(1));
        // Tick 20 starts cycle #1.
        s.tick(1);
        assertEquals(List.of("§eCurrent Cycle: §f#1", "§eTime Remaining: §f1.0 days", "§eActive Bounties: §f3"),
            run("Alice", "bounty cycle").subList(1, 4), "3 online x 0.9 = 2.7, rounded up to 3");
        // Each of the three online players got a sync as the newest message when the cycle
        // started.
        for (String name : List.of("Alice", "Bob", "Carol")) assertInstanceOf(SyncBountyDataPacket.class, p(name).messages.get(p(name).messages.size() - 1));
        board();
        // Alice's own bounty is left off her board.
        assertTrue(s.screenText().contains("Bob") && s.screenText().contains("Carol") && !s.screenText().contains("Alice"), s.screenText());
        List<String> firstCycleChat = new ArrayList<>(p("Bob").chat);
        List.of("Alice", "Bob", "Carol").forEach(name -> p(name).chat.clear());

        // clear empties the board but keeps cycle #1, so the next cycle must come from its length
        // alone.
        run("Alice", "bounty clear");
        s.join("Dave");
        s.join("Eve");
        // Cycle #1 began at tick 20, and one day is 24,000 ticks. After 23,999 more ticks (tick
        // 24,019) it is still #1, and the next tick, 24,020, starts #2.
        s.tick(23999);
        assertEquals("§eCurrent Cycle: §f#1", run("Alice", "bounty cycle").get(1));
        s.tick(1);
        assertEquals(List.of("§eCurrent Cycle: §f#2", "§eTime Remaining: §f1.0 days", "§eActive Bounties: §f3"),
            run("Alice", "bounty cycle").subList(1, 4), "5 online x 0.9 = 4.5, rounded up to 5, capped at 3");
        // Bob saw 2 new bounties in cycle #1 because one of the 3 posted was on himself.
        assertTrue(firstCycleChat.contains(newCycleLine(2)), firstCycleChat.toString());
        for (String name : NAMES) {
            // A player with a bounty on himself sees one fewer than the 3 posted.
            int visible = data().getBounty(p(name).m_20148_()) == null ? 3 : 2;
            assertTrue(p(name).chat.contains(newCycleLine(visible)), name + ": " + p(name).chat);
        }
    }

    @Test
    void aClickOnABoardEntryClaimsItAndWarnsTheTarget() {
        fresh();
        bounty("Bob");
        board();
        assertTrue(s.screenText().contains("Bob\nEasy\n5 ◆"), s.screenText());
        // The first entry sits at (200, 110), and a claim closes the screen.
        s.click(200, 110);
        assertEquals("", s.screenText());
        assertEquals("§6§lBOUNTY CLAIMED! §aYou are now hunting §eBob §afor §65 ◆§a! Kill them to get their head, "
            + "then turn it in at the bounty board to claim your reward!", last("Alice"));
        assertEquals("§c§lWARNING: You are now being hunted!", last("Bob"));
        // Reopened, the board shows Alice hunting that entry.
        board();
        assertTrue(s.screenText().contains("HUNTING"), s.screenText());
    }

    @Test
    void killingTheTargetDropsATaggedHeadThatOnlyItsHunterCanPickUp() {
        fresh();
        bounty("Bob");
        claimOnBoard();
        s.kill("Alice", "Bob");
        assertEquals("§6§l[BOUNTY] §eYou killed §6Bob§e! Pick up their head and turn it in within 20 minutes!", last("Alice"));
        assertEquals("§c§l[BOUNTY] §cYou were killed by your hunter §4Alice§c!", last("Bob"));
        // The head is the only entity and lies at (0, 64, 0).
        ItemEntity dropped = (ItemEntity) s.level.getEntities().get(0);
        assertEquals(List.of(0.0, 64.0, 0.0), List.of(dropped.m_20185_(), dropped.m_20186_(), dropped.m_20189_()));
        CompoundTag tag = dropped.m_32055_().m_41783_();
        assertEquals(p("Bob").m_20148_(), tag.m_128342_("BountyTargetId"));
        assertEquals(p("Alice").m_20148_(), tag.m_128342_("BountyHunterId"));
        assertEquals(5, tag.m_128451_("BountyReward"));
        // The deadline is 20 minutes of wall-clock time after the kill, with 5 s allowed for the
        // run itself.
        assertEquals(20 * 60_000, tag.m_128454_("BountyDeadline") - System.currentTimeMillis(), 5_000);
        assertEquals("§6Bounty: Bob §7(§e5 ◆§7)", dropped.m_32055_().m_41786_().getString());

        // Carol is not the hunter, so her pickup fails and the head stays on the ground until
        // Alice takes it.
        s.pickup("Carol");
        assertNull(head("Carol"));
        assertEquals("§cThis bounty head can only be picked up by the hunter who claimed it!", last("Carol"));
        s.pickup("Alice");
        assertEquals(1, p("Alice").m_150109_().count(Items.f_42680_));
        assertTrue(s.level.getEntities().isEmpty());
    }

    @Test
    void theTargetKillingItsHunterEndsTheClaimAndRaisesTheReward() {
        fresh();
        bounty("Carol");
        claimOnBoard();
        s.kill("Carol", "Alice");
        assertEquals("§c§l[BOUNTY] §cYou were killed by your target §4Carol§c! The bounty has been unclaimed.", last("Alice"));
        assertEquals("§6§l[BOUNTY] §eYou killed your hunter §6Alice§e! The bounty has been unclaimed.", last("Carol"));
        // Carol's defeat of her hunter counts, raising the reward to 5 + min(5, 8) = 10.
        assertTrue(active().contains("§6Carol §aEasy §7- §e10 ◆ §7| §aAvailable §7| Defeats: §e1"), active());
        board();
        // The board shows the cooldown's remaining minutes on the entry in place of its reward.
        assertTrue(s.screenText().contains("Carol\nEasy\n29m"), "Alice is on cooldown for Carol: " + s.screenText());
    }

    @Test
    void theHandInButtonPaysDiamondsAndRecordsTheBounty() throws Exception {
        fresh();
        // Index 3 of the info output is the Times Killed count. It is read first because earlier
        // tests may have raised it.
        String killedBefore = run("Alice", "bounty info Bob").get(3);
        huntDown("Bob");
        board();
        assertTrue(s.screenText().contains("Hand In") && s.screenText().contains("Bob\nEasy\nHUNTING"), s.screenText());
        // The Hand In button sits at (390, 110), beside the first entry.
        s.click(390, 110);
        assertTrue(p("Alice").chat.containsAll(List.of("§6Attempting to turn in bounty head...", "§6§l§nBOUNTY COMPLETED!",
            "§aYou received §65 ◆ §afor eliminating §eBob§a!")), p("Alice").chat.toString());
        assertNull(head("Alice"));
        // With vanilla currency the reward of 5 arrives as 5 items in Alice's inventory.
        assertEquals(5, p("Alice").m_150109_().count(Items.f_42415_));
        assertTrue(run("Alice", "bounty admin recent").get(1).startsWith("§e1. §6Alice §ekilled §6Bob §7(§aEasy§7) §efor §65 ◆"));
        int killed = Integer.parseInt(killedBefore.replace("§eTimes Killed: §f", ""));
        assertEquals("§eTimes Killed: §f" + (killed + 1), run("Alice", "bounty info Bob").get(3));

        // A reward of 0 pays nothing: the hand-in fails and Alice keeps the head and the claim.
        fresh();
        Path config = Path.of("config/qualalor.properties");
        String text = Files.readString(config);
        // Only reward.easy changes, and reload applies it without a restart.
        Files.writeString(config, text.replace("reward.easy=5", "reward.easy=0"));
        s.command("Alice", "bounty reload");
        huntDown("Eve");
        handInOnBoard();
        // The config is restored before any assertion, so a failing check cannot leave later tests
        // with a reward of 0.
        Files.writeString(config, text);
        s.command("Alice", "bounty reload");
        assertTrue(p("Alice").chat.contains("§cError: Failed to give reward! Please contact an admin."), p("Alice").chat.toString());
        assertNotNull(head("Alice"));
        assertTrue(active().contains("§6Eve §aEasy §7- §e0 ◆ §7| §cClaimed by Alice"), active());
    }

    @Test
    void theHeadShowsItsTimeLeftAndWhenItRunsOutTheClaimEnds() {
        fresh();
        ItemStack head = huntDown("Dave");
        assertEquals("§c⏱ Time Remaining: §620m 0s", lore(head));
        // 125,900 ms is 2 min 5.9 s. The lore is rewritten during the 40 ticks, and the time left
        // by then shows as 2m 5s.
        deadlineIn(head, 125_900);
        s.tick(40);
        assertEquals("§c⏱ Time Remaining: §62m 5s", lore(head));
        assertEquals("§6Bounty: Dave §7(§e5 ◆§7)", head.m_41786_().getString());

        // With the deadline past, the next checks delete the head, end the claim and start Alice's
        // cooldown on Dave.
        deadlineIn(head, -1);
        s.tick(40);
        assertNull(head("Alice"));
        assertEquals("§c§lBounty head expired! You took too long to turn it in.", last("Alice"));
        assertTrue(active().contains("§6Dave §aEasy §7- §e5 ◆ §7| §aAvailable"), active());
        board();
        assertTrue(s.screenText().contains("Dave\nEasy\n29m"), "Alice is on cooldown for Dave: " + s.screenText());
    }

    @Test
    void theHeadCannotBePlacedTossedStoredOrLostInTheVoid() {
        fresh();
        bounty("Bob");
        claimOnBoard();
        s.kill("Alice", "Bob");
        s.level.getEntities().get(0).setPos(0, -100, 0); // below the world, above where the engine discards it
        s.tick(20);
        assertEquals("§6§l[BOUNTY] §eThe bounty head for §6Bob§e fell into the void and was recovered to your inventory!", last("Alice"));
        assertTrue(s.level.getEntities().isEmpty());
        assertNotNull(head("Alice"));

        // Using the placed board is refused with the head message and opens no screen.
        s.place("Alice", "qualalor:bounty_board", 5, 64, 5);
        s.use("Alice", 5, 64, 5);
        assertEquals("§cBounty heads cannot be used this way!", last("Alice"));
        assertEquals("", s.screenText());

        // Tossing slot 0, where the recovered head sits, is refused, and the head stays in the
        // inventory.
        s.toss("Alice", 0);
        assertEquals("§cYou cannot drop bounty heads! Turn them in at the bounty board.", last("Alice"));
        assertTrue(s.level.getEntities().isEmpty());
        assertEquals(1, p("Alice").m_150109_().count(Items.f_42680_));

        AbstractContainerMenu chest = s.openChest("Alice");
        // Takes one item out of inventory slot 0 and sets it straight into the chest's first slot.
        // The next tick sends it back.
        chest.f_38839_.get(0).m_5852_(p("Alice").m_150109_().m_7407_(0, 1));
        s.tick(1);
        assertEquals("§cBounty heads cannot be stored in containers!", last("Alice"));
        assertTrue(chest.f_38839_.get(0).m_7993_().m_41619_());
        assertEquals(1, p("Alice").m_150109_().count(Items.f_42680_));
        // Closes the chest so later tests start with no menu open.
        s.closeContainer("Alice");
    }

    @Test
    void aHuntedTargetWhoLeavesAndComesBackKeepsTheHuntAnUnhuntedOneIsReplaced() {
        fresh();
        bounty("Bob");
        claimOnBoard();
        s.leave("Bob");
        // The 0-minute timeout is already running, but Bob rejoins before any tick passes.
        assertEquals("§6Your target Bob has disconnected. Hunt will be cancelled in 0 minutes if they don't reconnect.", last("Alice"));
        s.join("Bob");
        assertEquals("§6Your target Bob has reconnected! Continue your hunt.", last("Alice"));
        assertEquals("§c§l[WARNING] §cYou are being hunted by §4Alice§c!", last("Bob"));
        // 200 ticks, enough to end a hunt elsewhere, leave this claim in place.
        s.tick(200);
        assertTrue(active().contains("§6Bob §aEasy §7- §e5 ◆ §7| §cClaimed by Alice"), active());

        // Carol's bounty is unclaimed, so her absence removes it within 600 ticks. The count of 2
        // is Bob's bounty plus the one posted in place of Carol's.
        bounty("Carol");
        s.leave("Carol");
        s.tick(600);
        String board = active();
        assertFalse(board.contains("§6Carol"), board);
        assertTrue(board.startsWith("§6=== Active Bounties (2) ==="), "Carol's bounty went to a replacement: " + board);
    }

    @Test
    void bountiesStatsCooldownsTheOnePerCycleListAndTheHistorySurviveAWorldReload() {
        fresh();
        huntDown("Bob");
        handInOnBoard();
        bounty("Carol");
        claimAs("Dave", "Carol");
        s.kill("Carol", "Dave");
        bounty("Eve");
        claimAs("Dave", "Eve");
        // Keeps the instance and its saved tag to compare with the data present after the reload.
        BountyData before = data();
        CompoundTag saved = before.m_7176_(new CompoundTag());
        // Captures the board, Carol's stats and Dave's player record as they stand before the
        // reload.
        String reports = active() + run("Alice", "bounty info Carol") + run("Alice", "bounty admin player Dave");

        // After save, data() returns a different instance, whose saved tag and reports must match
        // the earlier ones.
        s.handle("save");
        assertNotSame(before, data());
        assertEquals(saved, data().m_7176_(new CompoundTag()));
        assertEquals(reports, active() + run("Alice", "bounty info Carol") + run("Alice", "bounty admin player Dave"));
        assertTrue(run("Alice", "bounty admin recent").get(1).startsWith("§e1. §6Alice §ekilled §6Bob"));
        // Alice's completion of Bob is still on the one-per-cycle list.
        bounty("Bob");
        claimAs("Alice", "Bob");
        assertEquals("§cYou've already completed a bounty this cycle!", last("Alice"));
        // Dave's cooldown on Carol, from her killing him, also survived.
        claimAs("Dave", "Carol");
        assertEquals("§cYou're on cooldown for this bounty! 29 minutes remaining.", last("Dave"));
    }
}
