// Stand-in for Minecraft's Font (host): does not draw; each character is 6 px wide, §x codes none,
// and the text drawn in batch (e.g. by block entity renderers) is recorded in order.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import org.joml.Matrix4f;

public class Font {
    /** Stand-in: the text drawn with m_272077_, without §x codes. */
    public final List<String> texts = new ArrayList<>();

    public enum DisplayMode { NORMAL, SEE_THROUGH, POLYGON_OFFSET }

    public int m_92895_(String s) {
        return 6 * (int) strip(s).codePoints().count();
    }

    public int m_92852_(Component c) {
        return m_92895_(c.getString());
    }

    public int m_272077_(Component text, float x, float y, int color, boolean shadow, Matrix4f matrix,
                         MultiBufferSource buffers, DisplayMode mode, int background, int light) {
        texts.add(strip(text.getString()));
        return (int) x + m_92852_(text);
    }

    /** Stand-in: the text without its §x formatting codes. */
    public static String strip(String s) {
        return s.replaceAll("§.", "");
    }
}
