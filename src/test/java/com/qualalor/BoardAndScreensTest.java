/*
 * Drives the bounty board blocks, the poster, their screens, the per-player sync and the creative
 * tab through a scripted server, asserting on the text each screen draws. Setup writes the config
 * before the server starts, joins seven players and records seven finished bounties straight into
 * BountyData, so the leaderboard, history and stats have fixed expected values. After each test
 * the active bounties are cleared and the screen closed, but the completed history, the placed
 * blocks and the joined players carry over. Screens are read as newline-split text and driven by
 * clicks and scrolls at fixed coordinates.
 */
package com.qualalor;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.qualalor.block.BountyBoardBlock;
import com.qualalor.block.BountyBoardThinBlock;
import com.qualalor.data.Bounty;
import com.qualalor.data.BountyData;
import com.qualalor.init.ModBlockEntities;
import com.qualalor.init.ModCreativeTabs;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.event.EntityRenderersEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Server;

/** The boards, the poster and its renderer, the screens, the sync and the creative tab. */
class BoardAndScreensTest {
    /**
     * Shared by every test and started once, so blocks placed in one test stay in the level for
     * the others.
     */
    static Server s;
    static ServerPlayer alice;

    @BeforeAll
    static void start() throws Exception {
        // The config must exist before Server.start reads it. Vanilla currency makes rewards show
        // as ◆, and a player percentage of 0.0 keeps cycles from generating bounties, so only
        // bounties added by command appear.
        Files.createDirectories(Path.of("config"));
        Files.writeString(Path.of("config/qualalor.properties"), "currency.system=vanilla\ncycle.playerPercentage=0.0\n");
        s = Server.start();
        alice = s.join("Alice"); // the local client's player
        alice.permissionLevel = 4;
        // Six more players give the history and the bounties their targets; none of them gets a
        // raised permission level.
        for (String name : List.of("Bob", "Carol", "Dave", "Eve", "Finn", "Gus")) s.join(name);
        // A finished history, newest last: Carol leads bounties, Dave earnings, Bob K/D.
        complete("Bob", "Eve", 0);
        complete("Bob", "Finn", 0);
        // From this history, Carol completes three and is targeted twice, and Bob completes two
        // and is never targeted; the leaderboard test expects these as K/D 1.50 and 2.00.
        complete("Carol", "Eve", 0);
        complete("Carol", "Finn", 0);
        complete("Carol", "Gus", 0);
        // Dave's tier-4 completion is the only one above tier 0, so the earnings leaderboard
        // expects Dave first at 50 ◆.
        complete("Dave", "Carol", 4);
        complete("Alice", "Carol", 0);
        s.tick(20); // the first cycle starts (none generated at 0%) and everyone is synced
        // The full board at the origin and the poster three blocks east are the positions that
        // use(0, 64, 0) and use(3, 64, 0) refer to throughout.
        s.place("Alice", "qualalor:bounty_board", 0, 64, 0);
        s.place("Alice", "qualalor:most_wanted_poster", 3, 64, 0);
    }

    @AfterEach
    void clearBoard() {
        // Only the active bounties go; the completed history and the placed blocks carry into the
        // next test.
        s.command("Alice", "bounty clear");
        // Closing the screen makes screenName report none until the next use or command opens one.
        Minecraft.m_91087_().m_91152_(null);
    }

    /**
     * Records a finished bounty with no claim or kill: the target gets a bounty of the given tier,
     * indexed into DifficultyTier.values(), and it is then marked completed by the hunter at once.
     */
    static void complete(String hunter, String target, int tier) {
        data().addBounty(id(target), target, Bounty.DifficultyTier.values()[tier]);
        data().bountyCompleted(id(target), id(hunter), hunter);
    }

    /**
     * The player must have joined, as all seven do in setup.
     */
    static java.util.UUID id(String name) {
        return s.player(name).m_20148_();
    }

    static BountyData data() {
        return BountyData.get(s.server);
    }

    /**
     * The screen text arrives as one string with a line per drawn label; tests compare these lines
     * in order.
     */
    static List<String> lines(String text) {
        return List.of(text.split("\n"));
    }

    /** Right-clicks the block and returns the screen the local client sees. */
    static List<String> use(int x, int y, int z) {
        s.use("Alice", x, y, z);
        return lines(s.screenText());
    }

    static List<String> click(double x, double y) {
        s.click(x, y);
        return lines(s.screenText());
    }

    /**
     * The simple class name of the open client screen, or none when no screen is open.
     */
    static String screenName() {
        var screen = Minecraft.m_91087_().f_91080_;
        return screen == null ? "none" : screen.getClass().getSimpleName();
    }

