// Stand-in for Minecraft's Camera (host): looks straight ahead.
package net.minecraft.client;

public class Camera {
    public float m_90590_() {
        return 0;
    }

    public float m_90589_() {
        return 0;
    }
}
