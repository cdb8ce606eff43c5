// Stand-in of the host (Minecraft 1.21.1): mouse events in GUI coordinates go to the open screen, else to the mappings.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.screens.Screen;

import org.lwjgl.glfw.GLFW;

public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;

    public MouseHandler(Minecraft minecraft) { this.minecraft = minecraft; }

    public double xpos() { return xpos; }
    public double ypos() { return ypos; }

    public void onPress(long window, int button, int action, int modifiers) {
        Screen screen = minecraft.screen;
        if (screen != null) {
            if (action == GLFW.GLFW_PRESS) screen.mouseClicked(xpos, ypos, button); else screen.mouseReleased(xpos, ypos, button);
            return;
        }
        InputConstants.Key key = InputConstants.Type.MOUSE.getOrCreate(button);
        KeyMapping.set(key, action == GLFW.GLFW_PRESS);
        if (action == GLFW.GLFW_PRESS) KeyMapping.click(key);
    }

    /**
     * Positions are kept and passed on unscaled, as GUI coordinates; the game's handler converts
     * window pixels by the GUI scale.
     */
    public void onMove(long window, double x, double y) {
        xpos = x;
        ypos = y;
        if (minecraft.screen != null) minecraft.screen.mouseMoved(x, y);
    }

    public void onScroll(long window, double scrollX, double scrollY) {
        if (minecraft.screen != null) minecraft.screen.mouseScrolled(xpos, ypos, scrollX, scrollY);
    }
}
