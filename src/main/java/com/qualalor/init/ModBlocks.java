/*
 * Holds the deferred block registry and three entries, each built lazily by a supplier through the
 * same BlockBehaviour.Properties chain. ModItems wraps each entry in a BlockItem and
 * ModBlockEntities ties the poster entry to its block entity, so both read these RegistryObjects
 * only after this register has run.
 */
package com.qualalor.init;

import com.qualalor.block.BountyBoardBlock;
import com.qualalor.block.BountyBoardThinBlock;
import com.qualalor.block.MostWantedPosterBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModBlocks {
    
    /**
     * Every block is registered under the "qualalor" namespace. The items in ModItems use the
     * same names to pair with these blocks.
     */
    public static final DeferredRegister<Block> BLOCKS = 
        DeferredRegister.create(ForgeRegistries.BLOCKS, "qualalor");
    
    /**
     * The two bounty boards use identical property chains and differ only in their block class, so
     * a change meant for both must be made in both places.
     */
    public static final RegistryObject<Block> BOUNTY_BOARD = BLOCKS.register("bounty_board",
        () -> new BountyBoardBlock(BlockBehaviour.Properties.m_284310_()
            .m_284180_(MapColor.f_283825_)
            .m_60913_(2.0f, 3.0f)
            .m_60918_(SoundType.f_56736_)
            .m_60955_()));
    
    public static final RegistryObject<Block> BOUNTY_BOARD_THIN = BLOCKS.register("bounty_board_thin",
        () -> new BountyBoardThinBlock(BlockBehaviour.Properties.m_284310_()
            .m_284180_(MapColor.f_283825_)
            .m_60913_(2.0f, 3.0f)
            .m_60918_(SoundType.f_56736_)
            .m_60955_()));
    
    /**
     * The poster passes 1.0f, 1.0f where the boards pass 2.0f, 3.0f; the rest of its chain matches
     * theirs.
     */
    public static final RegistryObject<Block> MOST_WANTED_POSTER = BLOCKS.register("most_wanted_poster",
        () -> new MostWantedPosterBlock(BlockBehaviour.Properties.m_284310_()
            .m_284180_(MapColor.f_283825_)
            .m_60913_(1.0f, 1.0f)
            .m_60918_(SoundType.f_56736_)
            .m_60955_()));
}
