/*
 * Registers the /bounty command tree on a Brigadier dispatcher and implements each branch as a
 * static handler that works on the server's bounty records. Each handler fetches the shared
 * BountyData for the server, reads or changes it, and after any change calls
 * BountyManager.syncToAll so connected players see the new board. Chat output is built from
 * literal Components, and each handler returns 1 for success or 0 for failure as the command
 * result. The class keeps no state of its own; all shared state lives in BountyData and in
 * singletons reached through getInstance.
 */
package com.qualalor.command;

import com.qualalor.config.BountyConfig;
import com.qualalor.currency.CurrencyManager;
import com.qualalor.data.Bounty;
import com.qualalor.data.BountyData;
import com.qualalor.data.PlayerStats;
import com.qualalor.discord.DiscordWebhookManager;
import com.qualalor.events.BountyEventHandler;
import com.qualalor.network.NetworkHandler;
import com.qualalor.network.OpenBountyGuiPacket;
import com.qualalor.system.BountyManager;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Command for bounty management.
 */
public class BountyCommand {

    /**
     * Register the command tree.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The permission check on the root literal gates the whole tree, because Brigadier only
        // descends into children of a node whose requirement passes. So turnin, info and the
        // top-level cycle also need that level, and the repeated checks on admin, clear, recycle
        // and the others test the same thing again. A bare /bounty runs openBountyBoard. There are
        // two cycle literals: /bounty admin cycle goes to showCycleInfo and /bounty cycle to
        // showCycleInfoLegacy. The parser rejects a recent count outside 1 to 50 and a difficulty
        // outside 0 to 4 before any handler runs.
        dispatcher.register(Commands.m_82127_("bounty")
            .requires(source -> source.m_6761_(2)) // OP level 2
            // /bounty - Open bounty board GUI
            .executes(ctx -> openBountyBoard(ctx))
            // /bounty turnin - Turn in bounty target head
            .then(Commands.m_82127_("turnin")
                .executes(ctx -> turnInHead(ctx))
            )
            // /bounty admin - Admin command tree
            .then(Commands.m_82127_("admin")
                .requires(source -> source.m_6761_(2)) // OP level 2
                // /bounty admin recent [count] - Show last N resolved bounties
                .then(Commands.m_82127_("recent")
                    .executes(ctx -> showRecentBounties(ctx, 10))
                    .then(Commands.m_82129_("count", IntegerArgumentType.integer(1, 50))
                        .executes(ctx -> showRecentBounties(ctx, IntegerArgumentType.getInteger(ctx, "count")))
                    )
                )
                // /bounty admin active - Show list of active bounties
                .then(Commands.m_82127_("active")
                    .executes(ctx -> showActiveBounties(ctx))
                )
                // /bounty admin player <player> - Show per-player bounty history/status
                .then(Commands.m_82127_("player")
                    .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(ctx -> showPlayerHistory(ctx))
                    )
                )
                // /bounty admin resolveinfo <player> - Show last completion info
                .then(Commands.m_82127_("resolveinfo")
                    .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(ctx -> showResolveInfo(ctx))
                    )
                )
                // /bounty admin cycle - Show current cycle, duration, and time remaining
                .then(Commands.m_82127_("cycle")
                    .executes(ctx -> showCycleInfo(ctx))
                )
            )
            // /bounty clear - Clear all bounties on the board
            .then(Commands.m_82127_("clear")
                .requires(source -> source.m_6761_(2))
                .executes(ctx -> clearBoard(ctx))
            )
            // /bounty recycle - Start a new bounty cycle
            .then(Commands.m_82127_("recycle")
                .requires(source -> source.m_6761_(2))
                .executes(ctx -> recycleBoard(ctx))
            )
            // /bounty remove <player> - Remove specific player's bounty
            .then(Commands.m_82127_("remove")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                    .executes(ctx -> removePlayer(ctx))
                )
            )
            // /bounty add <player> [difficulty] - Add bounty for a player
            .then(Commands.m_82127_("add")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                    .executes(ctx -> addPlayer(ctx, null))
                    .then(Commands.m_82129_("difficulty", IntegerArgumentType.integer(0, 4))
                        .executes(ctx -> addPlayer(ctx, IntegerArgumentType.getInteger(ctx, "difficulty")))
                    )
                )
            )
            // /bounty reload - Reload configuration
            .then(Commands.m_82127_("reload")
                .requires(source -> source.m_6761_(2))
                .executes(ctx -> reloadConfig(ctx))
            )
            // /bounty info <player> - Show player statistics
            .then(Commands.m_82127_("info")
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                    .executes(ctx -> showPlayerInfo(ctx))
                )
            )
            // /bounty cycle - Show cycle information (top-level shortcut)
            .then(Commands.m_82127_("cycle")
                .executes(ctx -> showCycleInfoLegacy(ctx))
            )
        );
    }

    /**
     * Open the bounty board GUI.
     */
    private static int openBountyBoard(CommandContext<CommandSourceStack> ctx) {
        // Only a ServerPlayer source gets the packet; any other source, such as the server
        // console, gets the error line and a result of 0.
        if (ctx.getSource().m_81373_() instanceof ServerPlayer player) {
            // Send packet to client to open the bounty board screen
            NetworkHandler.sendToPlayer(new OpenBountyGuiPacket(), player);
            return 1;
        } else {
            ctx.getSource().m_81352_(Component.m_237113_("This command can only be used by players!"));
            return 0;
        }
    }
    
