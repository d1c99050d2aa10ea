package com.qualalor.block;

import com.qualalor.block.entity.MostWantedPosterBlockEntity;
import com.qualalor.network.NetworkHandler;
import com.qualalor.network.OpenMostWantedPosterPacket;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The Most Wanted Poster - click to open the Most Wanted screen. Its block entity lets the
 * renderer float the "MOST WANTED!" label above it.
 */
public class MostWantedPosterBlock extends Block implements EntityBlock {

    public MostWantedPosterBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new MostWantedPosterBlockEntity(pos, state);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                  InteractionHand hand, BlockHitResult hit) {
        // As on the boards: only the server side, for a ServerPlayer, sends the packet.
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer) {
            NetworkHandler.sendToPlayer(new OpenMostWantedPosterPacket(pos), serverPlayer);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.CONSUME;
    }
}
