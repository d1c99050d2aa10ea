// Stand-in for Minecraft's MultiBufferSource (host): nothing is drawn, so it holds nothing.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
}
