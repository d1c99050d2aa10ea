/*
 * Declares the deferred registry for block entity types under the "qualalor" namespace, with one
 * entry linking the MostWantedPosterBlockEntity constructor to the poster block from ModBlocks.
 */
package com.qualalor.init;

import com.qualalor.block.entity.MostWantedPosterBlockEntity;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModBlockEntities {
    
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = 
        DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "qualalor");
    
    /**
     * Looking the block up inside the supplier defers it until this entry is built during
     * registration, rather than when the class loads.
     */
    public static final RegistryObject<BlockEntityType<MostWantedPosterBlockEntity>> MOST_WANTED_POSTER = 
        BLOCK_ENTITIES.register("most_wanted_poster", 
            () -> BlockEntityType.Builder.m_155273_(MostWantedPosterBlockEntity::new, 
                ModBlocks.MOST_WANTED_POSTER.get()).m_58966_(null));
}