    static List<String> renderPoster() {
        var font = Minecraft.m_91087_().f_91062_;
        // The font records every string drawn through it; clearing it first leaves only what this
        // render draws.
        font.texts.clear();
        // Renders the block entity at the poster's position with the poster renderer and requires
        // the call to return true.
        assertTrue(EntityRenderersEvent.render(ModBlockEntities.MOST_WANTED_POSTER.get(), s.level.getBlockEntity(new BlockPos(3, 64, 0))));
        // Copied, so later draws can't change the returned list.
        return List.copyOf(font.texts);
    }

    // ---- the boards, the poster, the screens, the sync and the tab ----

    @Test
    void rightClickOnEitherBoardOpensTheBoardScreen() {
        // Tier 2 shows as Hard, which both board shapes must list.
        s.command("Alice", "bounty add Bob 2");
        // The thin board goes right above the full one so one loop can use both.
        s.place("Alice", "qualalor:bounty_board_thin", 0, 65, 0);
        for (int y : new int[] {64, 65}) {
            List<String> screen = use(0, y, 0);
            assertEquals("BountyBoardScreen", screenName());
            assertTrue(screen.contains("Bounty Board") && screen.contains("Bob") && screen.contains("Hard"), screen.toString());
            // Closes the screen between rounds so the second check sees the screen its own use
            // opened.
            Minecraft.m_91087_().m_91152_(null);
        }
    }

    @Test
    void posterShowsTheMostWantedAndTheRendererFloatsTheLabel() {
        s.command("Alice", "bounty add Bob 4");
        List<String> screen = use(3, 64, 0);
        // The poster shows one bounty with its reward; tier 4 pays 50 ◆ here.
        assertEquals(List.of("MOST WANTED", "Bob", "REWARD", "50 ◆", "Close"), screen);
        assertEquals(List.of("MOST WANTED!"), renderPoster());
        // Once Bob leaves, his bounty stays and the poster marks him (OFFLINE); he rejoins so
        // later tests find him.
        s.leave("Bob");
        assertTrue(use(3, 64, 0).contains("(OFFLINE)"));
        s.join("Bob");
    }

    @Test
    void boardListsTierRewardAndTheCycleCountdown() {
        // Tier 4 shows as Most Wanted at 50 ◆ and tier 1 as Medium at 10 ◆.
        s.command("Alice", "bounty add Bob 4");
        s.command("Alice", "bounty add Carol 1");
        List<String> screen = use(0, 64, 0);
        // Joining with | checks that name, tier and reward are drawn as adjacent lines.
        String entries = String.join("|", screen);
        assertTrue(entries.contains("Bob|Most Wanted|50 ◆") && entries.contains("Carol|Medium|10 ◆"), entries);
        assertTrue(screen.contains("Next: 3d 0h"), screen.toString());
        // Game time runs 24000 ticks a day, so 1000 ticks take one hour off the countdown, 3d 0h
        // becoming 2d 23h, and the open screen shows it without being reopened.
        s.tick(1000);
        assertTrue(lines(s.screenText()).contains("Next: 2d 23h"), s.screenText());
    }

    @Test
    void leaderboardSortsByBountiesEarningsAndKd() {
        // The leaderboard is reached only through the board's button, so the board is opened
        // first.
        use(0, 64, 0);
        List<String> board = click(320, 70); // Leaderboard
        assertEquals("LeaderboardScreen", screenName());
        // subList skips the title line; Carol leads with three completions.
        assertEquals(List.of("Most Bounties", "#1", "Carol", "3"), board.subList(1, 5));
        assertEquals(List.of("Highest Earnings", "#1", "Dave", "50 ◆"), click(320, 100).subList(1, 5));
        // Bob's two completions without ever being targeted show 2.00; Carol's three over the two
        // times she was targeted show 1.50.
        assertEquals(List.of("Best K/D Ratio", "#1", "Bob", "2.00", "#2", "Carol", "1.50"), click(415, 100).subList(1, 8));
        click(320, 290); // Back
        assertEquals("BountyBoardScreen", screenName());
    }

    @Test
    void eachPlayerIsSentTheBoardWithoutTheirOwnBounty() {
        // Alice is both the admin and the local client, so her own bounty exercises the per-player
        // filter.
        s.command("Alice", "bounty add Alice 4");
        s.command("Alice", "bounty add Bob 1");
        List<String> board = use(0, 64, 0);
        assertTrue(board.contains("Bob") && !board.contains("Alice"), board.toString());
        // Alice's own Most Wanted bounty never reaches her client, so her poster shows none.
        assertTrue(use(3, 64, 0).contains("NO MOST WANTED"));
    }

