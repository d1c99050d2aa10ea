// Stand-in for Minecraft's BlockPlaceContext (host): where and by whom a block is placed.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class BlockPlaceContext {
    private final Direction looking;

    public BlockPlaceContext(Level level, Player player, BlockPos pos, Direction looking) {
        this.looking = looking;
    }

    /** getHorizontalDirection: where the placer looks. */
    public Direction m_8125_() { return looking; }
}
