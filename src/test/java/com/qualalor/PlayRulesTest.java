/*
 * Checks the bounty rules end to end. Each test calls fresh() to get a new cycle with an empty
 * board. It then drives players through commands, board clicks, claim and turn-in packets, kills,
 * pickups and ticks. It asserts on exact chat lines, the admin active-bounty report and the board
 * screen. One server and its five players are shared by every test, so each test relies on fresh()
 * to reset the board, inventories, chat and dropped items.
 */
package com.qualalor;

import static com.qualalor.PlayTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import com.qualalor.data.Bounty;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The rules that play rests on: death cooldown, claim checks, cooldown and one-per-cycle, rewards, heads,
 *  history, warnings and the disconnect timers, through the stand-in start (helpers and config in PlayTest). */
class PlayRulesTest {
    /**
     * Starts the server once for the whole class with PlayTest's config, and every test then runs
     * against it.
     */
    @BeforeAll
    static void start() throws Exception {
        begin();
    }

    /**
     * Counts the player's chat lines that equal the given line exactly, so a repeated warning
     * shows as a count above 1.
     */
    static long count(String name, String line) {
        return p(name).chat.stream().filter(line::equals).count();
    }

    @Test
    void aKilledTargetSitsOutTheConfiguredCycles() {
        fresh();
        huntDown("Bob");
        handInOnBoard();
        // With Dave and Eve gone, 3 players are online and 3 x 0.9 rounds up to 3. Bob still sits
        // out one cycle after his death (cooldownCyclesAfterDeath=1), so the next board holds only
        // 2.
        s.leave("Dave");
        s.leave("Eve");
        run("Alice", "bounty recycle");
        String nextCycle = active();
        assertTrue(nextCycle.startsWith("§6=== Active Bounties (2) ===") && !nextCycle.contains("§6Bob"), nextCycle);
        // One more cycle ends Bob's sit-out, and he can be posted again.
        run("Alice", "bounty recycle");
        assertTrue(active().contains("§6Bob"), active());
    }

    @Test
    void claimChecksRunInOrderWithTheirMessages() {
        fresh();
        bounty("Bob");
        board();
        run("Alice", "bounty remove Bob");
        // Clicks the entry still drawn on the open board, whose bounty was just removed.
        s.click(200, 110);
        assertEquals("§cThis bounty no longer exists!", last("Alice"));

        bounty("Bob");
        board();
        claimAs("Dave", "Bob");
        // Dave's claim came after the board was drawn, so Alice's click finds the bounty taken.
        s.click(200, 110);
        assertEquals("§cThis bounty has already been claimed by another hunter!", last("Alice"));

        bounty("Alice");
        claimAs("Alice", "Alice");
        assertEquals("§cYou cannot hunt yourself!", last("Alice"));
        // With Dave holding the claim on Alice, her own claim now fails on the claimed check
        // rather than the self check, so the claimed check runs first.
        claimAs("Dave", "Alice");
        claimAs("Alice", "Alice");
        assertEquals("§cThis bounty has already been claimed by another hunter!", last("Alice"));
    }

