// Stand-in launcher for the host (Minecraft with Forge): loads the mod as Forge does, starts a
// plain server with one local client, and reads console verbs from standard input. Tests call
// start() and the verb methods, so they run the mod as the host joins it.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import com.qualalor.QualaLor;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;

public class Server {
    private static Server instance;

    public final MinecraftServer server;
    public final ServerLevel level;
    private String lastScreenText;

    /** Starts the mod and the server once per JVM (the mod keeps singletons). */
    public static synchronized Server start() {
        if (instance == null) instance = new Server();
        return instance;
    }

    private Server() {
        IEventBus modBus = new EventBus();
        FMLJavaModLoadingContext.setModEventBus(modBus);
        new QualaLor();
        DeferredRegister.fill(BuiltInRegistries.BLOCK);
        DeferredRegister.fill(BuiltInRegistries.f_257033_);
        DeferredRegister.fill(BuiltInRegistries.BLOCK_ENTITY_TYPE);
        DeferredRegister.fill(BuiltInRegistries.CREATIVE_MODE_TAB);
        modBus.post(new FMLCommonSetupEvent());
        // This process plays the client too, so the client's renderers are registered.
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        Minecraft.onScreenChange = screen -> printScreen(screen, true);

        server = new MinecraftServer();
        level = server.m_129783_();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
    }

    public ServerPlayer player(String name) {
        ServerPlayer player = server.m_6846_().getPlayerByName(name);
        if (player == null) throw new IllegalArgumentException("No player " + name + " is online");
        return player;
    }

