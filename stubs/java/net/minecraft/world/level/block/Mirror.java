// Stand-in for Minecraft's Mirror (host).
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    NONE, LEFT_RIGHT, FRONT_BACK;

    /** getRotation: the turn that mirrors a block facing that way. */
    public Rotation m_54846_(Direction direction) {
        boolean alongZ = direction == Direction.NORTH || direction == Direction.SOUTH;
        if (this == LEFT_RIGHT && alongZ || this == FRONT_BACK && !alongZ && direction != Direction.UP && direction != Direction.DOWN) {
            return Rotation.CLOCKWISE_180;
        }
        return Rotation.NONE;
    }
}
