// Stand-in of the host (Minecraft 1.21.1): no renderer; texts drawn are kept as lines (position, colour, text),
// fills, lines and vertices show nothing.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    public final List<String> texts = new ArrayList<>();

    /**
     * Fills and lines draw nothing here, unlike the game; only drawString and its centred forms
     * leave a trace, in texts.
     */
    public void fill(int x1, int y1, int x2, int y2, int color) {}
    public void hLine(int x1, int x2, int y, int color) {}
    public void vLine(int x, int y1, int y2, int color) {}

    public void drawManaged(Runnable draw) { draw.run(); }

    public void drawString(Font font, String text, int x, int y, int color) {
        texts.add(String.format("%4d,%-4d #%08X %s", x, y, color, text));
    }

    public void drawString(Font font, Component text, int x, int y, int color) {
        drawString(font, text.getString(), x, y, color);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }
}