    /**
     * Turn in a bounty target head for reward.
     * The reward is taken from the server's bounty record.
     */
    private static int turnInHead(CommandContext<CommandSourceStack> ctx) {
        // Turn-in steps in order: find the first bounty head in the inventory, check that its
        // bounty still exists and is claimed by this hunter, handle an expired deadline, then
        // consume the head, pay out, complete the record, announce and sync.
        if (!(ctx.getSource().m_81373_() instanceof ServerPlayer hunter)) {
            ctx.getSource().m_81352_(Component.m_237113_("This command can only be used by players!"));
            return 0;
        }
        
        // The same BountyData instance is used for the lookup and later for bountyCompleted, so
        // both steps work on the same records.
        BountyData data = BountyData.get(ctx.getSource().m_81377_());
        
        // Find the bounty head in player's inventory
        ItemStack bountyHead = null;
        int headSlot = -1;
        UUID targetId = null;
        String targetName = null;
        int reward = 0;
        
        // Slots are scanned from index 0 upward and the loop stops at the first match. If that
        // first head belongs to a bounty that is gone or was not claimed by this hunter, the
        // command fails without trying any later heads.
        for (int i = 0; i < hunter.m_150109_().m_6643_(); i++) {
            ItemStack stack = hunter.m_150109_().m_8020_(i);
            if (stack.m_150930_(Items.f_42680_) && stack.m_41782_() && stack.m_41783_().m_128441_("BountyTargetId")) {
                bountyHead = stack;
                headSlot = i;
                // Only the target's id and name come from the item. The id selects the server
                // record, and the name is used just for the chat message and the webhook. The
                // payout never comes from the item.
                targetId = stack.m_41783_().m_128342_("BountyTargetId");
                targetName = stack.m_41783_().m_128461_("BountyTargetName");
                break;
            }
        }
        
        if (bountyHead == null) {
            ctx.getSource().m_81352_(Component.m_237113_("\u00a7cYou don't have any bounty heads to turn in!"));
            return 0;
        }
        
        // Verify this bounty exists and the hunter has claimed it
        Bounty bounty = data.getBounty(targetId);
        // On this failure and the next one the head stays in the inventory, because no removal has
        // happened yet.
        if (bounty == null) {
            ctx.getSource().m_81352_(Component.m_237113_("\u00a7cThis bounty is no longer valid!"));
            return 0;
        }
        
        // Both parts must hold: the bounty is claimed, and its current hunter UUID equals this
        // player's. A bounty claimed by someone else fails even if this player holds the head.
        if (!bounty.isClaimed() || !hunter.m_20148_().equals(bounty.getCurrentHunterId())) {
            ctx.getSource().m_81352_(Component.m_237113_("\u00a7cThis bounty wasn't claimed by you!"));
            return 0;
        }
        
        // Check if bounty has expired
        if (bounty.isDeadlineExpired()) {
            // In the expired branch one head is consumed, the bounty is released through unclaim,
            // the event handler is told if an instance exists, and the board is synced. The result
            // is still 0 even though state has changed.
            ctx.getSource().m_81352_(Component.m_237113_("\u00a7cThis bounty has expired! You took too long to turn it in."));
            // Remove the expired head
            hunter.m_150109_().m_7407_(headSlot, 1);
            // Unclaim the bounty
            bounty.unclaim();
            BountyEventHandler eventHandler = BountyEventHandler.getInstance();
            if (eventHandler != null) {
                eventHandler.onBountyUnclaimed(bounty.getTargetId(), ctx.getSource().m_81377_());
            }
            // Sync
            BountyManager.getInstance().syncToAll();
            return 0;
        }
        
        // Reward comes from the server-side bounty record
        reward = bounty.getCurrentReward();
        
        // Remove the bounty head from inventory
        hunter.m_150109_().m_7407_(headSlot, 1);
        
        // Give diamonds, dropping them if the inventory is full
        ItemStack diamonds = new ItemStack(Items.f_42415_, reward);
        // The diamond stack's size equals the server-side reward, so a reward of 12 gives a single
        // stack of 12. When the inventory call reports failure, that same stack is dropped for the
        // player instead.
        if (!hunter.m_150109_().m_36054_(diamonds)) {
            hunter.m_36176_(diamonds, false);
        }
        
        // Complete the bounty
        data.bountyCompleted(targetId, hunter.m_20148_(), hunter.m_7755_().getString());
        
        // Success message
        hunter.m_213846_(Component.m_237113_("\u00a76\u00a7l\u00a7nBOUNTY COMPLETED!"));
        // targetName is the name read from the head's tag, not from the bounty record.
        hunter.m_213846_(Component.m_237113_(
            "\u00a7aYou received \u00a76" + reward + " \u25c6 \u00a7afor eliminating \u00a7e" + targetName + "\u00a7a!"
        ));
        
        // Webhook notification
        DiscordWebhookManager.getInstance().postBountyClaimed(
            targetName,
            hunter.m_7755_().getString(),
            reward,
            bounty.getDifficulty()
        );
        
        // Sync to all players
        BountyManager.getInstance().syncToAll();
        
        // The webhook call above runs after bountyCompleted but still reads difficulty from the
        // local bounty reference taken before completion. The sync comes last, so clients see the
        // board once all record changes are done.
        return 1;
    }
    
