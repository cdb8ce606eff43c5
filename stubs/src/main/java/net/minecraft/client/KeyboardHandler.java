// Stand-in of the host (Minecraft 1.21.1 with NeoForge): keyboard events go to the open screen, else to the mappings.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.client.ClientHooks;

import org.lwjgl.glfw.GLFW;

public class KeyboardHandler {
    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) { this.minecraft = minecraft; }

    public void keyPress(long window, int key, int scanCode, int action, int modifiers) {
        // This stub keeps HELD itself; in the game, GLFW tracks held keys.
        if (action == GLFW.GLFW_RELEASE) InputConstants.HELD.remove(key); else InputConstants.HELD.add(key);
        Screen screen = minecraft.screen;
        if (screen != null) {
            boolean used = action == GLFW.GLFW_RELEASE ? screen.keyReleased(key, scanCode, modifiers) : screen.keyPressed(key, scanCode, modifiers);
            if (used) return;
        } else {
            InputConstants.Key k = InputConstants.getKey(key, scanCode);
            KeyMapping.set(k, action != GLFW.GLFW_RELEASE);
            if (action == GLFW.GLFW_PRESS) KeyMapping.click(k);
        }
        ClientHooks.onKeyInput(key, scanCode, action, modifiers);
    }
}
