package com.qualalor.block;

import com.qualalor.network.NetworkHandler;
import com.qualalor.network.OpenBountyGuiPacket;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The Bounty Board Block - Click to open the bounty GUI!
 * VARIANT property selects the texture variant (0 when no bounty board neighbors).
 */
public class BountyBoardBlock extends Block {

    // Variant for texture state (0-3)
    public static final IntegerProperty VARIANT = IntegerProperty.m_61631_("variant", 0, 3);
    // Facing property for block orientation
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

    // Full block bounding box
    private static final VoxelShape SHAPE = Block.m_49796_(0, 0, 0, 16, 16, 16);

    public BountyBoardBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state is VARIANT 0 facing north. VARIANT is recalculated from neighbors once
        // the block is placed.
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(VARIANT, 0)
                .m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Any property set elsewhere in this class must be listed here.
        builder.m_61104_(VARIANT, FACING);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // FACING is the m_122424_ of the context's m_8125_ direction. VARIANT keeps its default
        // until m_6807_ recomputes it.
        return this.m_49966_()
                .m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Every state uses the same full cube, so neither FACING nor VARIANT changes the outline.
        return SHAPE;
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                  InteractionHand hand, BlockHitResult hit) {
        // The packet goes out only when level.f_46443_ is false and the player is a ServerPlayer.
        // Every other case returns CONSUME and opens nothing.
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer) {
            // Open the bounty GUI
            NetworkHandler.sendToPlayer(new OpenBountyGuiPacket(), serverPlayer);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        if (!level.f_46443_) {
            // Calculate initial variant based on neighbors
            BlockState newState = state.m_61124_(VARIANT, calculateVariant(level, pos));
            // The variant depends only on position and on whether any same-class block touches
            // this one. Writing it again gives the same value, so repeated updates settle.
            level.m_7731_(pos, newState, 3);

            // Update neighboring board blocks
            updateNeighborBountyBoards(level, pos);
        }
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Neighbors are refreshed only when newState fails the m_60713_ check against this block.
        // Super is called in every case.
        if (!level.f_46443_ && !state.m_60713_(newState.m_60734_())) {
            // Update neighboring board blocks
            updateNeighborBountyBoards(level, pos);
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // Only creative mode can break
        if (player.m_7500_()) {
            return super.m_5880_(state, player, level, pos);
        }
        // Non-creative players get 0.0F whatever the state or position.
        return 0.0F;
    }

    /**
     * Calculate texture variant based on neighboring bounty boards.
     * Only counts other bounty board blocks as neighbors.
     */
    private int calculateVariant(Level level, BlockPos pos) {
        // All six sides are checked, up and down included. The count matters only as zero or
        // non-zero. Only BountyBoardBlock instances count, so a BountyBoardThinBlock beside this
        // one leaves it at 0.
        int neighbors = 0;

        // Check all adjacent positions for bounty board blocks
        for (Direction direction : Direction.values()) {
            BlockPos neighborPos = pos.m_121945_(direction);
            BlockState neighborState = level.m_8055_(neighborPos);

            if (neighborState.m_60734_() instanceof BountyBoardBlock) {
                neighbors++;
            }
        }

        // If we have neighbors, use position-based variant for connected look
        // This creates a varied texture appearance based on position
        if (neighbors > 0) {
            // Use position to create some variation in the connected state
            int posHash = Math.abs(pos.m_123341_() * 31 + pos.m_123342_() * 17 + pos.m_123343_() * 13);
            // For (1, 2, 3): 31 + 34 + 39 = 104, and 104 % 4 = 0. For (-1, 0, 0): abs(-31) = 31,
            // giving 3. A connected board can therefore also be 0. The modulus matches VARIANT's
            // 0-3 range, so changing one means changing the other.
            return posHash % 4; // 0-3 variants for texture variation
        }

        // Single block, no neighbors
        return 0;
    }

    /**
     * Update all neighboring bounty board blocks when this one changes.
     */
    private void updateNeighborBountyBoards(Level level, BlockPos pos) {
        // Only direct neighbors are recomputed. Boards two steps away keep their variant.
        for (Direction direction : Direction.values()) {
            BlockPos neighborPos = pos.m_121945_(direction);
            BlockState neighborState = level.m_8055_(neighborPos);

            if (neighborState.m_60734_() instanceof BountyBoardBlock) {
                int newVariant = calculateVariant(level, neighborPos);
                // The neighbor's FACING is kept, and only VARIANT is replaced.
                level.m_7731_(neighborPos, neighborState.m_61124_(VARIANT, newVariant), 3);
            }
        }
    }
}
