// Stand-in for Minecraft's BlockPlaceContext (host): where and by whom a block is placed.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class BlockPlaceContext {
    private final Level level;
    private final Player player;
    private final BlockPos pos;
    private final Direction looking;

    public BlockPlaceContext(Level level, Player player, BlockPos pos, Direction looking) {
        this.level = level;
        this.player = player;
        this.pos = pos;
        this.looking = looking;
    }

    /** getHorizontalDirection: where the placer looks. */
    public Direction m_8125_() { return looking; }
    public Level getLevel() { return level; }
    public Player getPlayer() { return player; }
    public BlockPos getClickedPos() { return pos; }
}
