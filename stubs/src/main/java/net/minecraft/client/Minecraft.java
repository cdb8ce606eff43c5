// Stand-in of the host (Minecraft 1.21.1): the client with its options, input handlers, window and screen.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.nio.file.Path;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static Minecraft instance;

    public final Options options;
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public final Font font = new Font();
    public Screen screen;
    private final Window window = new Window();
    private boolean windowActive = true;

    public Minecraft(Path gameDir) {
        instance = this;
        options = new Options(gameDir.resolve("options.txt"));
    }

    public static Minecraft getInstance() { return instance; }

    public Window getWindow() { return window; }

    public boolean isWindowActive() { return windowActive; }

    public void setWindowActive(boolean active) { windowActive = active; }

    /** The old screen is told it is removed; back in game, mappings follow the keys really held. */
    public void setScreen(Screen next) {
        Screen old = screen;
        screen = next;
        if (old != null) old.removed();
        if (next != null) next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        else KeyMapping.setAll();
    }

    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }
}