    /**
     * Clear all bounties on the board.
     */
    private static int clearBoard(CommandContext<CommandSourceStack> ctx) {
        // All removal work is done inside BountyManager.clearBoard; this handler only confirms the
        // action to the source.
        BountyManager.getInstance().clearBoard();
        ctx.getSource().m_288197_(() -> Component.m_237113_("\u00a76[Bounty] \u00a7aAll bounties cleared!"), true);
        return 1;
    }
    
    /**
     * Recycle the bounty board (start a new cycle).
     */
    private static int recycleBoard(CommandContext<CommandSourceStack> ctx) {
        // Starting the new cycle is left entirely to BountyManager.recycleCycle; the handler adds
        // only the confirmation line.
        BountyManager.getInstance().recycleCycle();
        ctx.getSource().m_288197_(() -> Component.m_237113_("\u00a76[Bounty] \u00a7aBounty board recycled! New cycle started."), true);
        return 1;
    }
    
    /**
     * Remove bounty for a specific player.
     */
    private static int removePlayer(CommandContext<CommandSourceStack> ctx) {
        // The try block covers resolving the player argument as well as the data calls, so any
        // exception becomes an error line and a result of 0.
        try {
            ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
            BountyData data = BountyData.get(ctx.getSource().m_81377_());
            
            // Bounties are keyed by the target player's UUID, so the same id serves for the
            // existence check and for the removal.
            Bounty bounty = data.getBounty(target.m_20148_());
            if (bounty == null) {
                ctx.getSource().m_81352_(Component.m_237113_("\u00a7cPlayer " + target.m_7755_().getString() + " does not have a bounty!"));
                return 0;
            }
            
            // The record is removed and synced before any message goes out, so the admin and the
            // target are told only after the board has changed.
            data.removeBounty(target.m_20148_());
            BountyManager.getInstance().syncToAll();
            
            ctx.getSource().m_288197_(() -> Component.m_237113_(
                "\u00a76[Bounty] \u00a7aRemoved bounty on " + target.m_7755_().getString()), true);
            // The target is told directly, separately from the confirmation sent to the command
            // source.
            target.m_213846_(Component.m_237113_("\u00a76[Bounty] \u00a7aYour bounty has been removed by an admin."));
            return 1;
        } catch (Exception e) {
            ctx.getSource().m_81352_(Component.m_237113_("\u00a7cFailed to remove bounty: " + e.getMessage()));
            return 0;
        }
    }
    
    /**
     * Add bounty for a specific player.
     */
    private static int addPlayer(CommandContext<CommandSourceStack> ctx, Integer difficultyLevel) {
        // A null difficultyLevel means the command was run without the optional difficulty
        // argument, and the tier is then derived from the target's stats.
        try {
            ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
            BountyData data = BountyData.get(ctx.getSource().m_81377_());
            BountyConfig config = BountyConfig.getInstance();
            
            // Check if player already has a bounty
            if (data.getBounty(target.m_20148_()) != null && !config.allowMultipleBountiesPerPlayer) {
                // The add is refused only when a bounty already exists and
                // allowMultipleBountiesPerPlayer is false. With that flag set, addBounty is called
                // even for a target who already has one.
                ctx.getSource().m_81352_(Component.m_237113_(
                    "\u00a7cPlayer " + target.m_7755_().getString() + " already has a bounty!"));
                return 0;
            }
            
            // Determine difficulty tier - either from parameter or auto-calculate
            Bounty.DifficultyTier difficulty;
            if (difficultyLevel != null) {
                // Use provided difficulty (0-4)
                difficulty = switch (difficultyLevel) {
                    // The mapping runs 0 EASY, 1 MEDIUM, 2 HARD, 3 DANGEROUS, 4 MOST_WANTED. A
                    // switch expression on a boxed Integer must be exhaustive, so the default arm
                    // is required even though the argument range 0 to 4 keeps other values out.
                    case 0 -> Bounty.DifficultyTier.EASY;
                    case 1 -> Bounty.DifficultyTier.MEDIUM;
                    case 2 -> Bounty.DifficultyTier.HARD;
                    case 3 -> Bounty.DifficultyTier.DANGEROUS;
                    case 4 -> Bounty.DifficultyTier.MOST_WANTED;
                    default -> Bounty.DifficultyTier.EASY;
                };
            } else {
                // Auto-calculate difficulty based on player stats
                PlayerStats stats = data.getOrCreateStats(target.m_20148_());
                // getOrCreateStats makes a stats record for a target who has none, so an
                // auto-tiered add also leaves that player with stats. showPlayerInfo uses getStats
                // instead and creates nothing.
                difficulty = stats.calculateDifficulty();
            }
            
            // Add the bounty
            data.addBounty(
                target.m_20148_(),
                target.m_7755_().getString(),
                difficulty
            );
            
            // Sync happens after the record is added and before the messages, just as in
            // removePlayer.
            BountyManager.getInstance().syncToAll();
            
            // difficulty can be captured by this lambda because each branch above assigns it
            // exactly once, which makes it effectively final.
            ctx.getSource().m_288197_(() -> Component.m_237113_(
                "\u00a76[Bounty] \u00a7aAdded " + difficulty.getDisplayName() + " \u00a7abounty on " + target.m_7755_().getString()), true);
            target.m_213846_(Component.m_237113_(
                "\u00a7c\u00a7lA bounty has been placed on you by an admin!"));
            return 1;
        } catch (Exception e) {
            ctx.getSource().m_81352_(Component.m_237113_("\u00a7cFailed to add bounty: " + e.getMessage()));
            return 0;
        }
    }
    