    public ServerPlayer join(String name) {
        ServerPlayer player = new ServerPlayer(level, name);
        player.setPos(0, 64, 0);
        server.m_6846_().m_11314_().add(player);
        // Only the first player to join becomes the local client's player; unlike the game, later
        // players have no client of their own, so channel messages to them are only recorded.
        if (Minecraft.m_91087_().f_91074_ == null) Minecraft.m_91087_().connect(server, player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public void leave(String name) {
        ServerPlayer player = player(name);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.m_6846_().m_11314_().remove(player);
    }

    /** Runs a command as that player, or as the console when name is null. */
    public int command(String name, String command) {
        CommandSourceStack source = name == null
            ? new CommandSourceStack(server, null, 4)
            : new CommandSourceStack(server, player(name), player(name).permissionLevel);
        return server.getCommands().performCommand(source, command);
    }

    public void kill(String killer, String victim) {
        ServerPlayer dead = player(victim);
        Entity cause = killer.equals("-") ? null : player(killer);
        // Only the death event is posted; unlike the game, this does not itself kill the victim,
        // drop its items or remove it.
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(dead, new DamageSource(cause)));
    }

    /** The player picks up every item entity lying in the level that the pickup event allows. */
    public void pickup(String name) {
        ServerPlayer player = player(name);
        for (Entity entity : new ArrayList<>(level.getEntities())) {
            if (!(entity instanceof ItemEntity item) || entity.m_213877_()) continue;
            if (MinecraftForge.EVENT_BUS.post(new EntityItemPickupEvent(player, item))) continue;
            String what = item.m_32055_().toString();
            if (player.m_150109_().m_36054_(item.m_32055_())) item.m_146870_();
            server.print("[pickup] " + name + " picked up " + what);
        }
    }

    /** The player throws the stack in that inventory slot; a cancelled toss leaves it out of the level. */
    public void toss(String name, int slot) {
        ServerPlayer player = player(name);
        ItemStack stack = player.m_150109_().m_7407_(slot, player.m_150109_().m_8020_(slot).m_41613_());
        ItemEntity item = new ItemEntity(level, player.m_20185_(), player.m_20186_(), player.m_20189_(), stack);
        if (!MinecraftForge.EVENT_BUS.post(new ItemTossEvent(item, player))) level.m_7967_(item);
    }

    /** The player opens a chest: its 27 slots with the player's own below them. */
    public AbstractContainerMenu openChest(String name) {
        ServerPlayer player = player(name);
        player.f_36096_ = new AbstractContainerMenu(new SimpleContainer(27), player.m_150109_());
        MinecraftForge.EVENT_BUS.post(new PlayerContainerEvent.Open(player, player.f_36096_));
        return player.f_36096_;
    }

    public void closeContainer(String name) {
        ServerPlayer player = player(name);
        MinecraftForge.EVENT_BUS.post(new PlayerContainerEvent.Close(player, player.f_36096_));
        player.f_36096_ = player.f_36095_;
    }

    /** Places a block as a player would, looking north: getStateForPlacement, then setBlock. */
    public BlockState place(String name, String blockId, int x, int y, int z) {
        Block block = BuiltInRegistries.BLOCK.m_7745_(new ResourceLocation(blockId));
        if (block == null) throw new IllegalArgumentException("Unknown block " + blockId);
        BlockPos pos = new BlockPos(x, y, z);
        // Unlike the game, nothing checks that the spot is free or that the player may build
        // there, and no item is used up; flag 3 updates both neighbours and clients.
        BlockState state = block.m_5573_(new BlockPlaceContext(level, player(name), pos, Direction.NORTH));
        level.m_7731_(pos, state, 3);
        return level.m_8055_(pos);
    }

    /** Right-clicks the block with the item in the first slot; a cancelled event stops the block's use. */
    public void use(String name, int x, int y, int z) {
        ServerPlayer player = player(name);
        BlockPos pos = new BlockPos(x, y, z);
        BlockHitResult hit = new BlockHitResult(pos);
        ItemStack held = player.m_150109_().m_8020_(0);
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos, hit, held))) return;
        BlockState state = level.m_8055_(pos);
        // Unlike the game, the held item's own use on the block is never tried, even when the
        // block does not act.
        state.m_60734_().m_6227_(state, level, pos, player, InteractionHand.MAIN_HAND, hit);
    }

    /** Right-clicks the air with the item in the first slot. */
    public void useItem(String name) {
        ServerPlayer player = player(name);
        // Only the event is posted; unlike the game, the held item's own use is never called.
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND,
            new BlockPos((int) player.m_20185_(), (int) player.m_20186_(), (int) player.m_20189_()), player.m_150109_().m_8020_(0)));
    }

    /** Puts the player in the named team of the FTB Teams stand-in, found by class name as the mod finds it. */
    public void team(String name, String team) {
        try {
            Object api = Class.forName("dev.ftb.mods.ftbteams.api.FTBTeamsAPI").getMethod("api").invoke(null);
            Object manager = api.getClass().getMethod("getManager").invoke(api);
            manager.getClass().getMethod("setTeam", java.util.UUID.class, java.util.UUID.class).invoke(manager,
                player(name).m_20148_(), java.util.UUID.nameUUIDFromBytes(team.getBytes(StandardCharsets.UTF_8)));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("FTB Teams is not loaded (start with --mods)", e);
        }
    }

    public void tick(int count) {
        for (int i = 0; i < count; i++) server.tickServer();
    }

    /** The text of the local client's open screen, "" when none is open. */
    public String screenText() {
        Screen screen = Minecraft.m_91087_().f_91080_;
        return screen == null ? "" : screen.drawnText();
    }

    public void click(double x, double y) {
        Screen screen = Minecraft.m_91087_().f_91080_;
        if (screen != null) screen.m_6375_(x, y, 0);
        printScreen(Minecraft.m_91087_().f_91080_, false);
    }

    public void scroll(double delta) {
        Screen screen = Minecraft.m_91087_().f_91080_;
        if (screen != null) screen.m_6050_(screen.f_96543_ / 2.0, screen.f_96544_ / 2.0, delta);
        printScreen(screen, false);
    }

    public void stop() {
        // Only the stopping event is posted; unlike the game, nothing is saved and the server
        // keeps its state.
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
    }

    /** Prints the screen's text when it opens, or when it changed since last printed. */
    private void printScreen(Screen screen, boolean opened) {
        String text = screen == null ? null : screen.drawnText();
        if (screen == null) {
            if (opened) server.print("[screen] closed");
        } else if (opened || !text.equals(lastScreenText)) {
            server.print("[screen " + screen.getClass().getSimpleName() + "]\n" + text);
        }
        lastScreenText = text;
    }

    /** Runs one console line; false after "stop". */
    public boolean handle(String line) {
        String[] w = line.trim().split("\\s+");
        if (w[0].isEmpty()) return true;
        switch (w[0]) {
            case "join" -> join(w[1]);
            case "op" -> player(w[1]).permissionLevel = 4;
            case "creative" -> player(w[1]).creative = true;
            case "leave" -> leave(w[1]);
            case "kill" -> kill(w[1], w[2]);
            case "pickup" -> pickup(w[1]);
            case "toss" -> toss(w[1], Integer.parseInt(w[2]));
            case "open" -> openChest(w[1]);
            case "close" -> closeContainer(w[1]);
            case "place" -> place(w[1], w[2], Integer.parseInt(w[3]), Integer.parseInt(w[4]), Integer.parseInt(w[5]));
            case "use" -> use(w[1], Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
            case "useitem" -> useItem(w[1]);
            case "team" -> team(w[1], w[2]);
            case "tick" -> tick(Integer.parseInt(w[1]));
            case "save" -> level.m_8895_().saveAndUnload();
            case "screen" -> server.print("[screen]\n" + screenText());
            case "click" -> click(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
            case "scroll" -> scroll(Double.parseDouble(w[1]));
            case "stop" -> {
                stop();
                return false;
            }
            default -> {
                String trimmed = line.trim();
                if (trimmed.startsWith("/")) {
                    command(null, trimmed.substring(1));
                } else if (w.length > 1 && w[1].startsWith("/")) {
                    command(w[0], trimmed.substring(trimmed.indexOf('/') + 1));
                } else {
                    server.print("[error] Unknown verb: " + w[0]);
                }
            }
        }
        return true;
    }

    public static void main(String[] args) throws Exception {
        Server launcher = start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            try {
                if (!launcher.handle(line)) break;
            } catch (RuntimeException e) {
                launcher.server.print("[error] " + e);
            }
        }
        // No System.exit: the process ends once the mod's own threads (its Discord posts) have.
    }
}
