// Stand-in for Minecraft's BlockBehaviour (host): the overridable block callbacks and their defaults.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return new VoxelShape(0, 0, 0, 16, 16, 16);
    }

    public BlockState m_6843_(BlockState state, Rotation rotation) { return state; }
    public BlockState m_6943_(BlockState state, Mirror mirror) { return state; }

    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
    }

    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
    }

    /** getDestroyProgress: the share of the block broken per tick by a bare hand. */
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // Ignores the player: always hand speed 1 and divisor 100; a negative destroy time breaks
        // at once, where Minecraft gives 0 for unbreakable -1.
        return properties.destroyTime <= 0 ? 1.0F : 1.0F / properties.destroyTime / 100.0F;
    }

    public static class Properties {
        float destroyTime;

        public static Properties m_284310_() { return new Properties(); }
        public Properties m_284180_(MapColor color) { return this; }

        /**
         * Keeps only the destroy time; explosion resistance and the setters around it are dropped,
         * unlike Minecraft.
         */
        public Properties m_60913_(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            return this;
        }

        public Properties m_60918_(SoundType sound) { return this; }
        public Properties m_60955_() { return this; }
    }
}