    /**
     * Reload bounty configuration.
     */
    private static int reloadConfig(CommandContext<CommandSourceStack> ctx) {
        // The bounty configuration is loaded first, then the currency manager is reloaded, so both
        // take effect without a server restart.
        BountyConfig.getInstance().load();
        // The currency settings take effect now rather than at the next start.
        CurrencyManager.getInstance().reload();
        ctx.getSource().m_288197_(() -> Component.m_237113_("\u00a76[Bounty] \u00a7aConfiguration reloaded!"), true);
        return 1;
    }
    
    /**
     * Show player statistics.
     */
    private static int showPlayerInfo(CommandContext<CommandSourceStack> ctx) {
        try {
            ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
            BountyData data = BountyData.get(ctx.getSource().m_81377_());
            // getStats may return null for a player with no record. That case is reported as an
            // informational line and still returns 1, not as an error.
            PlayerStats stats = data.getStats(target.m_20148_());
            
            if (stats == null) {
                ctx.getSource().m_288197_(() -> Component.m_237113_(
                    "\u00a76[Bounty] \u00a7eNo stats for " + target.m_7755_().getString()), false);
                return 1;
            }
            
            // The tier shown is computed from the current stats, the same calculation addPlayer
            // uses when no difficulty is given.
            Bounty.DifficultyTier tier = stats.calculateDifficulty();
            
            ctx.getSource().m_288197_(() -> Component.m_237113_(
                "\u00a76=== Bounty Stats: " + target.m_7755_().getString() + " ==="), false);
            ctx.getSource().m_288197_(() -> Component.m_237113_(
                "\u00a7eDifficulty Tier: " + tier.getDisplayName()), false);
            ctx.getSource().m_288197_(() -> Component.m_237113_(
                "\u00a7eTimes Hunted: \u00a7f" + stats.getTimesHunted()), false);
            ctx.getSource().m_288197_(() -> Component.m_237113_(
                "\u00a7eTimes Killed: \u00a7f" + stats.getTimesKilled()), false);
            ctx.getSource().m_288197_(() -> Component.m_237113_(
                "\u00a7eHunters Defeated: \u00a7f" + stats.getHuntersDefeated()), false);
            ctx.getSource().m_288197_(() -> Component.m_237113_(
                "\u00a7eBounties Completed: \u00a7f" + stats.getBountiesCompleted()), false);
            // The average is shown with two decimals, so a value of 1.5 prints as 1.50.
            ctx.getSource().m_288197_(() -> Component.m_237113_(
                "\u00a7eAvg Hunters Defeated: \u00a7f" + String.format("%.2f", stats.getAverageHuntersDefeated())), false);
            
            return 1;
        } catch (Exception e) {
            ctx.getSource().m_81352_(Component.m_237113_("\u00a7cFailed to get stats: " + e.getMessage()));
            return 0;
        }
    }
    
