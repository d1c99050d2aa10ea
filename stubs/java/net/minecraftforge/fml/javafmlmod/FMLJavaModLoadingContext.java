// Stand-in for Forge's FMLJavaModLoadingContext: hands the mod its mod event bus while it is constructed.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;

public class FMLJavaModLoadingContext {
    private static final FMLJavaModLoadingContext INSTANCE = new FMLJavaModLoadingContext();
    private static IEventBus modEventBus;

    public static FMLJavaModLoadingContext get() { return INSTANCE; }

    /** Stand-in: the launcher sets the mod bus before constructing the mod. */
    public static void setModEventBus(IEventBus bus) { modEventBus = bus; }

    public IEventBus getModEventBus() { return modEventBus; }
}
