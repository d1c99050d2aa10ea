// Stand-in for Minecraft's Screen (host): keeps its widgets, draws their labels, hands clicks to them.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class Screen {
    public final Component title;
    public Minecraft f_96541_;
    public Font f_96547_;
    public int f_96543_;
    public int f_96544_;
    public final List<Button> widgets = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    /** Stand-in: what Minecraft.m_91152_ does to a new screen. */
    public void init(Minecraft minecraft, int width, int height) {
        f_96541_ = minecraft;
        f_96547_ = minecraft.f_91062_;
        f_96543_ = width;
        f_96544_ = height;
        m_232761_();
    }

    protected void m_7856_() {
    }

    protected void m_232761_() {
        widgets.clear();
        m_7856_();
    }

    protected <T extends Button> T m_142416_(T widget) {
        widgets.add(widget);
        return widget;
    }

    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Button b : widgets) b.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button != 0) return false;
        for (Button b : widgets) {
            // The first button in insertion order containing the point takes the click; Minecraft
            // also gives the clicked widget focus, which this stub does not track.
            if (b.clicked(mouseX, mouseY)) {
                b.onPress();
                return true;
            }
        }
        return false;
    }

    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        return false;
    }

    public boolean m_7043_() {
        return true;
    }

    public void m_7379_() {
        f_96541_.m_91152_(null);
    }

    /** Stand-in: renders into a fresh GuiGraphics (mouse at -1,-1) and returns the text drawn, one line each. */
    public String drawnText() {
        GuiGraphics g = new GuiGraphics();
        m_88315_(g, -1, -1, 0);
        return String.join("\n", g.texts);
    }
}