    /**
     * Show cycle information (legacy version for top-level command).
     */
    private static int showCycleInfoLegacy(CommandContext<CommandSourceStack> ctx) {
        // Like showCycleInfo but shorter: no elapsed days, no configuration section, and the
        // available count comes from a filtered list instead of a subtraction.
        BountyData data = BountyData.get(ctx.getSource().m_81377_());
        BountyConfig config = BountyConfig.getInstance();
        
        int currentCycle = data.getCurrentCycle();
        long cycleStart = data.getCycleStartTime();
        long currentTime = ctx.getSource().m_81377_().m_129783_().m_46467_();
        // Cycle length in ticks is days times 24000. With cycleLengthDays 7 that is 168000, and
        // 50000 ticks after cycleStart the remainder is 118000, shown as 4.9 days.
        long cycleLength = config.cycleLengthDays * 24000L;
        // If the current time has passed the cycle's end, timeRemaining is negative and a negative
        // day count is printed.
        long timeRemaining = cycleLength - (currentTime - cycleStart);
        
        // Convert ticks to days (24000 ticks = 1 day)
        double daysRemaining = timeRemaining / 24000.0;
        
        // The first count includes claimed and unclaimed bounties; the second keeps only unclaimed
        // ones.
        int activeBounties = data.getActiveBounties().size();
        int availableBounties = data.getActiveBounties().values().stream()
            .filter(b -> !b.isClaimed())
            .toList().size();
        
        ctx.getSource().m_288197_(() -> Component.m_237113_("\u00a76=== Bounty Cycle Info ==="), false);
        ctx.getSource().m_288197_(() -> Component.m_237113_("\u00a7eCurrent Cycle: \u00a7f#" + currentCycle), false);
        ctx.getSource().m_288197_(() -> Component.m_237113_("\u00a7eTime Remaining: \u00a7f" + String.format("%.1f", daysRemaining) + " days"), false);
        ctx.getSource().m_288197_(() -> Component.m_237113_("\u00a7eActive Bounties: \u00a7f" + activeBounties), false);
        ctx.getSource().m_288197_(() -> Component.m_237113_("\u00a7eAvailable Bounties: \u00a7f" + availableBounties), false);
        // Whether completions are pending is decided entirely by BountyData.hasPendingBounties;
        // this line only prints Yes or No.
        ctx.getSource().m_288197_(() -> Component.m_237113_("\u00a7ePending Completion: \u00a7f" + (data.hasPendingBounties() ? "Yes" : "No")), false);
        return 1;
    }
    
    /**
     * Show recent bounty resolutions.
     */
    private static int showRecentBounties(CommandContext<CommandSourceStack> ctx, int count) {
        // Entries are listed in the order getHistory returns them, taking the first showCount.
        BountyData data = BountyData.get(ctx.getSource().m_81377_());
        List<BountyData.CompletedBounty> history = data.getHistory();
        
        // An empty history still counts as success (1) and prints a single line.
        if (history.isEmpty()) {
            ctx.getSource().m_288197_(() -> 
                Component.m_237113_("\u00a76[Bounty] \u00a7eNo recent bounty completions."), false);
            return 1;
        }
        
        // The requested count is capped by the history size, so a count of 10 with 4 entries
        // prints 4.
        int showCount = Math.min(count, history.size());
        ctx.getSource().m_288197_(() -> 
            Component.m_237113_("\u00a76=== Recent Bounty Resolutions (Last " + showCount + ") ==="), false);
        
        // Ages use wall-clock milliseconds from System.currentTimeMillis against completedTime,
        // unlike the cycle figures, which use ticks.
        long currentTime = System.currentTimeMillis();
        for (int i = 0; i < showCount; i++) {
            BountyData.CompletedBounty completed = history.get(i);
            // If completedTime is later than the current clock, timeDiff is negative and
            // formatTimeAgo returns "in the future".
            long timeDiff = currentTime - completed.completedTime;
            String timeAgo = formatTimeAgo(timeDiff);
            
            // Kill type is not tracked, so a fixed label is shown
            String killType = "melee/projectile";
            // The 1-based index gets its own local because the loop variable i changes and cannot
            // be captured by the message lambda.
            int index = i + 1;
            
            ctx.getSource().m_288197_(() -> 
                Component.m_237113_(
                    "\u00a7e" + index + ". \u00a76" + completed.hunterName + 
                    " \u00a7ekilled \u00a76" + completed.targetName + 
                    " \u00a77(" + completed.difficulty.getDisplayName() + "\u00a77)" +
                    " \u00a7efor \u00a76" + completed.reward + " \u25c6 " +
                    "\u00a77[" + timeAgo + "] " +
                    "\u00a78(" + killType + ")"
                ), false);
        }
        
        return 1;
    }
    
