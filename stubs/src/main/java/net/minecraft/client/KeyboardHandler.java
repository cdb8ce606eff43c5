// Stand-in of the host (Minecraft 1.21.1 with NeoForge): keyboard events go to the open screen, else to the mappings.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.client.ClientHooks;

public class KeyboardHandler {
    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) { this.minecraft = minecraft; }

    /** action: 0 release, 1 press, 2 repeat (GLFW). */
    public void keyPress(long window, int key, int scanCode, int action, int modifiers) {
        if (action == 0) InputConstants.HELD.remove(key); else InputConstants.HELD.add(key);
        Screen screen = minecraft.screen;
        if (screen != null) {
            boolean used = action == 0 ? screen.keyReleased(key, scanCode, modifiers) : screen.keyPressed(key, scanCode, modifiers);
            if (used) return;
        } else {
            InputConstants.Key k = InputConstants.getKey(key, scanCode);
            KeyMapping.set(k, action != 0);
            if (action == 1) KeyMapping.click(k);
        }
        ClientHooks.onKeyInput(key, scanCode, action, modifiers);
    }
}
