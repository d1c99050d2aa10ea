/*
 * Registers one creative tab, "bounty_tab", whose builder gets a literal title, a supplier of a
 * bounty board ItemStack and a lambda listing the three block items; every ModItems lookup sits
 * inside a lambda, so none runs when the class loads.
 */
package com.qualalor.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class ModCreativeTabs {
    
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = 
        DeferredRegister.create(Registries.f_279569_, "qualalor");
    
    public static final RegistryObject<CreativeModeTab> BOUNTY_TAB = CREATIVE_MODE_TABS.register("bounty_tab",
        () -> CreativeModeTab.builder()
            .m_257941_(Component.m_237113_("Clockwork's Bounties"))
            .m_257737_(() -> new ItemStack(ModItems.BOUNTY_BOARD.get()))
            .m_257501_((parameters, output) -> {
                // Items are accepted in this order; an item added to ModItems needs its own line
                // here to appear in this tab.
                output.m_246326_(ModItems.BOUNTY_BOARD.get());
                output.m_246326_(ModItems.BOUNTY_BOARD_THIN.get());
                output.m_246326_(ModItems.MOST_WANTED_POSTER.get());
            })
            .m_257652_());
}