    /**
     * Show list of active bounties.
     */
    private static int showActiveBounties(CommandContext<CommandSourceStack> ctx) {
        // Lists every bounty in the active map, followed by a footer with the days left in the
        // cycle.
        BountyData data = BountyData.get(ctx.getSource().m_81377_());
        BountyConfig config = BountyConfig.getInstance();
        Map<UUID, Bounty> activeBounties = data.getActiveBounties();
        
        // An empty map returns 1 with one line and skips the time calculation.
        if (activeBounties.isEmpty()) {
            ctx.getSource().m_288197_(() -> 
                Component.m_237113_("\u00a76[Bounty] \u00a7eNo active bounties."), false);
            return 1;
        }
        
        ctx.getSource().m_288197_(() -> 
            Component.m_237113_("\u00a76=== Active Bounties (" + activeBounties.size() + ") ==="), false);
        
        // This uses the same tick formula as the cycle commands, computed once before the loop
        // because it does not depend on any bounty.
        long currentTime = ctx.getSource().m_81377_().m_129783_().m_46467_();
        long cycleStart = data.getCycleStartTime();
        long cycleLength = config.cycleLengthDays * 24000L;
        long timeRemaining = cycleLength - (currentTime - cycleStart);
        double daysRemaining = timeRemaining / 24000.0;
        
        for (Bounty bounty : activeBounties.values()) {
            // A claimed bounty shows its hunter's name; any other shows as available.
            String status = bounty.isClaimed() ? 
                "\u00a7cClaimed by " + bounty.getCurrentHunterName() : 
                "\u00a7aAvailable";
            
            // Mark whether the target has defeated any hunters
            String interacted = bounty.getDefeatsCount() > 0 ? "\u00a7e\u2713" : "\u00a77\u2717";
            
            // One line per bounty, in the iteration order of the map returned by
            // getActiveBounties.
            ctx.getSource().m_288197_(() -> Component.m_237113_(
                "\u00a76" + bounty.getTargetName() + 
                " " + bounty.getDifficulty().getDisplayName() +
                " \u00a77- \u00a7e" + bounty.getCurrentReward() + " \u25c6" +
                " \u00a77| " + status +
                " \u00a77| Defeats: \u00a7e" + bounty.getDefeatsCount() +
                " \u00a77| Recent: " + interacted
            ), false);
        }
        
        // The remaining days can be negative here too once the cycle's length has been exceeded.
        ctx.getSource().m_288197_(() -> 
            Component.m_237113_("\u00a77Time until cycle end: \u00a7e" + String.format("%.1f", daysRemaining) + " days"), false);
        
        return 1;
    }
    
    /**
     * Show per-player bounty history and status.
     */
    private static int showPlayerHistory(CommandContext<CommandSourceStack> ctx) {
        // Prints up to four sections for one player: the bounty on them, bounties they hold as
        // hunter, their stats, and up to five related history entries. Sections with nothing to
        // show are skipped.
        try {
            ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
            BountyData data = BountyData.get(ctx.getSource().m_81377_());
            // stats may be null, in which case the statistics section is skipped and the rest
            // still prints.
            PlayerStats stats = data.getStats(target.m_20148_());
            
            ctx.getSource().m_288197_(() -> 
                Component.m_237113_("\u00a76=== Bounty History: " + target.m_7755_().getString() + " ==="), false);
            
            // Show active bounty if exists
            Bounty activeBounty = data.getBounty(target.m_20148_());
            // The bounty is looked up by the target's own UUID, so this shows the bounty on them,
            // not one they hunt.
            if (activeBounty != null) {
                String claimStatus = activeBounty.isClaimed() ? 
                    "Claimed by " + activeBounty.getCurrentHunterName() : "Available";
                ctx.getSource().m_288197_(() -> Component.m_237113_(
                    "\u00a7c\u2726 Active Bounty: " + activeBounty.getDifficulty().getDisplayName() + 
                    " \u00a77- \u00a7e" + activeBounty.getCurrentReward() + " \u25c6" +
                    " \u00a77(" + claimStatus + ")"
                ), false);
            }
            
            // Show bounties this player has claimed (as hunter)
            boolean hasClaimedBounty = false;
            for (Bounty bounty : data.getActiveBounties().values()) {
                // isClaimed is tested first so that getCurrentHunterId is only read for claimed
                // bounties. Thanks to short-circuit evaluation, equals is never called on an
                // unclaimed bounty's hunter id.
                if (bounty.isClaimed() && bounty.getCurrentHunterId().equals(target.m_20148_())) {
                    hasClaimedBounty = true;
                    ctx.getSource().m_288197_(() -> Component.m_237113_(
                        "\u00a7a\u2726 Claimed: \u00a76" + bounty.getTargetName() + 
                        " " + bounty.getDifficulty().getDisplayName() +
                        " \u00a77- \u00a7e" + bounty.getCurrentReward() + " \u25c6"
                    ), false);
                }
            }
            
            // Show stats
            if (stats != null) {
                ctx.getSource().m_288197_(() -> 
                    Component.m_237113_("\u00a7e--- Statistics ---"), false);
                ctx.getSource().m_288197_(() -> Component.m_237113_(
                    "\u00a7eBounties Completed: \u00a7f" + stats.getBountiesCompleted()
                ), false);
                ctx.getSource().m_288197_(() -> Component.m_237113_(
                    "\u00a7eTimes Hunted: \u00a7f" + stats.getTimesHunted()
                ), false);
                ctx.getSource().m_288197_(() -> Component.m_237113_(
                    "\u00a7eTimes Killed: \u00a7f" + stats.getTimesKilled()
                ), false);
                ctx.getSource().m_288197_(() -> Component.m_237113_(
                    "\u00a7eHunters Defeated: \u00a7f" + stats.getHuntersDefeated()
                ), false);
            }
            
            // Show recent history (last 5 from global history)
            List<BountyData.CompletedBounty> history = data.getHistory();
            // An entry matches when the player is either the target or the hunter. limit(5) keeps
            // the first five matches in getHistory order.
            List<BountyData.CompletedBounty> playerHistory = history.stream()
                .filter(c -> c.targetId.equals(target.m_20148_()) || c.hunterId.equals(target.m_20148_()))
                .limit(5)
                .toList();
            
            if (!playerHistory.isEmpty()) {
                ctx.getSource().m_288197_(() -> 
                    Component.m_237113_("\u00a7e--- Recent Activity (Last 5) ---"), false);
                long currentTime = System.currentTimeMillis();
                for (BountyData.CompletedBounty completed : playerHistory) {
                    String timeAgo = formatTimeAgo(currentTime - completed.completedTime);
                    // When the player is the hunter the line reads "killed" with the target's
                    // name; otherwise they were the target, and it reads "killed by" with the
                    // hunter's name.
                    String role = completed.hunterId.equals(target.m_20148_()) ? "\u00a7akilled" : "\u00a7ckilled by";
                    String other = completed.hunterId.equals(target.m_20148_()) ? completed.targetName : completed.hunterName;
                    ctx.getSource().m_288197_(() -> Component.m_237113_(
                        "\u00a77[" + timeAgo + "] " + role + " \u00a76" + other + 
                        " \u00a77for \u00a7e" + completed.reward + " \u25c6"
                    ), false);
                }
            }
            
            return 1;
        } catch (Exception e) {
            ctx.getSource().m_81352_(Component.m_237113_("\u00a7cFailed to get player history: " + e.getMessage()));
            return 0;
        }
    }
    