    @Test
    void aCooldownBlocksOnlyItsTargetAndOneCompletionPerCycleBlocksTheRestUntilTheNextCycle() {
        fresh();
        bounty("Carol");
        claimAs("Eve", "Carol");
        // Carol kills her hunter Eve, which ends Eve's claim and starts her 30-minute cooldown for
        // Carol; a little under 30 minutes left reads as 29.
        s.kill("Carol", "Eve");
        claimAs("Eve", "Carol");
        assertEquals("§cYou're on cooldown for this bounty! 29 minutes remaining.", last("Eve"));

        bounty("Dave");
        claimAs("Eve", "Dave");
        assertTrue(last("Eve").startsWith("§6§lBOUNTY CLAIMED! §aYou are now hunting §eDave"), last("Eve"));
        s.kill("Eve", "Dave");
        s.pickup("Eve");
        turnInAs("Eve");
        assertEquals("§aYou received §65 ◆ §afor eliminating §eDave§a!", last("Eve"));
        // Eve has already completed a bounty this cycle, yet the cooldown message comes first, so
        // the cooldown is checked ahead of the one-per-cycle rule.
        claimAs("Eve", "Carol");
        assertEquals("§cYou're on cooldown for this bounty! 29 minutes remaining.", last("Eve"));
        bounty("Bob");
        claimAs("Eve", "Bob");
        assertEquals("§cYou've already completed a bounty this cycle!", last("Eve"));

        // After a new cycle and an emptied board Eve may claim again, so the one-per-cycle record
        // does not outlast the cycle.
        run("Alice", "bounty recycle");
        run("Alice", "bounty clear");
        bounty("Bob");
        claimAs("Eve", "Bob");
        assertTrue(last("Eve").startsWith("§6§lBOUNTY CLAIMED! §aYou are now hunting §eBob"), last("Eve"));
    }

    @Test
    void theRewardRisesPerDefeatUpToItsCap() {
        fresh();
        bounty("Carol");
        claimAs("Dave", "Carol");
        // Carol kills Dave, and one defeat raises the reward to 5 + min(1 x 5, 8) = 10.
        s.kill("Carol", "Dave");
        assertTrue(active().contains("§6Carol §aEasy §7- §e10 ◆ §7| §aAvailable §7| Defeats: §e1"), active());
        claimAs("Bob", "Carol");
        s.kill("Carol", "Bob");
        assertTrue(active().contains("§6Carol §aEasy §7- §e13 ◆ §7| §aAvailable §7| Defeats: §e2"), "5 + min(2 x 5, 8): " + active());
        board();
        // The board screen shows the same capped reward.
        assertTrue(s.screenText().contains("Carol\nEasy\n13 ◆"), s.screenText());
    }

    @Test
    void aSecondKillDropsNoSecondHeadAndAHunterWithTheHeadKeepsTheClaim() {
        fresh();
        bounty("Bob");
        claimOnBoard();
        s.kill("Alice", "Bob");
        // The second kill drops nothing, and one item entity remains on the ground.
        s.kill("Alice", "Bob");
        assertEquals("§c§l[BOUNTY] §cYou already have a bounty head for Bob! Turn in the existing one.", last("Alice"));
        assertEquals(1, s.level.getEntities().size());

        // Bob kills his hunter while her head for him lies on the ground. The claim stays with
        // Alice, and the reward stays at 5 with no defeat counted.
        s.kill("Bob", "Alice");
        assertEquals("§c§l[BOUNTY] §cYou were killed by §4Bob§c, but you already have their head! Pick it up and turn it in!", last("Alice"));
        assertEquals("§6§l[BOUNTY] §eYou killed your hunter §6Alice§e, but they already claimed your head!", last("Bob"));
        assertTrue(active().contains("§6Bob §aEasy §7- §e5 ◆ §7| §cClaimed by Alice §7| Defeats: §e0"), active());
    }

    @Test
    void theHistoryKeepsTheNewest50() {
        fresh();
        // Fills the history straight through the data store with 51 completions, each with its own
        // target and hunter, without any play.
        for (int i = 1; i <= 51; i++) {
            UUID target = UUID.nameUUIDFromBytes(("T" + i).getBytes(StandardCharsets.UTF_8));
            data().addBounty(target, "T" + i, Bounty.DifficultyTier.EASY);
            data().bountyCompleted(target, UUID.nameUUIDFromBytes(("H" + i).getBytes(StandardCharsets.UTF_8)), "H" + i);
        }
        List<String> recent = run("Alice", "bounty admin recent 50");
        // One header line plus 50 entries. Entry 1 is the newest (H51) and entry 50 is H2, so the
        // oldest, H1's, is not listed.
        assertEquals(51, recent.size());
        assertTrue(recent.get(1).startsWith("§e1. §6H51 §ekilled §6T51 "), recent.get(1));
        assertTrue(recent.get(50).startsWith("§e50. §6H2 §ekilled §6T2 "), recent.get(50));
    }

