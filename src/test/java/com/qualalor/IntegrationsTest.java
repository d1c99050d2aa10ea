/*
 * Checks payment in Lightman's Currency coins and the FTB Teams rules by playing whole hunts on a
 * scripted server: an admin add, a claim by click, a kill, a pickup and a hand-in. Tests run in
 * their declared order on one shared server; each starts with an empty board, no teams, empty
 * inventories and chat, and no screen. Afterwards the Easy reward and the currency settings are
 * set back to CONFIG's values. Payment settings change through BountyConfig fields followed by
 * CurrencyManager.reload, and coins are counted by looking up lightmanscurrency items by name.
 */
package com.qualalor;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.qualalor.config.BountyConfig;
import com.qualalor.currency.CurrencyManager;
import com.qualalor.data.BountyData;
import com.qualalor.network.ClaimBountyPacket;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.network.NetworkEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.Server;

/** Lightman's Currency and FTB Teams, through the stand-in start and the optional-mod stand-ins
 *  (Discord: IntegrationsDiscordTest). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class IntegrationsTest {
    /**
     * Joined once, in this order, and reset by name before each test.
     */
    static final List<String> NAMES = List.of("Alice", "Bob", "Carol");
    /** One-day cycles on all three players, no one-per-cycle limit or cooldown, 5 diamonds for Easy; the currency
     *  on auto, which finds the Lightman's Currency stand-in. */
    static final String CONFIG = String.join("\n", "cycle.lengthDays=1", "cycle.playerPercentage=1.0",
        "cycle.cooldownCyclesAfterDeath=0", "bounty.maxActive=3", "reward.easy=5", "reward.increasePerDefeat=5",
        "hunter.onePerCycle=false", "hunter.cooldownMinutes=0", "currency.system=auto", "currency.conversionMode=auto", "currency.customRate=100", "");
    static Server s;

    @BeforeAll
    static void start() throws Exception {
        Files.createDirectories(Path.of("config"));
        // Written before the start so the currency system and rate come from it.
        Files.writeString(Path.of("config/qualalor.properties"), CONFIG);
        s = Server.start();
        for (String name : NAMES) s.join(name);
        p("Alice").permissionLevel = 4; // the local client's player
        s.tick(1); // the first cycle
    }

    /** An empty board, no teams, empty inventories and chat, nothing lying about, no screen. */
    @BeforeEach
    void fresh() {
        // Clearing first means each test's adds start from no active bounties.
        s.command("Alice", "bounty clear");
        // Discards every entity in the level, so a pickup finds only drops from this test's kill.
        new ArrayList<>(s.level.getEntities()).forEach(Entity::m_146870_);
        Minecraft.m_91087_().m_91152_(null);
        for (String name : NAMES) {
            // A null team takes each player out of any team a team test set.
            FTBTeamsAPI.api().getManager().setTeam(p(name).m_20148_(), null);
            empty(name);
            // Clears chat so last() and the new-cycle checks see only this test's messages.
            p(name).chat.clear();
        }
    }

    @AfterEach
    void restore() {
        // Undoes what the rate and reward tests change, matching CONFIG.
        BountyConfig.getInstance().rewardEasy = 5;
        currency("auto", "auto", 100);
    }

    /** Sets the currency the mod's own way: the config's fields, then the currency manager's reload. */
    static void currency(String system, String mode, long customRate) {
        BountyConfig config = BountyConfig.getInstance();
        config.currencySystem = system;
        config.currencyConversionMode = mode;
        config.currencyCustomRate = customRate;
        // The manager reloads after the fields are set, so it reads the new values.
        CurrencyManager.getInstance().reload();
    }

    static ServerPlayer p(String name) { return s.player(name); }
    /**
     * Sets each of the 36 main inventory slots to the empty stack.
     */
    static void empty(String name) { for (int i = 0; i < 36; i++) p(name).m_150109_().m_6836_(i, ItemStack.f_41583_); }
    static String last(String name) { return p(name).chat.get(p(name).chat.size() - 1); }
    static BountyData data() { return BountyData.get(s.server); }
    static Item coin(String metal) { return BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("lightmanscurrency", "coin_" + metal)); }
    static int coins(String name, String metal) { return p(name).m_150109_().count(coin(metal)); }
    static void board() { s.command("Alice", "bounty"); }
    /** Another player's client sends a claim. */
    static void claimAs(String hunter, String target) {
        // Handles a claim packet for the target in a context whose sender is the hunter, as if
        // that hunter's client sent it; this reaches the server's check even for a bounty the
        // board doesn't list.
        new ClaimBountyPacket(p(target).m_20148_()).handle(() -> new NetworkEvent.Context(p(hunter)));
    }
    static ItemStack head(String name) {
        // The first main-slot stack of item f_42680_, or null when there is none.
        for (int i = 0; i < 36; i++) if (p(name).m_150109_().m_8020_(i).m_150930_(Items.f_42680_)) return p(name).m_150109_().m_8020_(i);
        return null;
    }
    /** Alice claims the (only) entry of her board by a click, kills the target and picks up the head. */
    static ItemStack huntDown(String target) {
        // Tier 0 on an empty board, so the click at 200, 110 lands on this entry.
        s.command("Alice", "bounty add " + target + " 0");
        board();
        s.click(200, 110);
        s.kill("Alice", target);
        s.pickup("Alice");
        return head("Alice");
    }
    /** Alice hands the head in by the "Hand In" button of her board; the chat lines it brings. */
    static List<String> handIn() {
        int before = p("Alice").chat.size();
        board();
        // The Hand In button of the first row.
        s.click(390, 110);
        // Copied, so the result stays fixed as more chat arrives.
        return new ArrayList<>(p("Alice").chat.subList(before, p("Alice").chat.size()));
    }

    static String newCycleLine(int visible) {
        // The expected new-cycle broadcast; a count of 1 takes the singular.
        return "§6[Bounty System] §eA new bounty cycle has started! §a" + visible + " new " + (visible == 1 ? "bounty" : "bounties") + " §eposted!";
    }

    // ---- Lightman's Currency ----

    @Test
    @Order(1)
    void aHandInOnTheBoardIsPaidInCoinsShownInChatOnTheHeadAndOnTheBoard() {
        s.command("Alice", "bounty add Bob 0");
        board();
        assertTrue(s.screenText().contains("Bob\nEasy\n5\n"), s.screenText()); // a count beside the coin, no ◆
        s.click(200, 110);
        // The claim message already names the reward in coins.
        assertTrue(last("Alice").contains("§eBob §afor §65 Gold§a!"), last("Alice"));
        s.kill("Alice", "Bob");
        s.pickup("Alice");
        assertEquals("§6Bounty: Bob §7(§r§65× §rGold§7)", head("Alice").m_41786_().getString());
        List<String> lines = handIn();
        assertEquals(List.of("§6§l§nBOUNTY COMPLETED!", "§aYou received §65 Gold §afor eliminating §eBob§a!"), lines.subList(0, 2));
        assertEquals(5, coins("Alice", "gold"), "5 diamonds at 100 copper each");
        // Nothing of item f_42415_ is paid while coins are in use.
        assertEquals(0, p("Alice").m_150109_().count(Items.f_42415_));
        assertNull(head("Alice"));
    }

    @Test
    @Order(2)
    void theRateIsDetectedFromTheCoinsOrTakenFromTheNamedCoinOrTheCustomRate() {
        // In each case one diamond comes out as exactly one coin of the expected kind, so the
        // 5-diamond Easy reward always pays five coins.
        Object[][] cases = { // conversion mode, custom rate -> how a 5-diamond reward is paid
            {"auto", 100L, "§65 Gold", "gold"}, // detected: the gold coin is worth 100 copper
            {"auto", 10L, "§75 Iron", "iron"}, // a custom rate other than 100 wins over detection
            {"custom", 10000L, "§b5 Diamond", "diamond"},
            {"emerald", 100L, "§a5 Emerald", "emerald"},
            {"bronze", 100L, "§65 Gold", "gold"}, // no such coin: 100 copper
        };
        for (Object[] c : cases) {
            currency("auto", (String) c[0], (Long) c[1]);
            // Emptied before each round so the coin count is only this round's payment.
            empty("Alice");
            huntDown("Bob");
            assertEquals("§aYou received " + c[2] + " §afor eliminating §eBob§a!", handIn().get(1), c[0] + " " + c[1]);
            assertEquals(5, coins("Alice", (String) c[3]), c[0] + " " + c[1]);
        }
    }

    @Test
    @Order(3)
    void aMixedRewardShowsItsCoinsLargestFirstInChatOnTheHeadAndOnTheScreens() {
        currency("auto", "custom", 123); // 5 diamonds: 615 copper
        s.command("Alice", "bounty add Bob 0");
        board();
        // Each coin count is drawn on its own line, largest first: 615 copper is 6 gold at 100, 1
        // iron at 10 and 5 copper.
        assertTrue(s.screenText().contains("Bob\nEasy\n6\n1\n5\n"), s.screenText());
        s.click(200, 110);
        assertTrue(last("Alice").contains("for §66 Gold §71 Iron §c5 Copper§a!"), last("Alice"));
        s.kill("Alice", "Bob");
        s.pickup("Alice");
        assertEquals("§6Bounty: Bob §7(§r§66× §rGold §71× §rIron §c5× §rCopper§7)", head("Alice").m_41786_().getString());
        assertEquals("§aYou received §66 Gold §71 Iron §c5 Copper §afor eliminating §eBob§a!", handIn().get(1));
        assertEquals(List.of(6, 1, 5), List.of(coins("Alice", "gold"), coins("Alice", "iron"), coins("Alice", "copper")));
        board();
        s.click(200, 290); // History
        // The history row carries the same split.
        assertTrue(s.screenText().contains("Alice killed Bob\n6\n1\n5\n"), s.screenText());
    }

    @Test
    @Order(4)
    void vanillaPaysDiamondsAndTheDiamondPaymentRefusesARewardOfNothing() {
        // vanilla pays the reward as item f_42415_ and labels it ◆.
        currency("vanilla", "auto", 100);
        assertEquals("§6Bounty: Bob §7(§e5 ◆§7)", huntDown("Bob").m_41786_().getString());
        assertEquals("§aYou received §65 ◆ §afor eliminating §eBob§a!", handIn().get(1));
        assertEquals(5, p("Alice").m_150109_().count(Items.f_42415_));
        assertEquals(0, coins("Alice", "gold"));

        // A zero Easy reward makes the payment fail, and the hand-in stops before completion.
        BountyConfig.getInstance().rewardEasy = 0;
        huntDown("Bob");
        List<String> lines = handIn();
        assertEquals("§cError: Failed to give reward! Please contact an admin.", lines.get(0));
        assertFalse(lines.contains("§6§l§nBOUNTY COMPLETED!"), lines.toString());
        // Alice still holds only the 5 from the first hand-in, and Bob's bounty stays claimed.
        assertEquals(5, p("Alice").m_150109_().count(Items.f_42415_));
        assertTrue(data().getBounty(p("Bob").m_20148_()).isClaimed(), "not completed");
    }

    // ---- FTB Teams ----

    @Test
    @Order(5)
    void aTeammatesBountyIsMissingFromTheSyncedBoardAndItsClaimIsRefused() throws Exception {
        // Alice and Bob share a team.
        s.team("Alice", "red");
        s.team("Bob", "red");
        s.command("Alice", "bounty add Bob 0");
        s.command("Alice", "bounty add Carol 0"); // each add syncs everyone
        board();
        assertTrue(s.screenText().contains("Carol") && !s.screenText().contains("Bob"), s.screenText());
        // Sent directly since the board hides Bob; the server refuses it and leaves the bounty
        // unclaimed.
        claimAs("Alice", "Bob");
        assertEquals("§cYou cannot hunt your teammate!", last("Alice"));
        assertFalse(data().getBounty(p("Bob").m_20148_()).isClaimed());
    }

    @Test
    @Order(6)
    void aNewCycleCountsOnlyOtherTeamsBountiesAndAnotherTeamMayClaim() throws Exception {
        s.team("Alice", "red");
        s.team("Bob", "red");
        s.team("Carol", "blue");
        s.tick(24000); // a new cycle, with bounties on all three
        assertEquals(3, data().getActiveBounties().size());
        // Each player's count leaves out their own team: Alice and Bob each see Carol's one, and
        // Carol sees two.
        assertEquals(List.of(true, true, true), List.of(p("Alice").chat.contains(newCycleLine(1)),
            p("Bob").chat.contains(newCycleLine(1)), p("Carol").chat.contains(newCycleLine(2))));
        // Carol, on another team, may claim Bob.
        claimAs("Carol", "Bob");
        assertTrue(last("Carol").startsWith("§6§lBOUNTY CLAIMED! §aYou are now hunting §eBob"), last("Carol"));
    }
}