    /**
     * Show last bounty completion info for a player.
     */
    private static int showResolveInfo(CommandContext<CommandSourceStack> ctx) {
        // Reports a single history entry: the first one in getHistory order that involves the
        // player as target or hunter.
        try {
            ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
            BountyData data = BountyData.get(ctx.getSource().m_81377_());
            
            // Find the most recent completion involving this player
            List<BountyData.CompletedBounty> history = data.getHistory();
            BountyData.CompletedBounty mostRecent = null;
            
            // The loop stops at the first match, so "most recent" holds only as far as getHistory
            // lists newer entries first.
            for (BountyData.CompletedBounty completed : history) {
                if (completed.targetId.equals(target.m_20148_()) || completed.hunterId.equals(target.m_20148_())) {
                    mostRecent = completed;
                    break;
                }
            }
            
            // No match is reported as information with a result of 1, not as an error.
            if (mostRecent == null) {
                ctx.getSource().m_288197_(() -> 
                    Component.m_237113_("\u00a76[Bounty] \u00a7eNo bounty resolution history for " + target.m_7755_().getString()), false);
                return 1;
            }
            
            // mostRecent is reassigned in the loop and so cannot be captured by the lambdas below;
            // this final copy can.
            BountyData.CompletedBounty result = mostRecent;
            // The age is in milliseconds and is formatted later by formatTimeAgo.
            long timeAgo = System.currentTimeMillis() - result.completedTime;
            
            ctx.getSource().m_288197_(() -> 
                Component.m_237113_("\u00a76=== Last Bounty Resolution: " + target.m_7755_().getString() + " ==="), false);
            ctx.getSource().m_288197_(() -> Component.m_237113_(
                "\u00a7eTarget: \u00a76" + result.targetName
            ), false);
            ctx.getSource().m_288197_(() -> Component.m_237113_(
                "\u00a7eKiller: \u00a76" + result.hunterName
            ), false);
            // The full hunter UUID is printed, so it can be told apart from another player with
            // the same name.
            ctx.getSource().m_288197_(() -> Component.m_237113_(
                "\u00a7eKiller UUID: \u00a7f" + result.hunterId.toString()
            ), false);
            ctx.getSource().m_288197_(() -> Component.m_237113_(
                "\u00a7eReward: \u00a76" + result.reward + " \u25c6"
            ), false);
            ctx.getSource().m_288197_(() -> Component.m_237113_(
                "\u00a7eDifficulty: " + result.difficulty.getDisplayName()
            ), false);
            ctx.getSource().m_288197_(() -> Component.m_237113_(
                "\u00a7eTime Ago: \u00a7f" + formatTimeAgo(timeAgo)
            ), false);
            // This line is fixed text and is not read from the history entry.
            ctx.getSource().m_288197_(() -> Component.m_237113_(
                "\u00a7eDamage Source: \u00a7fPlayer Kill (valid)"
            ), false);
            // This is the current cycle from BountyData, not necessarily the cycle in which the
            // entry was completed.
            ctx.getSource().m_288197_(() -> Component.m_237113_(
                "\u00a7eCycle: \u00a7f" + data.getCurrentCycle()
            ), false);
            
            return 1;
        } catch (Exception e) {
            ctx.getSource().m_81352_(Component.m_237113_("\u00a7cFailed to get resolve info: " + e.getMessage()));
            return 0;
        }
    }
    