    @Test
    void theFiveAndOneMinuteWarningsComeOnceForEachHead() {
        String five = "§6§l[BOUNTY WARNING] §eYou have §c5 minutes §eleft to turn in the bounty head for §6Bob§e!";
        String one = "§c§l[BOUNTY WARNING] §eYou have §c1 MINUTE §eleft to turn in the bounty head for §6Bob§e!";
        fresh();
        ItemStack head = huntDown("Bob");
        // 290,000 ms is 4 min 50 s, inside the five-minute window, and 80 ticks still yield that
        // warning only once.
        deadlineIn(head, 290_000);
        s.tick(80);
        assertEquals(1, count("Alice", five));
        // 50,000 ms is inside the one-minute window, so the one-minute warning comes once and the
        // five-minute one is not repeated.
        deadlineIn(head, 50_000);
        s.tick(80);
        assertEquals(1, count("Alice", one));
        assertEquals(1, count("Alice", five));

        handInOnBoard();
        // fresh() clears chat, so a count of 1 afterwards comes from the new head alone.
        fresh();
        deadlineIn(huntDown("Bob"), 290_000);
        s.tick(40);
        assertEquals(1, count("Alice", five), "the next head of the same target warns again");
    }

    @Test
    void aHeadLeftOnTheGroundPastItsDeadlineIsRemoved() {
        fresh();
        bounty("Bob");
        claimOnBoard();
        s.kill("Alice", "Bob");
        // The only entity is the dropped head, and its deadline is set 1 ms in the past.
        deadlineIn(((ItemEntity) s.level.getEntities().get(0)).m_32055_(), -1);
        s.tick(40);
        assertTrue(s.level.getEntities().isEmpty());
    }

    @Test
    void whenAHuntedTargetStaysAwayTheHuntEndsThenTheBountyGoesToAReplacement() {
        fresh();
        bounty("Bob");
        claimOnBoard();
        // With a 0-minute disconnect timeout the hunt ends within 200 ticks, and Bob's bounty
        // stays on the board as available.
        s.leave("Bob");
        s.tick(200);
        assertEquals("§6Your target Bob has been offline too long. Hunt cancelled without penalty. You may select another bounty.", last("Alice"));
        assertTrue(active().contains("§6Bob §aEasy §7- §e5 ◆ §7| §aAvailable"), active());
        // Left unclaimed while Bob is away, the bounty is removed under the 0-minute unclaimed
        // timeout. fresh() left only Bob's bounty, so a count of 1 means a replacement was posted.
        s.tick(600);
        String board = active();
        assertTrue(board.startsWith("§6=== Active Bounties (1) ===") && !board.contains("§6Bob"), board);
    }

    @Test
    void anUnhuntedTargetWhoComesBackKeepsTheBounty() {
        fresh();
        bounty("Carol");
        s.leave("Carol");
        // Carol returns before any tick passes, so 600 ticks later her bounty is still there.
        s.join("Carol");
        s.tick(600);
        assertTrue(active().contains("§6Carol §aEasy §7- §e5 ◆ §7| §aAvailable"), active());
    }

    @Test
    void claimingAnOfflineTargetStartsTheTimerThatEndsTheHunt() {
        fresh();
        bounty("Dave");
        s.leave("Dave");
        // Dave was already offline, so the timer starts at the claim itself, and the message shows
        // the configured 0 minutes.
        claimOnBoard();
        assertEquals("§6Your target Dave is currently offline. Hunt will be cancelled in 0 minutes if they don't come online.", last("Alice"));
        s.tick(200);
        assertEquals("§6Your target Dave has been offline too long. Hunt cancelled without penalty. You may select another bounty.", last("Alice"));
    }
}
