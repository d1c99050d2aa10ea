// Stand-in for Minecraft's GuiGraphics (host): draws nothing, records the text drawn (without §x codes) in order;
// a near-opaque fill drops the text drawn before it at a point it covers.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    public final List<String> texts = new ArrayList<>();
    private final List<int[]> places = new ArrayList<>();
    private final PoseStack pose = new PoseStack();

    public void m_280509_(int x1, int y1, int x2, int y2, int argb) {
        if (argb >>> 24 < 0xE0) return;
        for (int i = texts.size() - 1; i >= 0; i--) {
            int[] at = places.get(i);
            // A text counts as covered only by its start point, so text running into the fill from
            // outside stays, and text starting inside is dropped whole.
            if (at[0] >= x1 && at[0] < x2 && at[1] >= y1 && at[1] < y2) {
                texts.remove(i);
                places.remove(i);
            }
        }
    }

    public int m_280056_(Font font, String s, int x, int y, int color, boolean shadow) {
        texts.add(Font.strip(s));
        places.add(new int[] {x, y});
        return x + font.m_92895_(s);
    }

    public int m_280488_(Font font, String s, int x, int y, int color) {
        return m_280056_(font, s, x, y, color, true);
    }

    public void m_280137_(Font font, String s, int x, int y, int color) {
        m_280056_(font, s, x - font.m_92895_(s) / 2, y, color, true);
    }

    public void m_280411_(ResourceLocation texture, int x, int y, int w, int h, float u, float v, int uw, int vh, int texW, int texH) {
    }

    public void m_280480_(ItemStack stack, int x, int y) {
    }

    public PoseStack m_280168_() {
        return pose;
    }
}