    /**
     * Show cycle information including current cycle, duration, and time remaining.
     */
    private static int showCycleInfo(CommandContext<CommandSourceStack> ctx) {
        // The admin version of the cycle report, adding elapsed days, claimed and available
        // counts, and two configuration values.
        BountyData data = BountyData.get(ctx.getSource().m_81377_());
        BountyConfig config = BountyConfig.getInstance();
        
        int currentCycle = data.getCurrentCycle();
        long cycleStart = data.getCycleStartTime();
        long currentTime = ctx.getSource().m_81377_().m_129783_().m_46467_();
        long cycleLength = config.cycleLengthDays * 24000L;
        long timeSinceStart = currentTime - cycleStart;
        // With cycleLengthDays 5 (120000 ticks) and 30000 ticks since the start, elapsed is 1.3
        // days and remaining is 90000 ticks, printed as 3.8.
        long timeRemaining = cycleLength - timeSinceStart;
        
        // Convert ticks to days (24000 ticks = 1 day)
        double daysElapsed = timeSinceStart / 24000.0;
        // Both values can be negative: elapsed if the current time is before cycleStart, remaining
        // once the cycle has overrun.
        double daysRemaining = timeRemaining / 24000.0;
        
        int totalBounties = data.getActiveBounties().size();
        // The stream count is a long and is cast to int to match the other counters.
        int claimedBounties = (int) data.getActiveBounties().values().stream().filter(b -> b.isClaimed()).count();
        // Available is derived by subtraction, so it always equals total minus claimed for this
        // one read of the map.
        int availableBounties = totalBounties - claimedBounties;
        
        ctx.getSource().m_288197_(() -> 
            Component.m_237113_("\u00a76=== Bounty Cycle Detailed Info ==="), false);
        ctx.getSource().m_288197_(() -> Component.m_237113_(
            "\u00a7eCurrent Cycle: \u00a7f#" + currentCycle
        ), false);
        ctx.getSource().m_288197_(() -> Component.m_237113_(
            "\u00a7eCycle Length: \u00a7f" + config.cycleLengthDays + " MC days"
        ), false);
        ctx.getSource().m_288197_(() -> Component.m_237113_(
            "\u00a7eDays Elapsed: \u00a7f" + String.format("%.1f", daysElapsed)
        ), false);
        ctx.getSource().m_288197_(() -> Component.m_237113_(
            "\u00a7eDays Remaining: \u00a7f" + String.format("%.1f", daysRemaining)
        ), false);
        
        ctx.getSource().m_288197_(() -> 
            Component.m_237113_("\u00a76--- Bounty Status ---"), false);
        ctx.getSource().m_288197_(() -> Component.m_237113_(
            "\u00a7eTotal Active: \u00a7f" + totalBounties
        ), false);
        ctx.getSource().m_288197_(() -> Component.m_237113_(
            "\u00a7eClaimed: \u00a7f" + claimedBounties
        ), false);
        ctx.getSource().m_288197_(() -> Component.m_237113_(
            "\u00a7eAvailable: \u00a7f" + availableBounties
        ), false);
        ctx.getSource().m_288197_(() -> Component.m_237113_(
            "\u00a7ePending Completion: \u00a7f" + (data.hasPendingBounties() ? "Yes" : "No")
        ), false);
        
        ctx.getSource().m_288197_(() -> 
            Component.m_237113_("\u00a76--- Configuration ---"), false);
        // The fraction is multiplied by 100 and truncated toward zero, so 0.333 shows as 33% and
        // 0.25 as 25%.
        ctx.getSource().m_288197_(() -> Component.m_237113_(
            "\u00a7ePlayer % per Cycle: \u00a7f" + (int)(config.playerPercentagePerCycle * 100) + "%"
        ), false);
        ctx.getSource().m_288197_(() -> Component.m_237113_(
            "\u00a7eMax Active Bounties: \u00a7f" + config.maxActiveBounties
        ), false);
        
        return 1;
    }
    
    /**
     * Helper method to format time ago in human-readable format.
     */
    private static String formatTimeAgo(long millis) {
        // A negative gap, meaning the timestamp is ahead of the clock, is reported as "in the
        // future" instead of a negative number.
        if (millis < 0) return "in the future";
        
        // Each unit is the floor of the one below it. For example, 5400000 ms is 5400 s, 90 min
        // and 1 h, which gives "1h".
        long seconds = millis / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long days = hours / 24;
        
        // Only the largest non-zero unit is returned, so 1 day and 23 hours gives "1d", and
        // anything under a second gives "0s".
        if (days > 0) {
            return days + "d";
        } else if (hours > 0) {
            return hours + "h";
        } else if (minutes > 0) {
            return minutes + "m";
        } else {
            return seconds + "s";
        }
    }
}
