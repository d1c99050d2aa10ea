// Stand-in for Forge's IForgeRegistry: the stand-in's registries are plain Registry objects.
package net.minecraftforge.registries;

public interface IForgeRegistry<T> {
}
