// Stand-in for Minecraft's VoxelShape (host): one box, in 1/16 of a block.
package net.minecraft.world.phys.shapes;

public record VoxelShape(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
}
