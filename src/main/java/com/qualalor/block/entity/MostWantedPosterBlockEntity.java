package com.qualalor.block.entity;

import com.qualalor.init.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class MostWantedPosterBlockEntity extends BlockEntity {
    public MostWantedPosterBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.MOST_WANTED_POSTER.get(), pos, state);
    }

    // Always active on the server side; inactive on the client or without a level
    public boolean hasMostWantedTargets() {
        // The null check must come first, because the second condition reads a member of that same
        // field. The result never looks at actual targets.
        if (this.f_58857_ != null && !this.f_58857_.f_46443_) {
            return true;
        }
        return false;
    }
}
