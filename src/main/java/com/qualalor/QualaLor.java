/*
 * Bootstraps the mod: the constructor attaches the block, item, tab and block-entity registers to
 * the mod event bus, adds the poster renderer on clients only, and subscribes this object and a
 * BountyEventHandler to the game event bus. Once registration is done, commonSetup prepares
 * networking, configuration and the currency, team and Discord singletons in a fixed order. When
 * the server starts, the server is handed to BountyManager and the currency system is finalized.
 * Commands are registered whenever Forge asks for them, and the Discord manager is shut down when
 * the server stops.
 */
package com.qualalor;

import com.qualalor.client.renderer.MostWantedPosterRenderer;
import com.qualalor.command.BountyCommand;
import com.qualalor.config.BountyConfig;
import com.qualalor.currency.CurrencyManager;
import com.qualalor.discord.DiscordWebhookManager;
import com.qualalor.events.BountyEventHandler;
import com.qualalor.ftbteams.FTBTeamsHandler;
import com.qualalor.init.ModBlockEntities;
import com.qualalor.init.ModBlocks;
import com.qualalor.init.ModCreativeTabs;
import com.qualalor.init.ModItems;
import com.qualalor.network.NetworkHandler;
import com.qualalor.system.BountyManager;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(QualaLor.MOD_ID)
public class QualaLor {
    public static final String MOD_ID = "qualalor";
    /**
     * With no argument, log4j names this logger after the calling class, QualaLor.
     */
    public static final Logger LOGGER = LogManager.getLogger();

    public QualaLor() {
        // The mod bus carries loading and registry events, unlike MinecraftForge.EVENT_BUS used
        // below for server and command events.
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Register listeners
        modEventBus.addListener(this::commonSetup);

        // Register blocks, items, creative tabs, block entities
        ModBlocks.BLOCKS.register(modEventBus);
        ModItems.ITEMS.register(modEventBus);
        ModCreativeTabs.CREATIVE_MODE_TABS.register(modEventBus);
        // MOST_WANTED_POSTER, read in the renderer listener below, comes from this register and is
        // only resolved when that event fires after registration.
        ModBlockEntities.BLOCK_ENTITIES.register(modEventBus);

        // The poster's renderer is client-only, so DistExecutor keeps it from loading on a
        // dedicated server.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> modEventBus.addListener(
            (EntityRenderersEvent.RegisterRenderers event) -> event.registerBlockEntityRenderer(
                ModBlockEntities.MOST_WANTED_POSTER.get(), MostWantedPosterRenderer::new)));

        // The handlers below are instance methods, so the instance itself is registered rather
        // than the class.
        MinecraftForge.EVENT_BUS.register(this);
        MinecraftForge.EVENT_BUS.register(new BountyEventHandler());
    }

    /**
     * Configuration is loaded before the managers after it are initialized;
     * FTBTeamsHandler.getInstance's result is discarded, so it is called only for its own effect.
     */
    private void commonSetup(final FMLCommonSetupEvent event) {
        // Register network packets
        NetworkHandler.register();

        // Load configuration
        BountyConfig.getInstance().load();

        // Initialize currency manager
        CurrencyManager.getInstance().initialize();

        // Initialize FTB Teams handler
        FTBTeamsHandler.getInstance();

        // Initialize Discord webhooks
        DiscordWebhookManager.getInstance().initialize();

        LOGGER.info("Bounty Mod initialized!");
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        // The server is handed to BountyManager before CurrencyManager.finalizeSystem runs.
        BountyManager.getInstance().setServer(event.getServer());
        CurrencyManager.getInstance().finalizeSystem();
        LOGGER.info("Bounty Manager initialized with server");
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // Forge can fire this event more than once per session, so registration must tolerate
        // being repeated.
        BountyCommand.register(event.getDispatcher());
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        // Shut down Discord webhook manager
        LOGGER.info("Server stopping, shutting down Discord webhook...");
        // Pairs with the initialize call in commonSetup.
        DiscordWebhookManager.getInstance().shutdown();
    }
}