    @Test
    void creativeTabListsTheBoardsAndThePoster() {
        // Maps each display stack to its item; the order of the list is part of the expectation.
        List<Item> items = ModCreativeTabs.BOUNTY_TAB.get().getDisplayItems().stream().map(i -> i.m_41720_()).toList();
        assertEquals(List.of(item("bounty_board"), item("bounty_board_thin"), item("most_wanted_poster")), items);
    }

    static Item item(String path) {
        // Looks the item up in the item registry under the mod's namespace.
        return BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("qualalor", path));
    }

    // ---- the rules they rest on ----

    @Test
    void boardVariantComesFromSameClassNeighboursAndPosition() {
        assertEquals(0, variant(s.place("Alice", "qualalor:bounty_board", 10, 64, 0))); // alone
        assertEquals(1, variant(s.place("Alice", "qualalor:bounty_board", 11, 64, 0))); // |341+1088| % 4
        assertEquals(2, variant(s.level.m_8055_(new BlockPos(10, 64, 0)))); // |310+1088| % 4, updated by its neighbour
        // Flag 3 notifies neighbours, which lets the board left at x 10 drop back to variant 0.
        s.level.m_7731_(new BlockPos(11, 64, 0), Level.AIR, 3);
        assertEquals(0, variant(s.level.m_8055_(new BlockPos(10, 64, 0))));
        // A thin board beside a full one changes neither; two thin boards connect.
        assertEquals(0, variant(s.place("Alice", "qualalor:bounty_board_thin", 11, 64, 0)));
        assertEquals(0, variant(s.level.m_8055_(new BlockPos(10, 64, 0))));
        assertEquals(0, variant(s.place("Alice", "qualalor:bounty_board_thin", 12, 64, 0))); // |372+1088| % 4
        // The second thin board turns the first thin one at x 11 to variant 1, while the full
        // board at x 10 stays at 0.
        assertEquals(1, variant(s.level.m_8055_(new BlockPos(11, 64, 0))));
    }

    /**
     * Each board class has its own VARIANT property, so the state's block decides which one is
     * read.
     */
    static int variant(BlockState state) {
        return state.m_60734_() instanceof BountyBoardThinBlock
            ? state.m_61143_(BountyBoardThinBlock.VARIANT) : state.m_61143_(BountyBoardBlock.VARIANT);
    }

    @Test
    void boardsFaceThePlayerAndOnlyACreativePlayerBreaksThem() {
        // Both are placed by Alice looking north, so each board faces back toward her.
        BlockState full = s.place("Alice", "qualalor:bounty_board", 20, 70, 0);
        BlockState thin = s.place("Alice", "qualalor:bounty_board_thin", 22, 70, 0);
        assertEquals(Direction.SOUTH, full.m_61143_(BountyBoardBlock.FACING)); // the player looks north
        assertEquals(Direction.SOUTH, thin.m_61143_(BountyBoardThinBlock.FACING));
        BlockPos pos = new BlockPos(20, 70, 0);
        for (BlockState state : List.of(full, thin)) {
            // m_5880_ must return 0 for Alice in survival and a positive value once she is
            // creative; the flag is reset so later tests see her in survival.
            assertEquals(0f, state.m_60734_().m_5880_(state, alice, s.level, pos));
            alice.creative = true;
            assertTrue(state.m_60734_().m_5880_(state, alice, s.level, pos) > 0f);
            alice.creative = false;
        }
    }

    @Test
    void posterPagesThroughTheMostWantedAndSaysWhenThereAreNone() {
        // Two tier-4 bounties give the poster two pages.
        s.command("Alice", "bounty add Bob 4");
        s.command("Alice", "bounty add Carol 4");
        List<String> first = use(3, 64, 0);
        assertTrue(first.contains("1 / 2"), first.toString());
        // Index 1 holds the name, right after the MOST WANTED heading.
        String firstName = first.get(1);
        List<String> second = click(395, 295); // ▶
        assertTrue(second.contains("2 / 2") && !second.contains(firstName), second.toString());
        assertTrue(click(395, 295).contains("2 / 2")); // no wrap past the last
        assertTrue(click(245, 295).contains(firstName)); // ◀
        click(395, 295); // back to the second page; its bounty goes, then the window is resized
        // Removes the bounty the second page showed, reading its name from the open screen.
        s.command("Alice", "bounty remove " + lines(s.screenText()).get(1));
        // Running init again with a new size rebuilds the screen from what remains, a single
        // bounty, so no page counter is drawn.
        Minecraft.m_91087_().f_91080_.init(Minecraft.m_91087_(), 640, 360);
        assertEquals(List.of("MOST WANTED", firstName, "REWARD", "50 ◆", "Close"), lines(s.screenText()));

        s.command("Alice", "bounty clear");
        List<String> none = use(3, 64, 0);
        assertTrue(none.contains("NO MOST WANTED") && none.contains("PLAYERS"), none.toString());
        // With no Most Wanted bounty the renderer draws no label at all.
        assertEquals(List.of(), renderPoster());
    }

    @Test
    void claimedEntryComesFirstAndTheOthersShowTheOneHuntState() {
        s.command("Alice", "bounty add Bob 4");
        s.command("Alice", "bounty add Carol 1");
        String before = String.join("|", use(0, 64, 0));
        // Before any claim, the tier-4 Bob is listed above the tier-1 Carol.
        assertTrue(before.indexOf("Bob") < before.indexOf("Carol"), before);
        click(200, 145); // Carol's row, the second
        assertTrue(alice.chat.get(alice.chat.size() - 1).contains("You are now hunting §eCarol"));
        // A claim closes the board.
        assertEquals("none", screenName());

        String after = String.join("|", use(0, 64, 0));
        assertTrue(after.contains("Carol|Medium|HUNTING") && after.contains("Bob|Most Wanted|One hunt per cycle"), after);
        // After the claim, Carol's row moves to the top, so the same click position now hits Bob's
        // row.
        assertTrue(after.indexOf("Carol") < after.indexOf("Bob") && after.contains("Hand In"), after);
        int chat = alice.chat.size();
        click(200, 145); // Bob's row is greyed: no claim
        // The greyed row neither sends a chat line nor closes the screen.
        assertEquals(chat, alice.chat.size());
        assertEquals("BountyBoardScreen", screenName());
    }

    @Test
    void boardScrollsPastFiveEntriesWithinItsLimits() {
        // Six tier-0 bounties at 5 ◆ each, one more than the five rows the board shows.
        for (String name : List.of("Bob", "Carol", "Dave", "Eve", "Finn", "Gus")) s.command("Alice", "bounty add " + name + " 0");
        List<String> top = use(0, 64, 0);
        // Counting the 5 ◆ lines counts the visible rows.
        assertEquals(5, top.stream().filter(l -> l.equals("5 ◆")).count());
        assertTrue(top.contains("▼ More below ▼") && !top.contains("▲ More above ▲"), top.toString());
        // Three scrolls down where one is enough: the offset stops at the last entry, and only the
        // top marker is drawn.
        for (int i = 0; i < 3; i++) s.scroll(-1);
        List<String> bottom = lines(s.screenText());
        assertTrue(bottom.contains("▲ More above ▲") && !bottom.contains("▼ More below ▼"), bottom.toString());
        assertNotEquals(top, bottom);
        // Scrolling back by the same count restores the exact first view, so the offset also stops
        // at zero.
        for (int i = 0; i < 3; i++) s.scroll(1);
        assertEquals(top, lines(s.screenText()));
    }

    @Test
    void boardButtonsOpenHistoryAndStatsWithBack() {
        use(0, 64, 0);
        List<String> history = click(200, 290); // History
        // History lists the newest first, so Alice's tier-0 kill of Carol, recorded last, leads at
        // 5 ◆.
        assertEquals(List.of("BOUNTY HISTORY", "← Back", "☠", "Alice killed Carol", "5 ◆"), history.subList(0, 5));
        // Four of the seven rows fit on the screen.
        assertEquals(4, history.stream().filter(l -> l.contains(" killed ")).count());
        for (int i = 0; i < 5; i++) s.scroll(-1); // seven rows, four shown: the offset stops at three
        List<String> end = lines(s.screenText());
        assertEquals(List.of("Carol killed Finn", "Carol killed Eve", "Bob killed Finn", "Bob killed Eve"),
            end.stream().filter(l -> l.contains(" killed ")).toList());
        assertTrue(end.contains("▲") && !end.contains("▼"), end.toString());
        // Each screen's Back button sits at its own position.
        click(200, 280); // Back
        assertEquals("BountyBoardScreen", screenName());

        List<String> stats = click(265, 290); // Stats
        // Alice's one tier-0 completion, with no time as a target, gives 1 completed, 5 ◆ and a
        // K/D of 1.00.
        assertTrue(stats.containsAll(List.of("Hunter Statistics", "Bounties Completed: 1", "5 ◆", "Hunter K/D Ratio: 1.00")), stats.toString());
        click(320, 260); // Back
        assertEquals("BountyBoardScreen", screenName());
    }

    @Test
    void aNewCycleRefreshesTheOpenBoard() {
        s.command("Alice", "bounty add Bob 1");
        assertTrue(use(0, 64, 0).contains("Bob"));
        // The recycle must reach the board that is already open and replace Bob's entry with the
        // empty message.
        s.command("Alice", "bounty recycle"); // new cycle, none generated at 0%
        assertTrue(lines(s.screenText()).contains("No active bounties"), s.screenText());
    }
}
